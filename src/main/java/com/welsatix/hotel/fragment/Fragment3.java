/*
 * Shows the stored mobile number, the app version and a colour-coded verification state, then
 * posts a user-info request. Its JSON reply comes back through returnData, which saves the state
 * and userId to preferences and repaints the label. A receiver registered with the first inflated
 * view repeats that request on the update-info broadcast and is unregistered in onDestroy. Clicks
 * open other activities or web pages, check for updates, or share an invitation link. Static
 * helpers turn a yyyy-MM-dd string into a weekday label.
 */
package com.welsatix.hotel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.AttestationActivity;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.activity.SettingActivity;
import com.welsatix.hotel.activity.ShopsActivity;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.welsatix.hotel.activity.VipActivity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.model.UserModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.pcheck.ui.WebviewActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.utils.baidu.AuthService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vector.update_app.utils.AppUpdateUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Fragment3 extends BaseFragment {
    /**
     * These URLs serve both as request endpoints and as the keys that returnData compares to route
     * replies.
     */
    public static final String user_info = Constants.BASE_URL + "sys/user/info";
    public static final String user_queryAppVersionList = Constants.BASE_URL + "appVersion/queryAppVersionList";

    @BindView(R.id.iv_header)
    ImageView ivHeader;
    View viewRoot;
    Unbinder unbinder;
    @BindView(R.id.tv_attestation_state)
    TextView tvAttestationState;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.rl_layout_version)
    RelativeLayout rlLayoutVersion;
    @BindView(R.id.rl_layout_vip)
    TextView rlLayoutVip;
    @BindView(R.id.rl_layout_question)
    TextView rlLayoutQuestion;
    @BindView(R.id.rl_layout_shop)
    TextView rlLayoutShop;
    @BindView(R.id.rl_layout_about_me)
    TextView rlLayoutAboutMe;
    @BindView(R.id.btn_logout)
    RelativeLayout btnLogout;
    @BindView(R.id.rl_layout_tutorial)
    TextView rlLayoutTutorial;
    /**
     * Single-slot holders written by the parseCityInfo worker thread and read by handler. A slot
     * stays null, or keeps its earlier value, when no id matched.
     */
    final String[] provinceName = new String[1];
    final String[] cityName = new String[1];
    final String[] countyName = new String[1];
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     * It acts only on message 0 sent by parseCityInfo, and joins the three names only when all are
     * non-null.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                if (provinceName[0] !=null && cityName[0] !=null && countyName[0] !=null){
                    String address = provinceName[0]+cityName[0]+countyName[0];
                    Log.i("","");
                }
            }
        }
    };
    /**
     * Written from the background thread started in gainData.
     */
    private String authToken;
    /**
     * Filled together with list by getCalenderList, so weekList entry i is the weekday of list
     * entry i.
     */
    private List<String> weekList;
    private List<String> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewRoot survives view recreation, so inflation and receiver registration happen once
        // per fragment instance. Binding, initView and initData still run on every call.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_x, null);
            initializeBroadcast();
        }
        // Binding must come before initView, which uses tvAttestationState and ivHeader.
        unbinder = ButterKnife.bind(this, viewRoot);
        initView();
        initData();
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter is created here, and initData then uses it through gainData, so initView
        // has to run first.
        presenter = new BasePresenter(requestQueue,this);
        setUrlArrs(user_info,user_queryAppVersionList);
        // This local lookup shadows the bound tvMobile field; both refer to the same view id.
        TextView tvMobile = viewRoot.findViewById(R.id.tv_mobile);
        // With no stored number, the layout's default text is left in place.
        if (!TextUtils.isEmpty(UserUtils.getUserMobile())){
            tvMobile.setText(UserUtils.getUserMobile());
        }
        TextView tv_version_name = viewRoot.findViewById(R.id.tv_version_name);
        tv_version_name.setText("v" + AppUpdateUtils.getVersionName(mContext));
        View view = viewRoot.findViewById(R.id.view);

        // The cached state comes from preferences: 0 shows red, 1 shows green, and any other value
        // shows the failure text. layoutUi repeats this mapping for the server value, so the two
        // must stay in step.
        int userAttestationState = UserUtils.getUserAttestationState();

        if (userAttestationState == 0){
            tvAttestationState.setText("未认证");
            tvAttestationState.setTextColor(getResources().getColor(R.color.red));
        }else if (userAttestationState == 1){
            tvAttestationState.setText("已认证");
            tvAttestationState.setTextColor(getResources().getColor(R.color.green));
        }else {
            tvAttestationState.setText("认证失败");
            tvAttestationState.setTextColor(getResources().getColor(R.color.common_bg));
        }

        // The header always loads the bundled drawable, cropped to a circle.
        Glide.with(this)
                .load(R.drawable.ic_header)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivHeader);
    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    /**
     * The receiver is registered on mContext rather than on the fragment, so onDestroy must
     * unregister it from the same context.
     */
    private void initializeBroadcast() {
        updateInfoSuccessReciver = new UpdateInfoSuccessReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_update_info_success");
        mContext.registerReceiver(updateInfoSuccessReciver, intentFilter);
    }

    /**
     * Each call posts user_info with empty params; the reply arrives in returnData. It also starts
     * a new thread that fetches authToken off the main thread.
     */
    private void gainData() {
        HashMap<String,String> params = new HashMap<>();
        presenter.requestPostJsonData(user_info,params);

        new Thread(){
            @Override
            public void run() {
                super.run();
                authToken = AuthService.getAuth();
                Log.i("","");
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view bindings are released here; viewRoot is kept for reuse.
        unbinder.unbind();
    }

    /**
     * One handler covers every listed id. btn_logout and tv_setting both open SettingActivity.
     */
    @OnClick({R.id.btn_logout, R.id.rl_layout_version,R.id.rl_layout_shop,R.id.rl_layout_vip,
            R.id.rl_layout_question,R.id.rl_layout_about_me,R.id.rl_layout_tutorial,
            R.id.rl_share,R.id.tv_attestation_state,R.id.tv_setting,R.id.tv_invoice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                mContext.gotoActivity(mContext, SettingActivity.class);
                break;
            case R.id.rl_layout_version:
                updateVersion();
                break;
            case R.id.rl_layout_vip:
                mContext.gotoActivity(mContext, VipActivity.class);
                break;
            case R.id.rl_layout_question:
                // Each help page appends the suffix from CommonUtils.getSuffixStr to a fixed URL.
                gotoWebview("https://img.hotel-app.example/use_info/ms-question.html" + CommonUtils.getSuffixStr(mContext));
                break;
            case R.id.rl_layout_shop:
                mContext.gotoActivity(mContext, ShopsActivity.class);
                break;
            case R.id.rl_layout_about_me:
                gotoWebview("https://img.hotel-app.example/use_info/ms-about.html" + CommonUtils.getSuffixStr(mContext));
                break;
            case R.id.rl_layout_tutorial:
                gotoWebview("https://img.hotel-app.example/use_info/ms-useguide.html" + CommonUtils.getSuffixStr(mContext));
                break;
            case R.id.rl_share:
                share();
                break;
            case R.id.tv_attestation_state:
                // Only users whose cached state is 1 get the toast; every other state opens the
                // verification screen.
                if (UserUtils.getUserAttestationState() != 1){
                    mContext.gotoActivity(mContext, AttestationActivity.class);
                }else {
                    mContext.toastShow("您已通过认证!");
                }
                break;
            case R.id.tv_setting:
                mContext.gotoActivity(mContext, SettingActivity.class);
                break;
            case R.id.tv_invoice:
                mContext.gotoActivity(mContext, ThreeElementCameraActivity.class);
                break;

        }
    }

    /**
     * 邀请分享
     */
    private void share(){
        // userId is read from preferences written by layoutUi, so before the first user-info reply
        // the link carries an empty userId.
        String userId = PerferenceUtils.getInstance().getData("userId","");
        UMWeb umWeb = new UMWeb("http://ehome.hotel-app.example/m/coupon/invitation/index.html?userId="+userId);
        umWeb.setTitle("邀请你注册民宿e家赚积分");//标题
        UMImage thumb =  new UMImage(mContext, R.drawable.icon_logo);
        umWeb.setThumb(thumb);  //缩略图
        umWeb.setDescription("民宿e家是民宿监管部门认可的民宿合规智能管理平台-民宿e家");//描述

        // The share sheet offers only the two listed WeChat targets, and its outcome goes to
        // shareListener.
        new ShareAction(mContext)
                .withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)//回调监听器
                .open();
    }

    /** 分享监听回调 */
    private UMShareListener shareListener = new UMShareListener() {
        // Start and success callbacks do nothing; only failure and cancellation show a toast.
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            mContext.toastShow("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            mContext.toastShow("取消分享");
        }
    };

    private void updateVersion() {
        // The update check is delegated to CommonUtils with the version-list endpoint.
        CommonUtils.checkVersionDialog(mContext, user_queryAppVersionList, true);
    }

    private void gotoWebview(String url) {
        Bundle mBundle = new Bundle();
        // WebviewActivity receives the page under the "url" key.
        mBundle.putString("url", url);
        Intents.getIntents().Intent(mContext, WebviewActivity.class, mBundle);
    }

    /**
     * Builds 30 consecutive dates from a fixed start, with their weekday labels. For example, i =
     * 3 yields the start date plus three days.
     */
    private void getCalenderList() {
        list = new ArrayList<>();
        weekList = new ArrayList<>();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String minDateStr = "2019-08-26";
        int num = 30;
        for (int i = 0; i < num; i++) {
            //从起始日期往后推i天
            try {
                // The calendar is re-parsed from the start each pass, so add applies offset i from
                // the start rather than piling up across passes.
                calendar.setTime(sf.parse(minDateStr));
                calendar.add(Calendar.DATE, i);
                String dateStr = sf.format(calendar.getTime());
                System.out.println(i + ":minDateStr:" + dateStr);
                String week = getWeekStr(dateStr);
                weekList.add(week);
                list.add(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.i("","");
    }

    @Override
    public void returnData(String apiUrl, String json) {
        super.returnData(apiUrl, json);
        // Every reply dismisses the waiting dialog before routing. Only user_info replies are
        // handled: code "200" goes to layoutUi, and any other code toasts the server message.
        mContext.cancelWaitingDialog();
        ResultInfo parse = ResultInfo.parse(json);
        String code = parse.code;
        if (user_info.equals(apiUrl)){
            if ("200".equals(code)){
                layoutUi(json);
            }else {
                mContext.toastShow(parse.msg);
            }
        }
    }

    private void layoutUi(String json) {
        // State and userId are saved before the null check, so they persist even when the reply
        // lands after the view is gone.
        UserModel userModel = GsonUtil.fromJson(json, UserModel.class);
        int state = userModel.getUser().getState();
        PerferenceUtils.getInstance().putData("attestation_state",state);
        PerferenceUtils.getInstance().putData("userId",userModel.getUser().getUserId()+"");
        // The bound view is null after unbind, meaning the reply arrived once the view was
        // destroyed.
        if (tvAttestationState == null){
            return;
        }
        if (state == 0){
            tvAttestationState.setText("未认证");
            tvAttestationState.setTextColor(getResources().getColor(R.color.red));
        }else if (state == 1){
            tvAttestationState.setText("已认证");
            tvAttestationState.setTextColor(getResources().getColor(R.color.green));
        }else {
            tvAttestationState.setText("认证失败");
            tvAttestationState.setTextColor(getResources().getColor(R.color.common_bg));
        }
    }

    /**
     * Preferences are cleared wholesale, so the server code and user_should_know flag are read
     * first and written back after the clear. The static roomsTypeModel is reset and the host
     * activity finished.
     */
    private void logout() {
        //登出状态需要保存serverCode与user_should_know状态
        String serverCode = PerferenceUtils.getInstance().getData("server", "");
        boolean user_should_know = PerferenceUtils.getInstance().getData("user_should_know", false);
        PerferenceUtils.getInstance().cleatData();
        mContext.gotoActivity(mContext, LoginActivity.class);
        mContext.finish();
        MainActivity.roomsTypeModel = null;
        PerferenceUtils.getInstance().putData("server", serverCode);
        PerferenceUtils.getInstance().putData("user_should_know", user_should_know);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class UpdateInfoSuccessReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshing through gainData also starts another authToken thread.
            gainData();
            Log.i("","");
        }
    }

    private UpdateInfoSuccessReciver updateInfoSuccessReciver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the single registration in initializeBroadcast.
        mContext.unregisterReceiver(updateInfoSuccessReciver);
    }

    /**
     * The ParsePosition form of parse returns null instead of throwing on unparseable text, and
     * ignores characters after the date.
     */
    public static Date strToDate(String dateTimeStr) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");//注意格式化的表达式
        Date date = dateformat.parse(dateTimeStr,
                new ParsePosition(0));//从第0个字符开始解析
        return date;
    }

    /**
     * 取得日期是星期几
     *
     * @param str
     * @return
     */
    public static String getWeekStr(String str) {
        // Values "1" to "7" map to labels in Sunday-first order; any other string from getWeek is
        // returned unchanged.
        String week = getWeek(str);
        String week1 = week;
        if ("1".equals(week)) {
            week1 = "周日";
        } else if ("2".equals(week)) {
            week1 = "周一";
        } else if ("3".equals(week)) {
            week1 = "周二";
        } else if ("4".equals(week)) {
            week1 = "周三";
        } else if ("5".equals(week)) {
            week1 = "周四";
        } else if ("6".equals(week)) {
            week1 = "周五";
        } else if ("7".equals(week)) {
            week1 = "周六";
        }
        return week1;
    }

    /**
     * 判断当前日期是星期几
     *
     * @param pTime 需要判断的时间
     * @return 判断结果
     */
    public static String getWeek(String pTime) {

        // An unparseable string gives a null date here, which Calendar.setTime rejects with an
        // exception.
        Date date = strToDate(pTime);

        Calendar c = Calendar.getInstance();

        c.setTime(date);


        // "EEEE" formats the full weekday name in the default locale.
        return new SimpleDateFormat("EEEE").format(c.getTime());
    }

    /**
     * On a background thread, reads city.json from assets, parses it with fastjson into provinces,
     * and walks from province to city to county by id. Each level stops at its first match and
     * stores that name. Message 0 is sent even when nothing matched, but a missing asset or a
     * parse error skips it.
     */
    private void parseCityInfo(String province,String city,String county){
        new Thread(){
            @Override
            public void run() {
                super.run();
                ArrayList<Province> provinces = new ArrayList<>();
                try {
                    String jsonMatch = ConvertUtils.toString(mContext.getAssets().open("city.json"));
                    provinces.addAll(JSON.parseArray(jsonMatch,Province.class));
                    for (int i = 0; i < provinces.size(); i++) {
                        String provinceId = provinces.get(i).getAreaId();
                        if (province.equals(provinceId)){
                            provinceName[0] = provinces.get(i).getAreaName();
                            List<City> cities = provinces.get(i).getCities();
                            for (int j = 0; j < cities.size(); j++) {
                                String cityId = cities.get(j).getAreaId();
                                if (city.equals(cityId)){
                                    cityName[0] = cities.get(j).getAreaName();
                                    List<County> counties = cities.get(j).getCounties();
                                    for (int k = 0; k < counties.size(); k++) {
                                        String countyId = counties.get(k).getAreaId();
                                        if (county.equals(countyId)){
                                            countyName[0] = counties.get(k).getAreaName();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    Log.i("","");
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Uses dark status-bar text over the bg_gray bar colour.
        ImmersionBar.with(this).statusBarDarkFont(true).barColor(R.color.bg_gray).init();
    }
}
