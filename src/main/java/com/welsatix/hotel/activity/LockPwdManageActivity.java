/*
 * Hosts three lock-password pages (SentPwdFragment, SentPwdRecordFragment and CancelPwdFragment)
 * in a ViewPager that stays in step with a radio-button tab strip. initView builds the fragment
 * list and the adapter. Swiping a page calls currentPage, which checks the matching tab. Clicking
 * a tab moves the pager, so the two controls stay in sync both ways. The adapter's instantiateItem
 * writes back the fragment instances the FragmentManager actually attaches, so refreshData reaches
 * the live pages.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.fragment.lock.CancelPwdFragment;
import com.welsatix.hotel.fragment.lock.SentPwdFragment;
import com.welsatix.hotel.fragment.lock.SentPwdRecordFragment;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class LockPwdManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    private ViewPager customViewPager;
    /**
     * List order defines page indices: 0 send, 1 record, 2 cancel. currentPage and onViewClicked
     * both rely on this order, and instantiateItem overwrites entries in place.
     */
    public List<Fragment> list = new ArrayList<>();
    /**
     * The three typed fields start as the instances created in initView and are replaced in
     * instantiateItem by whatever fragment the pager attaches at that position.
     */
    private SentPwdRecordFragment sentPwdRecordFragment;
    private CancelPwdFragment cancelPwdFragment;
    private SentPwdFragment sentPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, or the required rg_tab lookup
        // fails.
        setContentView(R.layout.activity_lock_pwd_manage);
        ImmersionBar.with(this)
                .barColor(R.color.white)     //状态栏颜色：白色
                .statusBarDarkFont(true)    //状态栏字体为深色
                .init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Checks the first tab before the pager exists, so the initial tab matches page 0, which
        // is selected below.
        rgTab.check(R.id.rb_tab_lock);

        tv_common_title.setText("密码管理");
        customViewPager = (ViewPager) findViewById(R.id.vp);
        sentPwdFragment = new SentPwdFragment();
        sentPwdRecordFragment = new SentPwdRecordFragment();
        cancelPwdFragment = new CancelPwdFragment();
        list.add(sentPwdFragment);
        list.add(sentPwdRecordFragment);
        list.add(cancelPwdFragment);
        customViewPager.setAdapter(new MainPageAdpter(getSupportFragmentManager()));
        customViewPager.addOnPageChangeListener(this);
        // A limit of 3 with only three pages keeps every page attached, so no fragment is
        // destroyed while swiping.
        customViewPager.setOffscreenPageLimit(3);
        // Passing false jumps without smooth scrolling; onPageSelected fires only when the item
        // actually changes.
        customViewPager.setCurrentItem(0, false);

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Refreshes only the record and cancel pages. It dereferences fields set in initView, so it
     * must not run before initView.
     */
    public void refreshData(){
        sentPwdRecordFragment.refresh();
        cancelPwdFragment.refresh();

    }

    @Override
    public void onPageSelected(int position) {
        currentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 根据当前页面选中对应的标签
     *
     * @param position 页面位置
     */
    private void currentPage(int position) {
        // Positions 0 to 2 map to the three tabs; any other position leaves the checked tab
        // unchanged.
        switch (position) {
            case 0:
                rgTab.check(R.id.rb_tab_lock);
                break;
            case 1:
                rgTab.check(R.id.rb_tab_room);
                break;
            case 2:
                rgTab.check(R.id.rb_tab_mine);
                break;
        }
    }


    /**
     * Each tab jumps straight to its page. The resulting onPageSelected re-checks the same tab,
     * which has no further effect.
     */
    @OnClick({R.id.rb_tab_lock, R.id.rb_tab_room, R.id.rb_tab_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rb_tab_lock:
                customViewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_tab_room:
                customViewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_tab_mine:
                customViewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    class MainPageAdpter extends FragmentPagerAdapter {

        public MainPageAdpter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass returns an existing fragment for this position if the FragmentManager
            // already holds one, so the list and fields are pointed at that instance rather than
            // the one created in initView.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            list.set(position, fragment);
            if (fragment instanceof SentPwdFragment) {
                sentPwdFragment = (SentPwdFragment) fragment;
            } else if (fragment instanceof CancelPwdFragment) {
                cancelPwdFragment = (CancelPwdFragment) fragment;
            } else if (fragment instanceof SentPwdRecordFragment) {
                sentPwdRecordFragment = (SentPwdRecordFragment) fragment;
            }
            return fragment;
        }
    }
}
