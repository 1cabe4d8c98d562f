/*
 * Shows a single RoomTabFragment, under the room-details title, in the frame layout's content
 * container.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;

import com.welsatix.hotel.R;
import com.welsatix.hotel.enums.OrderTabEnum2;
import com.welsatix.hotel.fragment.shop.RoomTabFragment;
import com.welsatix.hotel.pcheck.ui.BaseActivity;

/**
 * 房间详情：当前门店的房间及其是否已关联房屋信息（门店页的房间列表标签）
 */
public class RoomDetailActitity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        tv_common_title.setText("房间详情");
        RoomTabFragment fragment = new RoomTabFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its tab from this argument key; this screen always passes TODAY_OUT.
        bundle.putSerializable("TabFragment_mCurrentTab", OrderTabEnum2.TODAY_OUT);
        fragment.setArguments(bundle);
        replaceFragment(R.id.fl_content, fragment);
    }
}
