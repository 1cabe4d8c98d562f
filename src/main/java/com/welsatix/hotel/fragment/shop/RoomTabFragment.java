/*
 * One tab of the store page, chosen by the enum in the arguments. The TODAY_IN tab lists the
 * current property's room types and opens the room-type editor on a tap or on the add button; any
 * other tab lists rooms marked as linked or unlinked. Both fetch up to 100 records in a single
 * page with load-more disabled. They reload on pull-to-refresh, on the local switch-property
 * broadcast, and on a sticky tab-select event whose position matches. The receiver and EventBus
 * registration are made once, with the view, and undone in onDestroy only if that view was built.
 */
package com.welsatix.hotel.fragment.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.NewUpdateRoomsTypeActivity;
import com.welsatix.hotel.adapters.BaseItemAdapter;
import com.welsatix.hotel.adapters.RoomsAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.TabRoomSelect;
import com.welsatix.hotel.enums.OrderTabEnum2;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.model.RoomsTypeModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.SuperViewHolder;
import com.welsatix.hotel.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门店页的一个标签（参数 TabFragment_mCurrentTab）：位置 1 为当前门店的房型列表（点击编辑房型，"添加房型"新建），
 * 位置 2 为房间列表（含是否已关联房屋信息）。房型保存或删除、切换门店后（broadcast_switch_resources_success）
 * 以及选中本标签时刷新。
 */
public class RoomTabFragment extends BaseFragment implements BaseItemAdapter.OnItemClickLitener {

    public static final String user_queryRoomList = Constants.BASE_URL + "room/queryRoomList";

    private View viewRoot;
    private OrderTabEnum2 mCurrentTab;
    private SmartRefreshLayout refreshLayout;
    private TextView tvEmpty;
    private RoomsAdapter roomTypesAdapter;
    /**
     * Only the adapter for this tab's kind is created; the other stays null.
     */
    private BaseItemAdapter<RoomsModel.ResultListBean> roomsAdapter;
    /**
     * Last loaded room types, kept so onItemClick can map a tapped position back to its bean.
     */
    private List<RoomsTypeModel.ResultListBean> roomTypes;
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the tab whenever the switch-property broadcast arrives while the receiver is
            // registered.
            initData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_refresh_list, null);
            initView();
            initData();
            // Registered as not exported, so only broadcasts sent within the app are delivered;
            // doing it in the once-only branch pairs it with the single unregister in onDestroy.
            ContextCompat.registerReceiver(mContext, reloadReceiver, new IntentFilter("broadcast_switch_resources_success"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            EventBus.getDefault().register(this);
        }
        return viewRoot;
    }

    private boolean isRoomTypeTab() {
        // TODAY_IN marks the room-type tab; every other value shows rooms.
        return mCurrentTab == OrderTabEnum2.TODAY_IN;
    }

    @Override
    public void initView() {
        super.initView();
        mCurrentTab = (OrderTabEnum2) getArguments().getSerializable("TabFragment_mCurrentTab");
        presenter = new BasePresenter(requestQueue, this);
        // Both URLs are registered whichever tab this is, so onDestroy cancels either pending
        // query.
        setUrlArrs(Constants.user_HouseTypeList, user_queryRoomList);
        tvEmpty = viewRoot.findViewById(R.id.tv_empty);
        refreshLayout = viewRoot.findViewById(R.id.refreshLayout);
        // Everything arrives in one page of up to 100 rows, so load-more stays off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refresh -> initData());
        RecyclerView rlvList = viewRoot.findViewById(R.id.rlv_list);
        rlvList.setLayoutManager(new LinearLayoutManager(mContext));
        if (isRoomTypeTab()) {
            roomTypesAdapter = new RoomsAdapter(mContext);
            roomTypesAdapter.setOnItemClickLitener(this);
            rlvList.setAdapter(roomTypesAdapter);
            TextView tvAdd = viewRoot.findViewById(R.id.tv_add);
            tvAdd.setText("添加房型");
            tvAdd.setVisibility(View.VISIBLE);
            // Type 2 with no bean opens the editor for a new room type.
            tvAdd.setOnClickListener(v -> gotoRoomTypeEditor(2, null));
        } else {
            roomsAdapter = new BaseItemAdapter<RoomsModel.ResultListBean>(mContext, R.layout.item_menu_child) {
                @Override
                protected void bind(SuperViewHolder holder, RoomsModel.ResultListBean item, int position) {
                    setText(holder, R.id.tv_menu_child_name, item.getName()
                            + (item.getRelevenceState() == 1 ? "（已关联房屋信息）" : "（未关联房屋信息）"));
                }
            };
            rlvList.setAdapter(roomsAdapter);
        }
    }

    @Override
    public void initData() {
        super.initData();
        int resourceId = UserUtils.getCurrentHousereSource();
        // 0 means no property: no request is sent, the refresh indicator stops, and the empty
        // label shows the explanation.
        if (resourceId == 0) {
            refreshLayout.finishRefresh();
            tvEmpty.setText("您还没有添加房源");
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseResources", resourceId + "");
        presenter.requestPostJsonData(isRoomTypeTab() ? Constants.user_HouseTypeList : user_queryRoomList, params);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTabSelect(TabRoomSelect event) {
        // Event positions are 0-based and tab positions 1-based, so event position 0 matches the
        // tab whose getPosition() is 1; because the subscription is sticky, an event posted before
        // registration is delivered on register.
        if (event.getPosition() + 1 == mCurrentTab.getPosition()) {
            initData();
        }
    }

    @Override
    public void returnData(String url, String response) {
        super.returnData(url, response);
        refreshLayout.finishRefresh();
        ResultInfo info = ResultInfo.parse(response);
        // Non-200 replies keep the current list and only show a toast.
        if (!"200".equals(info.code)) {
            mContext.toastShow(info.msg);
            return;
        }
        int count;
        if (isRoomTypeTab()) {
            // roomTypes is the same list handed to the adapter, so onItemClick positions index
            // into it.
            roomTypes = GsonUtil.fromJson(response, RoomsTypeModel.class).getResultList();
            roomTypesAdapter.setData(roomTypes);
            count = roomTypesAdapter.getItemCount();
        } else {
            roomsAdapter.setData(GsonUtil.fromJson(response, RoomsModel.class).getResultList());
            count = roomsAdapter.getItemCount();
        }
        // Reset here because initData may have replaced the empty label with the no-property
        // message.
        tvEmpty.setText("暂无数据");
        tvEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Type 1 with the tapped bean opens the editor on that room type.
        gotoRoomTypeEditor(1, roomTypes.get(position));
    }

    /** type 1 编辑房型 bean，type 2 新建房型 */
    private void gotoRoomTypeEditor(int type, RoomsTypeModel.ResultListBean bean) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The property id and the bean values are passed as strings; only type is an int.
        bundle.putString("resourceId", UserUtils.getCurrentHousereSource() + "");
        if (bean != null) {
            bundle.putString("id", bean.getId() + "");
            bundle.putString("name", bean.getName());
            bundle.putString("versionOptimizedLock", bean.getVersionOptimizedLock() + "");
        }
        Intent intent = new Intent(mContext, NewUpdateRoomsTypeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewRoot is set only in the branch that registered, so a fragment destroyed before its
        // view was built skips both unregisters.
        if (viewRoot != null) {
            mContext.unregisterReceiver(reloadReceiver);
            EventBus.getDefault().unregister(this);
        }
    }
}
