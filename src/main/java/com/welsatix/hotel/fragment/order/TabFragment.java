/*
 * One order-status tab of the orders page. The tab enum from the arguments selects the order type,
 * and orders for OrderFragment.currentResourceID are fetched 10 per page. Pull-to-refresh, and
 * EventBus select or search events for this tab, reload from page 1, while load-more asks for the
 * next page. Each successful reply replaces the list for page 1 or appends to it otherwise. The
 * view and EventBus registration are set up once per instance, and the registration ends in
 * onDestroy.
 */
package com.welsatix.hotel.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.order.OrderTabAdapter;
import com.welsatix.hotel.bean.OrderEntity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.event.TabFragmentSearchEvent;
import com.welsatix.hotel.bean.event.TabFragmentSelect;
import com.welsatix.hotel.enums.OrderTabEnum;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单页的一个标签（参数 TabFragment_mCurrentTab）：当前房源该状态的订单，分页；
 * 选中本标签时刷新，搜索时按关键字查
 */
public class TabFragment extends BaseFragment {

    public static final String user_queryRoomOrderList = Constants.BASE_URL + "roomOrder/queryRoomOrderList";
    private static final int PAGE_SIZE = 10;

    public int myId = hashCode();

    private View viewRoot;
    private OrderTabEnum mCurrentTab;
    private SmartRefreshLayout refreshLayout;
    private TextView tvEmpty;
    private final List<OrderEntity.ResultBean> orders = new ArrayList<>();
    private OrderTabAdapter orderTabAdapter;
    /**
     * Search text sent with every page request; a select event resets it to empty, and a search
     * event replaces it.
     */
    private String keyword = "";
    /**
     * Page of the most recent request; returnData reads it to choose between replacing and
     * appending.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_refresh_list, null);
            initView();
            initData();
            EventBus.getDefault().register(this);
        }
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        mCurrentTab = (OrderTabEnum) getArguments().getSerializable("TabFragment_mCurrentTab");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryRoomOrderList);
        tvEmpty = viewRoot.findViewById(R.id.tv_empty);
        RecyclerView rlvList = viewRoot.findViewById(R.id.rlv_list);
        rlvList.setLayoutManager(new LinearLayoutManager(mContext));
        orderTabAdapter = new OrderTabAdapter(mContext, orders);
        rlvList.setAdapter(orderTabAdapter);
        refreshLayout = viewRoot.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refresh -> initData());
        // The next page is currentPage + 1, and currentPage itself advances only when gainData
        // sends that request.
        refreshLayout.setOnLoadMoreListener(more -> gainData(currentPage + 1));
    }

    @Override
    public void initData() {
        super.initData();
        gainData(1);
    }

    private void gainData(int page) {
        // 0 means no property is chosen, so no request is sent and only the refresh indicator is
        // finished.
        if (OrderFragment.currentResourceID == 0) {
            refreshLayout.finishRefresh();
            return;
        }
        // Set before sending so the reply is matched to the latest page asked for; for example,
        // load-more while on page 2 sets 3 and that reply is appended.
        currentPage = page;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fkHouseResourcesId", OrderFragment.currentResourceID);
        params.put("type", mCurrentTab.getPosition());
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("rows", PAGE_SIZE);
        presenter.requestPostJsonObjData(user_queryRoomOrderList, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelect(TabFragmentSelect event) {
        // Enum identity comparison, so each tab fragment reacts only to events for its own tab.
        if (event.getTab() == mCurrentTab) {
            keyword = "";
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearch(TabFragmentSearchEvent event) {
        if (event.getTab() == mCurrentTab) {
            // Trimmed, so a blank search reloads the same unfiltered list a select event would.
            keyword = event.getSearchContent().trim();
            initData();
        }
    }

    @Override
    public void returnData(String url, String response) {
        super.returnData(url, response);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ResultInfo info = ResultInfo.parse(response);
        OrderEntity entity = GsonUtil.fromJson(response, OrderEntity.class);
        // On a non-200 code or an unparsable body the list stays as it was and only the message is
        // shown.
        if (!"200".equals(info.code) || entity == null) {
            mContext.toastShow(info.msg);
            return;
        }
        // Page 1 replaces the list and later pages append; for example, 10 orders plus a page-2
        // reply of 4 leaves 14, and the empty label follows that total.
        if (currentPage == 1) {
            orders.clear();
        }
        if (entity.getResult() != null) {
            orders.addAll(entity.getResult());
        }
        orderTabAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
