/*
 * Shows the ID-card authorisation screen of a door lock inside the shared tab-pager layout, as two
 * tabs: one sets an authorisation and one lists them.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welsatix.hotel.R;
import com.welsatix.hotel.fragment.idauthorization.AuthorizationListFragment;
import com.welsatix.hotel.fragment.idauthorization.SetAuthorizationFragment;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.MainCheckActivity;

/**
 * 门锁的身份证授权（参数与门锁管理页相同：roomName、houseName、fkHouseTypeId、fkHouseResources、roomId、mac）：
 * "身份证授权"与"授权列表"两个标签
 */
public class IDAuthorizationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        tv_common_title.setText("身份证授权");
        // Titles and fragments are paired by index, so both arrays must keep the same order and
        // length.
        MainCheckActivity.showTabs(this, new String[]{"身份证授权", "授权列表"},
                new Fragment[]{new SetAuthorizationFragment(), new AuthorizationListFragment()});
    }
}
