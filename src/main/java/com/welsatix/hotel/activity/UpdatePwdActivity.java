/*
 * Lets a logged-in user change their password. The save button checks the three fields locally,
 * passes the old and new passwords through Md5Util.getMd5, and posts them to the edit-password
 * endpoint; returnData handles the reply. On a "200" code, logOut closes every activity and wipes
 * stored preferences except the server setting and the "user_should_know" flag, then opens the
 * login screen. The presenter created in initView carries the request, and the URL string ties
 * each response back to it.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.Md5Util;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UpdatePwdActivity extends BaseActivity {
    @BindView(R.id.et_init_pwd)
    EditText etInitPwd;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_repeat_pwd)
    EditText etRepeatPwd;

    public static final String repeatPwdUrl = Constants.BASE_URL + "sys/resetPassword ";//密码恢复

    public static final String user_ditpassword = Constants.BASE_URL + "/sys/user/editpassword";//编辑密码
    /**
     * Length must be 6 to 32 characters, and the three lookaheads together demand at least two of
     * letters, digits and the listed symbols. "abcdef" fails the third lookahead, "123456" fails
     * the second and "!!!!!!" fails the first, while "abc123" passes all three. Other characters
     * are allowed by the dot but count toward no class.
     */
    private String regex = "^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z.!@#$%^&*].*)(?=.*[0-9.!@#$%^&*].*).{6,32}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .barColor(R.color.white)
                .statusBarDarkFont(true)//状态栏字体为黑 ，动态修改状态栏
                .init();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("修改密码");
        // The presenter needs the request queue set up by BaseActivity, so it is created after
        // super.initView().
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @OnClick(R.id.btn_preserve)
    public void onViewClicked() {
        saveUpdate();
    }

    /**
     * Inputs are trimmed first, so entries of only spaces count as empty. The checks run as
     * emptiness, then equality, then strength, and the first failure shows its toast and returns
     * before any request is sent.
     */
    private void saveUpdate() {
        String initPwd = etInitPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String repeatPwd = etRepeatPwd.getText().toString().trim();
        if (TextUtils.isEmpty(initPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(repeatPwd)) {
            toastShow("密码不能为空");
            return;
        }
        if (!newPwd.equals(repeatPwd)) {
            toastShow("两次新密码不相同");
            return;
        }
        if (!Pattern.compile(regex).matcher(newPwd).matches()) {
            toastShow("密码设置为6-32位，字母、数字、符号至少两种");
            return;
        }
        // Both new-password fields are sent, each passed through Md5Util.getMd5 like the old one.
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPassword", Md5Util.getMd5(initPwd));
        params.put("password1", Md5Util.getMd5(newPwd));
        params.put("password2", Md5Util.getMd5(repeatPwd));
        presenter.requestPostJsonData(user_ditpassword, params);
    }

    @Override
    public void returnData(String url, String json) {
        super.returnData(url, json);
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(json);
        String code = resultInfo.code;
        // Responses for other URLs are ignored here, and any code other than "200" shows the
        // server's msg.
        if (user_ditpassword.equals(url)) {
            if ("200".equals(code)) {
                toastShow("修改成功！");
                logOut();
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    private void logOut() {
        // These two values are read before cleatData wipes the store and written back at the end,
        // so they are the only preferences that survive this logout.
        String salveServerCode = PerferenceUtils.getInstance().getData("server", "");
        boolean userShouldKnow = PerferenceUtils.getInstance().getData("user_should_know", false);
        AppActivityManager.getInstance().removeAllActivity();//退出时，销毁所有Activity
        PerferenceUtils.getInstance().cleatData();//退出登录就清除SP里的数据
        Bundle bundle = new Bundle();
        // LoginActivity receives repeatPwd = 1 in its extras.
        bundle.putInt("repeatPwd", 1);
        Intents.getIntents().Intent(UpdatePwdActivity.this, LoginActivity.class, bundle);
        finish();
        // Drops the static room-type model held on MainActivity.
        MainActivity.roomsTypeModel = null;
        PerferenceUtils.getInstance().putData("server", salveServerCode);//用户密码更新后不重置服务器地址
        PerferenceUtils.getInstance().putData("user_should_know", userShouldKnow);
    }
}
