/*
 * Password reset page with two requests sharing one response handler. The send-code button posts
 * mobile and codeType to sys/sendCode. The confirm button posts the same map plus the code and the
 * MD5 of the new password to sys/resetPassword. returnData tells the two apart by URL, and a reset
 * with code "200" finishes the page, returning to the login screen that opened it.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.RegisterPresenter;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Md5Util;

import java.util.HashMap;

/**
 * 忘记密码：手机号收短信验证码（codeType 1），凭验证码设置新密码（MD5），成功后回到登录页（本页由登录页打开）。
 */
public class ForgetPwdActivity extends BaseActivity {

    public static final String sentCode = Constants.BASE_URL + "sys/sendCode";
    public static final String user_resetPassword = Constants.BASE_URL + "sys/resetPassword";

    EditText etTel;
    EditText etVerificationCode;
    TextView btSendcode;
    TextView btDefine;

    private RegisterPresenter registerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("忘记密码");
        // The same instance is stored in the inherited presenter field and in a typed field,
        // because checkEmpty and requestPostVerificationCodeJsonData are called on the
        // RegisterPresenter type.
        registerPresenter = new RegisterPresenter(requestQueue, this);
        presenter = registerPresenter;
        setUrlArrs(sentCode, user_resetPassword);
    }

    void onViewClicked(View view) {
        String phone = etTel.getText().toString().trim();
        // Both buttons start from this map, so the reset request also carries mobile and codeType
        // 1.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("codeType", "1");
        if (view.getId() == R.id.bt_sendcode) {
            if (TextUtils.isEmpty(phone)) {
                toastShow("手机号不能为空!");
                return;
            }
            // The button stays disabled until a response or an error turns it back on, which
            // blocks repeated code requests while one is in flight.
            btSendcode.setEnabled(false);
            registerPresenter.requestPostVerificationCodeJsonData(sentCode, map);
        } else if (view.getId() == R.id.bt_define) {
            String code = etVerificationCode.getText().toString().trim();
            String pwd = ((EditText) findViewById(R.id.et_pwd)).getText().toString().trim();
            String repeatPwd = ((EditText) findViewById(R.id.et_repeat_pwd)).getText().toString().trim();
            // checkEmpty returns a message for a failed field. An empty or null result lets the
            // reset go ahead; anything else is shown and stops it.
            String check = registerPresenter.checkEmpty(phone, code, pwd, repeatPwd);
            if (!TextUtils.isEmpty(check)) {
                toastShow(check);
                return;
            }
            showWaitingDialog();
            map.put("messageCode", code);
            map.put("password", Md5Util.getMd5(pwd));
            registerPresenter.requestPostJsonData(user_resetPassword, map);
        }
    }

    @Override
    public void returnData(String url, String data) {
        super.returnData(url, data);
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(data);
        // A send-code reply is shown whatever its code, and the button is enabled again so the
        // user can ask for another code.
        if (sentCode.equals(url)) {
            btSendcode.setEnabled(true);
            toastShow(info.msg);
        } else if ("200".equals(info.code)) {
            showToastSuccess(info.msg);
            finish();
        } else {
            toastShow(info.msg);
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        super.onError(url, error);
        cancelWaitingDialog();
        // The button is enabled again whatever failed, so a failed reset also turns the send-code
        // button back on.
        btSendcode.setEnabled(true);
        toastShow("网络服务请求失败");
    }
}
