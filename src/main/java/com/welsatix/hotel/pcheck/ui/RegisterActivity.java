/*
 * Registration screen: a phone number, an SMS code obtained through an image captcha and a
 * password pair are collected and posted to the register endpoint through RegisterPresenter.
 * Getting a code is a chain of steps. Tapping the send-code label fetches a captcha image, and
 * returnData shows it in VerificationCodeDialog. The text typed there is posted with the phone
 * number to the send-code endpoint, while a 60-second CountDownTimer keeps the label disabled.
 * Every response reaches returnData or onError and is dispatched by comparing its url with the
 * three endpoint constants.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.VerificationCodeDialog;
import com.welsatix.hotel.lisenter.IGetVerificationLisener;
import com.welsatix.hotel.mvp.presenter.RegisterPresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.Md5Util;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    /**
     * Endpoint URLs built on Constants.BASE_URL; returnData and onError identify each response by
     * equality with these exact strings.
     */
    public static final String sentCode = Constants.BASE_URL + "sys/sendCode";
    public static final String user_register = Constants.BASE_URL + "sys/register";
    public static final String user_captcha = Constants.BASE_URL + "sys/captcha.jpg";

    @BindView(R.id.iv_mainLogo)
    ImageView ivMainLogo;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_sent_code)
    TextView tvSentCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_repeat_pwd)
    EditText etRepeatPwd;
    @BindView(R.id.cb_protocol)
    CheckBox cbProtocol;
    @BindView(R.id.tv_zcxy)
    TextView tvZcxy;
    @BindView(R.id.bt_register)
    TextView btRegister;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    private VerificationCodeDialog dialog;
    private RegisterPresenter registerPresenter = null;
    /**
     * Password rule: 6 to 32 characters of any kind, plus three lookaheads. "abc123" passes all
     * three, "abcdef" fails because it has no digit or symbol, and "123456" fails because it has
     * no letter or symbol.
     */
    private String regex = "^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z.!@#$%^&*].*)(?=.*[0-9.!@#$%^&*].*).{6,32}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        fl_common_head.setVisibility(View.GONE);
        // The presenter is kept both in the inherited field and as a typed RegisterPresenter, so
        // its register-specific requests can be called.
        presenter = new RegisterPresenter(requestQueue, this);
        registerPresenter = (RegisterPresenter) presenter;
        setUrlArrs(sentCode, user_register, user_captcha);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the label colour follows the phone field: gray when it is empty, the accent
                // colour otherwise. The label stays clickable, and showDialog does the real empty
                // check.
                if (s.length() != 0) {
                    tvSentCode.setTextColor(getResources().getColor(R.color.common_bg));
                } else {
                    tvSentCode.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Click dispatch for the five bound views; the binding class forwards each click here.
     */
    @OnClick({R.id.tv_sent_code, R.id.tv_zcxy, R.id.bt_register, R.id.tv_login,R.id.tv_zcxy2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_sent_code:
                showDialog();
                break;
            case R.id.tv_zcxy:
                gotoZcxy();
                break;
            case R.id.bt_register:
                requestRegister();
                break;
            case R.id.tv_login:
                gotoActivity(this, LoginActivity.class);
                break;
            case R.id.tv_zcxy2:
                gotoZcxy2();break;
        }
    }

    private void showDialog() {
        String phone = etPhone.getText().toString().trim();
        // The phone is trimmed, so input of only whitespace counts as empty and no captcha request
        // is sent.
        if (!TextUtils.isEmpty(phone)) {
            showWaitingDialog();
            requestVerificationCode();
        } else {
            toastShow("手机号不能为空!");
        }
    }

    private void requestVerificationCode() {
        // Fetches the captcha image; the response body reaches returnData under user_captcha and
        // is handed to the dialog unchanged.
        registerPresenter.requestPostNoParams(user_captcha);
    }

    private void gotoZcxy() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://static.example/use_info/smzs-agreement.html");
        Intents.getIntents().Intent(this, WebviewActivity.class, bundle);
    }
    private void gotoZcxy2(){
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://static.example/use_info/ms-privacyAgreement.html");
        bundle.putBoolean("isNeedTile", false);
        Intents.getIntents().Intent(this, WebviewActivity.class,bundle);
    }
    private void requestRegister() {
        // Checks run in order: agreement box, non-empty password, password regex, then the
        // presenter's checkEmpty, which returns an empty string when every field passes and
        // otherwise the message to show.
        if (!cbProtocol.isChecked()) {
            toastShow("请先勾选用户协议");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String repeatPwd = etRepeatPwd.getText().toString().trim();
        if (!TextUtils.isEmpty(pwd)) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(pwd);
            if (m.matches()) {
                String check = registerPresenter.checkEmpty(phone, code, pwd, repeatPwd);
                if (TextUtils.isEmpty(check)) {
                    showWaitingDialog();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile", phone);
                    // Only the MD5 digest of the password is sent; the repeat field is used only
                    // by checkEmpty.
                    map.put("password", Md5Util.getMd5(pwd));

                    map.put("codeType", 0 + "");
                    map.put("messageCode", code);
                    map.put("userType", "0");
                    registerPresenter.requestPostJsonData(user_register, map);
                } else {
                    toastShow(check);
                }
                // Returning here means the format message below is shown only for passwords that
                // fail the regex.
                return;
            }
            toastShow("密码设置为6-32位，字母、数字、符号至少两种");
        } else {
            toastShow("密码不能为空");
        }
    }

    private void sentCode(String captcha) {
        // The label is disabled and the countdown started before the request goes out, so a second
        // code cannot be requested meanwhile; returnData undoes both if the server refuses.
        tvSentCode.setEnabled(false);
        downTimer.start();
        String phone = etPhone.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("codeType", 0 + "");
        map.put("captcha", captcha);
        registerPresenter.requestPostVerificationCodeJsonData(sentCode, map);
    }

    /**
     * Runs for 60,000 ms with one tick per second; at 59,400 ms remaining the label reads 59,
     * because the division truncates.
     */
    CountDownTimer downTimer = new CountDownTimer(1*60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvSentCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
            tvSentCode.setBackgroundResource(R.drawable.shape_code);
            tvSentCode.setTextColor(getResources().getColor(R.color.common_bg));
        }

        @Override
        public void onFinish() {
            // Re-enables the label once the minute has elapsed, so a new code can be requested.
            tvSentCode.setEnabled(true);
            tvSentCode.setText("重新获取");
        }
    };

    @Override
    public void returnData(final String url, final String data) {
        super.returnData(url, data);
        // The waiting dialog is closed for every endpoint before the url is examined.
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(data);
        String code = info.code;
        if (sentCode.equals(url)) {
            if ("200".equals(code)) {
                toastShow(info.msg);
            } else {
                toastShow(info.msg);
                // On a non-200 reply the countdown is stopped and the label restored at once,
                // instead of waiting out the minute.
                tvSentCode.setEnabled(true);
                tvSentCode.setText("重新获取");
                downTimer.cancel();
            }
        } else if (user_register.equals(url)) {
            if ("200".equals(code)) {
                // After a 200 register reply the user is sent to LoginActivity; other codes only
                // show the server's message.
                gotoActivity(this, LoginActivity.class);
                showToastSuccess("注册成功！");
            } else {

                toastShow(info.msg);
            }
        } else if (user_captcha.equals(url)) {
            //界面相关操作放到主线程执行
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // The captcha response body is passed to the dialog on the UI thread.
                    showVerificationCodeDialog(data);
                }
            });
            Log.i("", "");
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        cancelWaitingDialog();
        // Every failed request closes the waiting dialog, but only a captcha failure shows a
        // message.
        if (user_captcha.equals(url)){
            toastShow("网络服务请求失败");
        }
    }
    private void showVerificationCodeDialog(String content){
        // A new dialog is built for each captcha; the text the user enters is forwarded through
        // requestCheckVerification to sentCode.
        dialog = new VerificationCodeDialog(this, new IGetVerificationLisener() {
            @Override
            public void getVerificationCode(String text) {
                requestCheckVerification(text);
            }
        });
        dialog.show();
        dialog.showVerificationCode(content);
    }
    private void requestCheckVerification(String text) {
        sentCode(text);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the label after the activity is gone.
        downTimer.cancel();
    }
}
