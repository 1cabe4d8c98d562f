/*
 * Lock summary on the home tab. Each time the fragment is both resumed and visible, it shows the
 * current property name and posts a room-lock query for that property. It then counts the rooms
 * and the rooms with a non-empty mac to show total and bound numbers. The view is inflated once
 * per instance, and the lock-management entry opens GateLockActivity.
 */
package com.welsatix.hotel.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.GateLockActivity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.model.RoomLockModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.UserUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 首页"门锁"标签：当前房源的房间数与已绑定门锁数（每次显示时刷新），"门锁管理"进入门锁列表
 */
public class HomeFragment extends BaseFragment {

    private View viewRoot;
    private TextView tvHotelName;
    private TextView tvLockCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewRoot outlives view destruction, so later calls return the same tree and initView,
        // with its presenter, runs only once.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_home_lock, null);
            initView();
        }
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter and the registered URL are what BaseFragment.onDestroy uses to cancel an
        // unfinished query.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(Constants.user_queryRoomLockList);
        tvHotelName = viewRoot.findViewById(R.id.tv_hotel_name);
        tvLockCount = viewRoot.findViewById(R.id.tv_lock_count);
        viewRoot.findViewById(R.id.tv_gate_lock).setOnClickListener(v -> mContext.gotoActivity(mContext, GateLockActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            initData();
        }
    }

    @Override
    public void initData() {
        super.initData();
        String name = UserUtils.getCurrentHousereSourceName();
        tvHotelName.setText(TextUtils.isEmpty(name) ? "房源" : name);
        int resourceId = UserUtils.getCurrentHousereSource();
        // 0 means no current property: no request is sent and the count text explains why.
        if (resourceId == 0) {
            tvLockCount.setText("您还没有添加房源");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("fkHouseResources", resourceId + "");
        params.put("page", "1");
        // One page of 100 rows is requested, so the totals cover at most 100 rooms.
        params.put("rows", "100");
        presenter.requestPostJsonData(Constants.user_queryRoomLockList, params);
    }

    @Override
    public void returnData(String url, String response) {
        super.returnData(url, response);
        ResultInfo info = ResultInfo.parse(response);
        RoomLockModel model = GsonUtil.fromJson(response, RoomLockModel.class);
        // A non-200 code or an unparsable body shows the server message in place of the count.
        if (!"200".equals(info.code) || model == null) {
            tvLockCount.setText(info.msg);
            return;
        }
        List<RoomLockModel.ResultListBean> rooms = model.getResultList();
        int total = rooms == null ? 0 : rooms.size();
        int bound = 0;
        for (int i = 0; i < total; i++) {
            Object mac = rooms.get(i).getMac();
            // mac is typed Object, and a room counts as bound when its string form is non-empty;
            // for example, three rooms with macs null, empty and set give total 3 and bound 1.
            if (mac != null && !TextUtils.isEmpty(mac.toString())) {
                bound++;
            }
        }
        tvLockCount.setText("共" + total + "间房，已绑定门锁" + bound + "间");
    }
}
