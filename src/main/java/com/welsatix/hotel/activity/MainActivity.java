/*
 * Serves as the main screen: a four-page ViewPager switched by a radio-button tab strip, plus
 * startup loading of hotel resource data. onCreate sets fade transitions, binds views, then runs
 * initView (version check, header hidden, permission request) and initData (presenter, pages,
 * first request). Loading is a chain: with no stored current resource id, the resource list is
 * fetched. returnData then stores the first resource in preferences and static fields and requests
 * its room types, whose parsed result lands in the static roomsTypeModel. A response code of 401
 * at any step sends the user to login and finishes this activity.
 */
package com.welsatix.hotel.activity;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.welsatix.hotel.R;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.TokenResultInfo;
import com.welsatix.hotel.bean.event.MainFragmentSelectModel;
import com.welsatix.hotel.dialog.ShouldKnowDialog;
import com.welsatix.hotel.fragment.Fragment2;
import com.welsatix.hotel.fragment.Fragment3;
import com.welsatix.hotel.fragment.home.HomeFragment;
import com.welsatix.hotel.fragment.order.OrderFragment;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.model.RoomsTypeModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * List order sets the page indices: 0 Fragment2, 1 OrderFragment, 2 HomeFragment, 3 Fragment3.
     * onViewClicked maps tabs to these indices, not in layout order.
     */
    public List<Fragment> list = new ArrayList<>();
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.rb_tab_lock)
    RadioButton rbTabLock;
    @BindView(R.id.rb_tab_room)
    RadioButton rbTabRoom;
    @BindView(R.id.rb_tab_mine)
    RadioButton rbTabMine;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    /**
     * These static fields are shared by the whole process and outlive this activity. They are
     * written only in returnData and keep their values until overwritten.
     */
    public static RoomsTypeModel roomsTypeModel;
    public static HotelResourcesModel hotelResourcesModel;
    /**
     * hotelResourcesId and hotelResourcesName are set only on the resource-list branch. When a
     * stored id is used instead, they keep whatever they held before.
     */
    public static String hotelResourcesId;
    public static String hotelResourcesName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // set enter and exit transitions
        Transition fade = new Fade().setDuration(1500);
        getWindow().setEnterTransition(fade);
        Transition fade2 = new Fade().setDuration(1500);
        getWindow().setExitTransition(fade2);
        // Binding must precede initView, which uses rgTab.
        ButterKnife.bind(this);
        initView();
        initData();
    }


    @Override
    public void initView() {
        super.initView();

        //检查更新
        CommonUtils.checkVersionDialog(this, Constants.user_queryAppVersionList, false);
        // fl_common_head comes from BaseActivity; it is hidden because this screen uses the tab
        // strip instead.
        fl_common_head.setVisibility(View.GONE);
        // The room tab maps to page 0, which initData selects first, so tab and page agree at
        // start.
        rgTab.check(R.id.rb_tab_room);
        getPermission();
    }


    //未认证用户首次显示应知应会
    private void showUserShouldKnow() {
        boolean isUpdateShow = PerferenceUtils.getInstance().getData("app_update_state", true);
        int mState = UserUtils.getUserAttestationState();
        boolean isFirstLogin = PerferenceUtils.getInstance().getData("user_should_know", false);
        // The dialog is considered only when the stored "app_update_state" flag is false (default
        // true) and the attestation state is not 1.
        if (!isUpdateShow && mState != 1) {
            //用户应知应会
            if (!isFirstLogin) {
                ShouldKnowDialog shouldKnowDialog = new ShouldKnowDialog(this,
                        new ShouldKnowDialog.OnClickEvent() {
                            @Override
                            public void onClick(boolean sure) {
                                if (sure) {
                                    // The state is re-read at click time, because it may have
                                    // changed since the dialog opened.
                                    if (UserUtils.getUserAttestationState() != 1) {
                                        gotoActivity(MainActivity.this, AttestationActivity.class);
                                    } else {
                                        toastShow("您已通过认证,无须再次认证");
                                    }

                                }
                            }
                        });
                shouldKnowDialog.show();
                // The flag is set as soon as the dialog shows, not on a click, so the dialog
                // appears at most once whatever the user chooses.
                PerferenceUtils.getInstance().putData("user_should_know", true);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The presenter sends requests through requestQueue, and their responses come back through
        // returnData below.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(Constants.user_HouseResourcesInfoList,
                Constants.user_HouseTypeList,
                Constants.user_queryAppVersionList);
        Fragment2 fragment2 = new Fragment2();
        OrderFragment orderFragment = new OrderFragment();
        HomeFragment homeFragment = new HomeFragment();
        Fragment3 fragment3 = new Fragment3();
        list.add(fragment2);
        list.add(orderFragment);
        list.add(homeFragment);
        list.add(fragment3);
        vp.setAdapter(new MainPageAdpter(getSupportFragmentManager()));
        vp.addOnPageChangeListener(this);
        // A limit of 4 with four pages keeps every fragment attached.
        vp.setOffscreenPageLimit(4);
        vp.setCurrentItem(0, false);

        // Must run after the presenter is created above, since it issues requests through it.
        gainHotelResourcesData();
    }

    private void gainHotelResourcesData() {
        showWaitingDialog();
        int currentId = UserUtils.getCurrentHousereSource();
        // An id of 0 means no resource is stored yet, so the list is fetched and its first entry
        // becomes current; otherwise room types are requested directly for the stored id.
        if (currentId != 0) {
            gainRoomTypeData(currentId);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", "1");
            // Asks for page 1 with up to 100 rows.
            params.put("rows", "100");
            presenter.requestPostJsonData(Constants.user_HouseResourcesInfoList, params);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);
        //判断状态码
        ResultInfo resultInfo = ResultInfo.parse(result);
        TokenResultInfo tokenResultInfo = TokenResultInfo.parse(result);
        // The token check runs before any URL branch, so a 401 on any response stops processing
        // and returns to login.
        if ("401".equals(tokenResultInfo.code)) {
            //登录失效，跳转登录
            gotoLoginActivity(this);
            finish();
            return;
        }
        //房源列表接口
        if (Constants.user_HouseResourcesInfoList.equals(url)) {
            // Only a "200" result is cached and parsed; other codes leave the stored data and the
            // static fields untouched.
            if ("200".equals(resultInfo.code)) {
                PerferenceUtils.getInstance().putData("housere_source_json", result);
                hotelResourcesModel = GsonUtil.fromJson(result, HotelResourcesModel.class);
                if (hotelResourcesModel != null) {
                    List<HotelResourcesModel.ResultListBean> resultListBeans = hotelResourcesModel.getResultList();
                    if (resultListBeans != null && !resultListBeans.isEmpty()) {
                        // The first resource in the list becomes the current one. For example, a
                        // list [A, B] makes A current and requests A's room types.
                        HotelResourcesModel.ResultListBean bean = resultListBeans.get(0);
                        // The broadcast is sent before the null check on bean, so it goes out
                        // whenever the list is non-empty.
                        sendBroadcastA();
                        if (bean != null) {
                            int hotelResourceId = bean.getId();
                            PerferenceUtils.getInstance().putData("current_housere_source_id", hotelResourceId);
                            PerferenceUtils.getInstance().putData("current_housere_source_name", bean.getName());
                            PerferenceUtils.getInstance().putData("current_housere_source_versionoptimizedlock", bean.getVersionOptimizedLock() + "");
                            PerferenceUtils.getInstance().putData("current_housere_source_record", bean.getRecordStatus());
                            hotelResourcesId = hotelResourceId + "";
                            hotelResourcesName = bean.getName();
                            // This continues the chain, so the room-type request always follows a
                            // successful resource-list response with a non-null first entry.
                            gainRoomTypeData(hotelResourceId);
                        }
                    }
                }
            }
        } else if (Constants.user_HouseTypeList.equals(url)) {
            Log.i("", "");

            // Room types are parsed without checking the result code.
            roomsTypeModel = GsonUtil.fromJson(result, RoomsTypeModel.class);
        }

    }

    private void gainRoomTypeData(int hotelResourceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        // fkHouseResources limits the room types to the given resource id.
        params.put("fkHouseResources", hotelResourceId + "");
        presenter.requestPostJsonData(Constants.user_HouseTypeList, params);
    }

    @Override
    public void onTabSelected(int position) {
        // The tab position is used directly as the page index.
        setCurrentPager(position);
    }


    private void setCurrentPager(int position) {
        vp.setCurrentItem(position, false);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        Log.i("", "" + i);
    }

    /**
     * 底部导航标签状态改变
     */

    @Override
    public void onTabUnselected(int i) {

    }

    @Override
    public void onTabReselected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {


    }

    /**
     * Tab-to-page mapping: room 0, order 1, lock 2, mine 3.
     */
    @OnClick({R.id.rb_tab_lock, R.id.rb_tab_room, R.id.rb_tab_mine, R.id.rb_tab_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.rb_tab_lock:
                vp.setCurrentItem(2, false);
                break;
            case R.id.rb_tab_room:
                vp.setCurrentItem(0, false);
                break;
            case R.id.rb_tab_mine:
                vp.setCurrentItem(3, false);
                break;
            case R.id.rb_tab_order:
                // The order tab posts a MainFragmentSelectModel(1) event on the default EventBus
                // before switching to page 1.
                EventBus.getDefault().post(new MainFragmentSelectModel(1));
                vp.setCurrentItem(1, false);

                break;
        }
    }

    /**
     * 获取权限
     */
    public void getPermission() {
        RxPermissions rxPermission = new RxPermissions(this);
        // All five permissions are requested in one call, which emits a single Boolean that is
        // true only if every one is granted.
        rxPermission.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // On any denial the user only sees a short toast; nothing is requested again.
                if (!granted) {
                    Toast.makeText(MainActivity.this, "请先获取权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * exitTime holds the time of the last back press that showed the exit hint. Its initial 0
     * makes the first press always show the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled, so one back press is not counted twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, with a hint shown at t=10000, a press at 11500 (1500 ms later) exits,
            // while a press at 12500 (2500 ms later) shows the hint again and resets the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, getString(R.string.exit_tip), Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                AppActivityManager.getInstance().removeAllActivity();
            }
            // Returning true consumes the back press, so the system never finishes the activity on
            // its own here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the adapter in LockPwdManageActivity, this one does not override instantiateItem, so
     * the list keeps the fragments created in initData.
     */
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
    }

    /**
     * 动态设置RadioButton的背景
     * 用StateListDrawable装载选中与未选中两种状态的图片
     */
    public void setSelectorDrawable(RadioButton rb, Drawable unCheckedImage, Drawable checkedImage) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked state is added first because StateListDrawable uses the first matching
        // entry. The negated attribute on the next line matches the unchecked state.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedImage);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, unCheckedImage);
        rb.setBackgroundDrawable(stateListDrawable);
    }


}
