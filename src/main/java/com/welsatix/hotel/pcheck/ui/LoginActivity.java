/*
 * Launch and login screen. onCreate first decides whether a saved token lets it skip straight to
 * MainActivity. Otherwise login checks the fields and posts the mobile and MD5 password, and
 * returnData stores the token, mobile, userId and state in preferences before opening MainActivity
 * and finishing. Any failure leaves the user on the form with a message.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Md5Util;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（启动页）：手机号与密码（MD5）登录，保存 token 与用户信息后进入首页。
 * 已有 token 时直接进入首页；退出登录（logout）或修改密码（repeatPwd）后回到这里时停在登录页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String user_login = Constants.BASE_URL + "sys/login";

    private EditText etPhone;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Either flag stops the auto-skip: logout set to true, or repeatPwd equal to 1. With no
        // extras at all, loggedOut is false and the token alone decides.
        boolean loggedOut = extras != null && (extras.getBoolean("logout") || extras.getInt("repeatPwd") == 1);
        // Example: a normal launch with a saved non-empty token opens MainActivity and finishes
        // here, so the login layout is never inflated.
        if (!loggedOut && !TextUtils.isEmpty(UserUtils.getUserToken())) {
            gotoActivity(this, MainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        initView();
        if (extras != null && extras.getInt("repeatPwd") == 1) {
            toastShow("密码已修改，请使用新密码登录");
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The shared header bar is hidden on this screen.
        fl_common_head.setVisibility(View.GONE);
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_login);
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                gotoActivity(this, RegisterActivity.class);
                break;
            case R.id.tv_forget_pwd:
                gotoActivity(this, ForgetPwdActivity.class);
                break;
        }
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // The checks run in order and report only the first empty field.
        if (TextUtils.isEmpty(phone)) {
            toastShow("手机号不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            toastShow("密码不能为空");
        } else {
            showWaitingDialog();
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("password", Md5Util.getMd5(pwd));
            presenter.requestPostJsonData(user_login, map);
        }
    }

    @Override
    public void returnData(String url, String data) {
        super.returnData(url, data);
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(data);
        // The code is checked before any field is read, so a failed login stores nothing.
        if (!"200".equals(info.code)) {
            toastShow(info.msg);
            return;
        }
        try {
            JSONObject response = new JSONObject(data);
            PerferenceUtils prefs = PerferenceUtils.getInstance();
            // getString throws JSONException when token is absent, which skips every later save
            // and the navigation and lands in the catch.
            prefs.putData("token", response.getString("token"));
            // The mobile is read back from the field when the response arrives, not taken from the
            // sent map.
            prefs.putData("user_mobile", etPhone.getText().toString().trim());
            // user is optional. When it is present, a missing userId is saved as an empty string
            // and a missing state as 0, as optString and optInt default that way.
            JSONObject user = response.optJSONObject("user");
            if (user != null) {
                prefs.putData("userId", user.optString("userId"));
                prefs.putData("attestation_state", user.optInt("state"));
            }
            gotoActivity(this, MainActivity.class);
            finish();
        } catch (JSONException e) {
            toastShow("登录失败：应答中没有 token");
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        cancelWaitingDialog();
        toastShow("网络服务请求失败");
    }
}
