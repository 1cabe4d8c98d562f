/*
 * Shows the signed-in user's account page. It posts a user-info request through a BasePresenter,
 * and the response comes back into returnData, which fills in the account name and animates the
 * remaining count. The root view is inflated once and cached, so initView, initData and the first
 * request run only on the first onCreateView, while binding and EventBus registration happen on
 * every call. An UpdateUserInfo event repeats the request, and a successful load stores the count
 * and name in preferences and posts UpdateNum. Taps on the rows open recharge, feedback, the
 * policy web page, the call or WeChat dialogs, a version check, or a logout confirmation.
 */
package com.welsatix.hotel.pcheck.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welsatix.hotel.R;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CallDialog;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.WeChatDialog;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.event.UpdateNum;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.pcheck.model.UserInfoModel;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.RiseNumberTextView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    /**
     * returnData compares the incoming url against these constants to choose how to handle a
     * response, so a request must use the same constant to be recognised.
     */
    public static final String user_info = Constants.BASE_URL + "sys/user/info";
    public static final String user_queryProductInfoList = Constants.BASE_URL + "productInfo/queryProductInfoList";
    public static final String user_queryAppVersionList = Constants.BASE_URL + "appVersion/queryAppVersionList";
    public static final String user_logout = Constants.BASE_URL + "sys/logout";

    /**
     * Kept across onCreateView calls so the layout is inflated, and its first request sent, only
     * once per fragment instance.
     */
    View viewRoot;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_num)
    RiseNumberTextView tvNum;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.start_ctrl)
    LinearLayout startCtrl;
    /**
     * Replaced on every onCreateView, so onDestroy releases only the most recent binding.
     */
    Unbinder unbinder;
    private BasePresenter presenter;
    private int JUMP_THREE_ELEMENTS = 0;
    private int JUMP_SOCIAL_MALAISE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must come before initData, because it creates the presenter that gainData uses.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_pcheck_mine, null);
            initView();
            initData();

        }
        // Binding repeats on each call, so the annotated fields always point into the cached view.
        unbinder = ButterKnife.bind(this, viewRoot);
        // the cached view may be handed out again, so register only once
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tvVersionName.setText("v" + CommonUtils.getAppVersionName(mContext));
        return viewRoot;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Replays the count animation over 800 ms each time the page becomes visible, using
            // whatever number withNumber last set.
            tvNum.setDuration(800);
            tvNum.start();
        }
    }

    /**
     * Runs on the main thread, so the request it starts begins from the UI thread whichever thread
     * posted UpdateUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoEvent(UpdateUserInfo updateUserInfo) {
        gainData();
    }


    @Override
    public void initView() {
        super.initView();
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_info, user_queryProductInfoList);
    }

    @Override
    public void initData() {
        super.initData();

        //用户信息
        gainData();

    }

    //用户信息
    private void gainData() {

        HashMap<String, Object> params = new HashMap<>();
        presenter.requestPostJsonData(user_info, params);
    }

    /**
     * start_ctrl and rl_call share one branch outcome: both open the call dialog.
     */
    @OnClick({R.id.cv_logout, R.id.rl_version, R.id.tv_recharge, R.id.tv_private, R.id.rl_call, R.id.rl_contact_me, R.id.rl_adavise,R.id.start_ctrl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_recharge:
                mContext.gotoActivity(mContext, BalanceRechargeActivity.class);
                break;
            case R.id.rl_version:
                updateVersion();
                break;
            case R.id.cv_logout:
                showDialog();
                break;
            case R.id.tv_private:
                gotoZcxy2();
                break;
            case R.id.rl_call:
                showCallDialog();
                break;
            case R.id.rl_contact_me:
                showWechatDialog();
                break;
            case R.id.rl_adavise:
                goYjfk("意见反馈");
                break;
            case R.id.start_ctrl:
                showCallDialog();
                break;
        }
    }

    private void showWechatDialog() {
        WeChatDialog weChatDialog = new WeChatDialog(mContext);
        weChatDialog.show();
        weChatDialog.setImage(mContext.getDrawable(R.drawable.icon_wx_gzh));
    }

    private void goYjfk(String yjfk) {
        Bundle bundle = new Bundle();
        bundle.putString("title", yjfk);
        Intents.getIntents().Intent(mContext, FeedBackActivity.class, bundle);
    }

    private void showCallDialog() {
        CallDialog callDialog = new CallDialog(mContext);
        callDialog.show();
    }


    /**
     * Logs out only when the dialog reports a left-button click; any other click does nothing
     * here.
     */
    private void showDialog() {
        CommonDialog commonDialog = new CommonDialog(mContext, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isLeftClick) {
                if (isLeftClick) {
                    logout();

                }
            }
        });
        commonDialog.show();
        commonDialog.setTitle("确认退出登录吗？");
        commonDialog.setDefine("确定");
    }

    private void updateVersion() {
        CommonUtils.checkVersion(mContext,user_queryAppVersionList,true);
    }

    private void gotoCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "01000000000");
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void returnData(String url, String jsonData) {
        super.returnData(url, jsonData);
        mContext.cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(jsonData);
        String code = resultInfo.code;
         if (user_info.equals(url)) {//用户信息
            if ("200".equals(code)) {
                layoutUi(jsonData);
            } else {
                mContext.toastShow(resultInfo.msg);
            }
        } else if (user_logout.equals(url)) {//登出
            if ("200".equals(code)) {
                mContext.showToastSuccess("退出成功");
            } else {
                mContext.toastShow(resultInfo.msg);
            }
        }
    }

    private void layoutUi(String jsonData) {
        // getLast is the remaining count: it is saved as user_residue_degree and becomes the
        // animation target.
        UserInfoModel userInfoModel = GsonUtil.fromJson(jsonData, UserInfoModel.class);
        UserInfoModel.UserBean user = userInfoModel.getUser();

        tvNumber.setText(user.getUsername());
        PerferenceUtils.getInstance().putData("user_residue_degree", user.getLast());
        PerferenceUtils.getInstance().putData("user_mobile", user.getUsername());


        // Posted after both preferences are written, so subscribers are notified only once the new
        // count is stored.
        EventBus.getDefault().post(new UpdateNum());
        // The target number has to be set before start, otherwise the animation runs toward the
        // previous value.
        tvNum.withNumber(user.getLast());
        tvNum.setDuration(800);
        tvNum.start();


    }


    private void gotoZcxy2() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://docs.example/use_info/agreement.html");
        bundle.putString("title", "用户隐私&政策");
        Intents.getIntents().Intent(mContext, WebviewActivity.class, bundle);
    }


    /**
     * The server code, user_should_know flag and token are read before cleatData wipes the
     * preferences, then written back afterwards, so these three values are the only ones that
     * survive a logout. All activities are closed, LoginActivity is opened with logout=true, and
     * the host activity finishes.
     */
    private void logout() {
        String serverCode = PerferenceUtils.getInstance().getData("server", "");
        boolean user_should_know = PerferenceUtils.getInstance().getData("user_should_know", false);
        String token = UserUtils.getUserToken();
        AppActivityManager.getInstance().removeAllActivity();
        PerferenceUtils.getInstance().cleatData();
        Bundle bundle = new Bundle();
        bundle.putBoolean("logout", true);
        Intents.getIntents().Intent(mContext, LoginActivity.class, bundle);
        mContext.finish();
        PerferenceUtils.getInstance().putData("server", serverCode);
        PerferenceUtils.getInstance().putData("user_should_know", user_should_know);
        PerferenceUtils.getInstance().putData("token", token);
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).navigationBarColor(R.color.bg).init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
