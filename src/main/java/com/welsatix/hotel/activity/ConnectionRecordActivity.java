/*
 * Shows the house records linked to the current house resource in a pull-to-refresh list, and lets
 * the user link one to a room, delete one, edit one or add a new one. Every server call goes
 * through the presenter as a JSON POST, and returnData tells the replies apart by URL. A list
 * reply fills sourceData page by page, a link success closes the screen with result 200, and a
 * delete success reloads page one. Edit and add open HousingRecordActivity with request code 100,
 * and a result code of 1 from it reloads page one. currentPage is shared by refresh, load-more,
 * delete and reload, so each caller sets it before gainData reads it.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.ConnectionRecordAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.model.ConnectRecordModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.UserUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for the adapter's item actions and for both refresh gestures of the layout.
 */
public class ConnectionRecordActivity extends BaseActivity implements ConnectionRecordAdapter.OnItemClickLisener, OnRefreshListener, OnLoadMoreListener {

    private List<ConnectRecordModel.ResultListBean> resultList;
    private RecyclerView rlv_record;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private ConnectionRecordAdapter connectionRecordAdapter;
    private BasePresenter presenter;
    private boolean flag = false;
    /**
     * Holds the rows of every page loaded so far; it is what the adapter is given, so adapter
     * positions index into it.
     */
    List<ConnectRecordModel.ResultListBean> sourceData = new ArrayList<>();
    /**
     * Page number sent with the next query; it is reset to 1 before any full reload and raised by
     * one on load-more.
     */
    private int currentPage = 1;
    /**
     * Endpoint for deleting a linked record; returnData matches replies against it by string
     * equality.
     */
    public static final String user_deleteFwxxba = Constants.BASE_URL + "netRoom/fwxxba/deleteFwxxba";//删除关联房屋信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_record);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("关联房屋信息");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(Constants.user_queryRoomRelevenceWyfList, Constants.user_roomRelevenceWyf);
        rlv_record = findViewById(R.id.rlv_record);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        connectionRecordAdapter = new ConnectionRecordAdapter(this);
        rlv_record.setLayoutManager(linearLayoutManager);
        rlv_record.setAdapter(connectionRecordAdapter);
        connectionRecordAdapter.setmOnItemClickLisener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog is closed in returnData when a reply arrives, whatever its URL or code.
        showWaitingDialog();
        gainData();
    }

    private void gainData() {
        HashMap<String, Object> params = new HashMap<>();
        // The query is scoped to the current house resource id from UserUtils, with a fixed page
        // size of 100 rows.
        params.put("fkHouseResourcesId", UserUtils.getCurrentHousereSource());
        params.put("page", currentPage);
        params.put("rows", 100);
        presenter.requestPostJsonObjData(Constants.user_queryRoomRelevenceWyfList, params);
    }

    @OnClick({R.id.tv_preserve, R.id.tv_commit, R.id.tv_new_add_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_preserve:
                break;
            case R.id.tv_commit:
                break;
            // Adding a record passes only the room name and recordContent 3, while editing
            // forwards all incoming extras.
            case R.id.tv_new_add_record:
                gotoHousingRecordActivity();
                break;
        }
    }

    /**
     * 判断是新建保存房屋还是关联房屋
     */
    private void checkAddOrConnectRecord(int position) {
        // Bundle.getInt returns 0 when roomId is absent, so a launch without a room id takes the
        // save-first branch, whose dialog closes this screen on confirm.
        Bundle bundle = getIntent().getExtras();
        int roomId = bundle.getInt("roomId");
        if (roomId != 0) {
            showConnectDialog(position);
        } else {
            showSaveRoomTip();
        }
    }

    private void showConnectDialog(int position) {
        final CommonDialog commonDialog = new CommonDialog(ConnectionRecordActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    commitConnect(position);
                }
            }
        });
        commonDialog.show();
        commonDialog.setTitle("确认关联该房屋信息？");
        commonDialog.setDefine("确定");
    }

    private void commitConnect(int position) {
        // An empty list gets a toast instead of being indexed.
        if (sourceData != null && sourceData.size() != 0) {
            ConnectRecordModel.ResultListBean resultListBean = sourceData.get(position);
            Bundle bundle = getIntent().getExtras();
            int roomId = bundle.getInt("roomId");
            // With a roomId of 0 no request is sent.
            if (roomId != 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", roomId);
                params.put("versionOptimizedLock", bundle.getString("versionOptimizedLock"));
                // The link uses the row's wyfbm, together with the room id and
                // versionOptimizedLock from the launch extras.
                params.put("wyfbm", resultListBean.getWyfbm());
                params.put("relevenceType", 1);
                presenter.requestPostJsonObjData(Constants.user_roomRelevenceWyf, params);
            }
        } else {
            toastShow("暂无可关联的房屋信息");
        }

    }

    private void showSaveRoomTip() {
        final CommonDialog commonDialog = new CommonDialog(ConnectionRecordActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    finish();
                }
            }
        });
        commonDialog.show();
        commonDialog.setTitle("请先保存房间信息后再关联房屋信息");
        commonDialog.setDefine("确定");
    }

    private void gotoHousingRecordActivity() {
        Bundle bundle = getIntent().getExtras();
        Intent in = new Intent(this, HousingRecordActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("roomName", bundle.getString("roomName"));
        mBundle.putInt("recordContent", 3);
        in.putExtras(mBundle);
        startActivityForResult(in, 100);
    }

    @Override
    public void returnData(String url, String text) {
        super.returnData(url, text);
        // Both indicators are stopped on every reply, success or not, so neither a refresh nor a
        // load-more spinner stays visible.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(text);
        if (Constants.user_queryRoomRelevenceWyfList.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                // Page 1 replaces the list and later pages append: after a refresh returns 100
                // rows and a load-more returns 30, sourceData holds 130 and the adapter receives
                // all of them.
                if (currentPage == 1) {
                    sourceData.clear();
                }
                ConnectRecordModel connectRecordModel = GsonUtil.fromJson(text, ConnectRecordModel.class);
                resultList = connectRecordModel.getResultList();
                // An empty or missing page ends load-more on the layout; on page 1 the list was
                // already cleared, so setData below shows it empty.
                if (resultList == null || resultList.size() == 0) {
                    toastShow("暂无更多数据!");
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    sourceData.addAll(resultList);
                }
                connectionRecordAdapter.setData(sourceData);
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (Constants.user_roomRelevenceWyf.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow("关联成功");
                // Result code 200 tells the caller that a link was made, and only then does the
                // screen finish.
                setResult(200);
                finish();
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_deleteFwxxba.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                // deleteConnectRoom already set currentPage to 1, so this reloads from the first
                // page and the deleted row drops out.
                gainData();
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // A plain tap only changes the adapter's selection; no request is sent.
        connectionRecordAdapter.changeSelected(position);
    }

    @Override
    public void onItemClickDelete(int position) {
        final CommonDialog commonDialog = new CommonDialog(ConnectionRecordActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    deleteConnectRoom(position);
                }
            }
        });
        commonDialog.show();
        commonDialog.setTitle("确认删除该房屋信息吗？");
        commonDialog.setDefine("确定");
    }

    private void deleteConnectRoom(int position) {
        currentPage = 1;
        // id and versionOptimizedLock are read from sourceData at this position when the delete is
        // confirmed.
        int id = sourceData.get(position).getId();
        String versionOptimizedLock = sourceData.get(position).getVersionOptimizedLock();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("versionOptimizedLock", versionOptimizedLock);
        presenter.requestPostJsonObjData(user_deleteFwxxba, params);
    }

    @Override
    public void onItemClickEdit(int position) {
        editConnectRoom(position);
    }

    private void editConnectRoom(int position) {
        ConnectRecordModel.ResultListBean resultListBean = sourceData.get(position);
        // Starts from the launch extras so roomId, roomName and the rest are passed on, then adds
        // the row's id and recordContent 2.
        Bundle bundle = getIntent().getExtras();
        Intent in = new Intent(this, HousingRecordActivity.class);
        bundle.putInt("id", resultListBean.getId());
        bundle.putInt("versionOptimizedLock", 0);
        bundle.putInt("recordContent", 2);
        in.putExtras(bundle);
        startActivityForResult(in, 100);
    }

    @Override
    public void onItemClickConnect(int position) {
        checkAddOrConnectRecord(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 1 reloads from page one; other results leave the
        // list as it is.
        if (requestCode == 100 && resultCode == 1) {
            currentPage = 1;
            gainData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        currentPage = 1;
        gainData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is raised before the query, so the reply is appended to the list rather than
        // replacing it.
        currentPage++;
        gainData();
    }
}
