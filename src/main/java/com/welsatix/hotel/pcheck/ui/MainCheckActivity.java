/*
 * Check home screen with two tabs, built by the static showTabs. Any BaseActivity whose layout has
 * the vp pager and the tb_layout tabs can reuse showTabs with its own titles and fragments.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsatix.hotel.R;
import com.google.android.material.tabs.TabLayout;

/**
 * 核验首页：“首页”（选择核验项目）与“我的”（余额、充值、设置）两个标签
 */
public class MainCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        fl_common_head.setVisibility(View.GONE);
        showTabs(this, new String[]{"首页", "我的"}, new Fragment[]{new HomeFragment(), new MineFragment()});
    }

    /**
     * 在 activity_tab_pager 布局中按标题逐页显示碎片（碎片可见时收到 setUserVisibleHint(true)）
     */
    public static void showTabs(BaseActivity activity, final String[] titles, final Fragment[] fragments) {
        ViewPager vp = activity.findViewById(R.id.vp);
        // A limit equal to the page count keeps every fragment alive once created, so switching
        // tabs does not rebuild them.
        vp.setOffscreenPageLimit(fragments.length);
        vp.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances. titles must be at least as long as fragments, or
                // getPageTitle indexes past its end.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = activity.findViewById(R.id.tb_layout);
        // Ties the tab headers to the pager, so the labels come from getPageTitle and tapping a
        // tab switches pages.
        tabLayout.setupWithViewPager(vp);
    }
}
