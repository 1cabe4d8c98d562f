/*
 * Shows a paged list of order records fetched by POST through BasePresenter, ten rows per page.
 * initData shows a waiting dialog and requests page 1. Pull-to-refresh resets currentPage to 1,
 * and load-more increments it before each request. Every reply comes back through returnData,
 * which stops the dialog and both refresh indicators. On code "200" it replaces sourceData (page
 * 1) or extends it (later pages) and hands the full list to the adapter. An empty-state view is
 * shown exactly when the accumulated list is empty.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.adapter.RechargeRecordAdapter;
import com.welsatix.hotel.pcheck.model.RechargeRecordModel;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeRecordActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, RechargeRecordAdapter.OnItemClickLitener {
    public static final String user_queryGrantOpenTypeListNew = Constants.BASE_URL + "grantOpenType/queryGrantOpenTypeListNew";
    public static final String user_qqueryOrderInfoList = Constants.BASE_URL + "orderInfo/queryOrderInfoList";
    @BindView(R.id.rlv_record)
    RecyclerView rlvRecord;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private RechargeRecordAdapter rechargeRecordAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Accumulated rows of all pages loaded so far; they are cleared only when a successful page-1
     * reply arrives.
     */
    List<RechargeRecordModel.ResultListBean> sourceData = new ArrayList<>();
    @BindView(R.id.rl_no_data)
    RelativeLayout rlNoData;
    private BasePresenter presenter;
    /**
     * 1-based page number sent with each request; for example, after two load-mores it is 3, so
     * the request asks for page 3 with 10 rows.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        ImmersionBar.with(this).barColor(R.color.white)
                .statusBarDarkFont(true).init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("充值记录");
        // Created here because initData, called right after initView, sends the first request
        // through this presenter.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryGrantOpenTypeListNew, user_qqueryOrderInfoList);
        rechargeRecordAdapter = new RechargeRecordAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this);
        rlvRecord.setLayoutManager(linearLayoutManager);
        rlvRecord.setAdapter(rechargeRecordAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        rechargeRecordAdapter.setOnItemClickLitener(this);
    }

    @Override
    public void initData() {
        super.initData();
        showWaitingDialog();
        gainData();
    }

    private void gainData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("rows", 10);
        presenter.requestPostJsonObjData(user_qqueryOrderInfoList, params);
    }

    @Override
    public void returnData(String url, String json) {
        super.returnData(url, json);
        cancelWaitingDialog();
        // Both indicators are finished on every reply, whichever gesture started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ResultInfo resultInfo = ResultInfo.parse(json);
        if (user_qqueryOrderInfoList.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                // Clearing only when the page-1 reply arrives keeps the old rows on screen during
                // a refresh until the new ones replace them.
                if (currentPage == 1) {
                    sourceData.clear();
                }
                RechargeRecordModel picKeyModel = GsonUtil.fromJson(json, RechargeRecordModel.class);
                List<RechargeRecordModel.ResultListBean> resultList = picKeyModel.getResultList();
                if (resultList != null && resultList.size() != 0) {
                    sourceData.addAll(resultList);
                } else {
                    toastShow("暂无更多数据");
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                rechargeRecordAdapter.setData(sourceData);
                if (sourceData != null && sourceData.size() == 0) {
                    rlNoData.setVisibility(View.VISIBLE);
                }else {
                    rlNoData.setVisibility(View.GONE);
                }
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // currentPage is reset before gainData reads it, so the refresh asks for page 1 and its
        // reply clears the list.
        currentPage = 1;
        gainData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request, so gainData sends the next page number.
        currentPage++;
        gainData();
    }
}
