/*
 * Lists the room locks of the selected house resource page by page and opens lock management for a
 * tapped room. gainData posts the resource id, page and page size through the presenter, and
 * returnData gets the reply: on page 1 it clears sourceData first, otherwise it appends, then
 * hands the list to the adapter. Pull-to-refresh, a new resource picked in the wheel dialog and a
 * bind-lock broadcast all reset to page 1 and refetch, while load-more moves to the next page. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.welsatix.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.RoomGateLocksAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.model.RoomLockModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门锁列表
 */
public class GateLockActivity extends BaseActivity implements RoomGateLocksAdapter.OnItemClickLitener,
        OnRefreshListener, OnLoadMoreListener {


    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_hotel_name)
    TextView tvHotelName;
    @BindView(R.id.rl_hotel_name)
    RelativeLayout rlHotelName;
    @BindView(R.id.rlv_room_gate_ock)
    RecyclerView rlvRoomGateOck;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    public LinearLayoutManager linearLayoutManager = null;


    private RoomGateLocksAdapter roomGateLocksAdapter;
    private List<String> mDatas;
    /**
     * Maps each name shown in the picker to its resource id; it is refilled each time the picker
     * opens, and a repeated name keeps the id of its last entry.
     */
    private HashMap<String, Integer> resourceIdMap = new HashMap<>();

    /**
     * 1-based page sent to the server; page 1 also tells returnData to replace the list rather
     * than append to it.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * All rows loaded so far across pages; the adapter shows it and onItemClick indexes into it.
     */
    private List<RoomLockModel.ResultListBean> sourceData = new ArrayList<>();
    /**
     * Read once when the activity is built; after that only a picker choice changes it.
     */
    private int currentResourceID = UserUtils.getCurrentHousereSource();
    private BindLockReciver bindLockReciver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_lock);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);
        // Paired with unregisterReceiver in onDestroy.
        initializeBroadcast();
        initView();
        initData();
    }

    private void initializeBroadcast() {
        bindLockReciver = new BindLockReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_bind_lock_success");
        registerReceiver(bindLockReciver, filter);
    }

    @Override
    public void initView() {
        super.initView();

        // Hides the shared header from the base screen; this layout has its own back and title
        // views.
        fl_common_head.setVisibility(View.GONE);
        // The presenter sends requests on requestQueue and delivers replies to this activity's
        // returnData.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(Constants.user_queryRoomLockList);

        linearLayoutManager = new LinearLayoutManager(this);
        rlvRoomGateOck.setLayoutManager(linearLayoutManager);
        roomGateLocksAdapter = new RoomGateLocksAdapter(this);
        rlvRoomGateOck.setAdapter(roomGateLocksAdapter);

        roomGateLocksAdapter.setOnItemClickLitener(this);

        // Falls back to "房源" when no resource name is stored.
        tvHotelName.setText(TextUtils.isEmpty(UserUtils.getCurrentHousereSourceName()) ? "房源" :
                CommonUtils.formatTitleContent(UserUtils.getCurrentHousereSourceName()));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Only the first load shows the waiting dialog; refresh, load-more and reloads rely on the
        // refresh layout's own indicators or none.
        showWaitingDialog();
        gainData();
    }

    private void gainData() {
        HashMap<String, String> params = new HashMap<>();
        // All values go as strings: page 2 of resource 7 sends fkHouseResources "7", page "2",
        // rows "10".
        params.put("fkHouseResources", "" + currentResourceID);
        params.put("page", "" + currentPage);
        params.put("rows", PAGE_SIZE + "");
        presenter.requestPostJsonData(Constants.user_queryRoomLockList, params);
    }


    @OnClick({R.id.tv_back, R.id.rl_hotel_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_hotel_name:
                showHotelNameWheel();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void returnData(String url, String json) {
        super.returnData(url, json);
        // Both the refresh and load-more indicators are stopped, whichever one started the
        // request.
        cancelWaitingDialog();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        ResultInfo resultInfo = ResultInfo.parse(json);
        if ("200".equals(resultInfo.code)) {
            // Clearing on page 1 before appending makes a refresh replace the list instead of
            // doubling it.
            if (currentPage == 1) sourceData.clear();
            RoomLockModel roomLockModel = GsonUtil.fromJson(json, RoomLockModel.class);
            List<RoomLockModel.ResultListBean> resultList = roomLockModel.getResultList();
            // An empty page keeps the rows already loaded and only shows a toast.
            if (null == resultList || resultList.size() == 0) {
                toastShow("暂无更多数据");
            } else {
                sourceData.addAll(resultList);
            }
            // The adapter is given the same list object each time.
            roomGateLocksAdapter.setData(sourceData);
        } else {
            // Any code other than "200" is reported the same way, as no more data.
            toastShow("已无更多数据");
        }
    }

    @Override
    public void onItemClick(View view, int position) {


        // The position indexes sourceData, which relies on the adapter showing that list in the
        // same order.
        RoomLockModel.ResultListBean resultListBean = sourceData.get(position);
        Bundle bundle = new Bundle();

        bundle.putString("roomName", resultListBean.getRoomName());
        bundle.putString("houseName", resultListBean.getHouseName());
        bundle.putInt("fkHouseTypeId", resultListBean.getFkHouseTypeId());
        bundle.putInt("fkHouseResources", resultListBean.getFkHouseResources());
        bundle.putInt("roomId", resultListBean.getRoomId());
        // A missing mac is passed on as an empty string, so the next screen never gets null for
        // it.
        bundle.putString("mac", resultListBean.getMac() == null ? "" : resultListBean.getMac().toString());

        Intents.getIntents().Intent(this, LockManageActivity.class, bundle);
    }


    /**
     * 选择房源
     */
    private void showHotelNameWheel() {


        // Parses the cached resource JSON on every open; with no cache or no list the picker
        // simply does not open.
        HotelResourcesModel hotelResourcesModel = GsonUtil.fromJson(UserUtils.getHousereSourceJson(), HotelResourcesModel.class);
        if (hotelResourcesModel == null) return;
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);

        List<String> uiData = new ArrayList<>();

        List<HotelResourcesModel.ResultListBean> resultList = hotelResourcesModel.getResultList();
        if (resultList == null) return;
        for (HotelResourcesModel.ResultListBean resultListBean : resultList) {
            String name = resultListBean.getName();
            uiData.add(name);
            resourceIdMap.put(name, resultListBean.getId());
        }

        DataPickerDialog dialog = builder.setData(uiData)
                .setTitle("取消")// 设置左边的按钮文案
                .setCenterTitle("请选择房源")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {  // 设置点击按钮后的回调
                    @Override
                    public void onDataSelected(String data) {
                        tvHotelName.setText(data);
                        // An unknown name changes only the label; no reload happens.
                        Integer m = resourceIdMap.get(data);
                        if (m != null) {
                            currentResourceID = m;
                            // Clears the old resource's rows at once so they are not shown while
                            // the new first page loads.
                            sourceData.clear();
                            roomGateLocksAdapter.setData(sourceData);
                            currentPage = 1;
                            gainData();
                        }
                        Log.i("", "");
                    }
                }).create();
        // Preselects the entry that matches the current label.
        dialog.setSelection(tvHotelName.getText().toString().trim());
        dialog.show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarts from the first page, so returnData replaces the list.
        currentPage = 1;
        gainData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is advanced before the request, so returnData appends the new rows.
        currentPage++;
        gainData();
    }

    /**
     * Reloads from page 1 when a lock-bind success is broadcast, the same way a picker choice
     * does.
     */
    class BindLockReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            currentPage = 1;
            sourceData.clear();
            roomGateLocksAdapter.setData(sourceData);
            gainData();
            Log.i("","");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(bindLockReciver);
    }
}
