/*
 * Screen where a user confirms a phone number by entering an image captcha and an SMS code, then
 * submits them with an organisation code taken from the launching intent's extras under
 * "tyshxydm". onCreate sets the layout, status bar and view binding, then initView creates the
 * presenter and registers three request URLs, and initData loads the first captcha image. Taps go
 * through onViewClicked to the captcha reload, the SMS send request, the final check or a help
 * page. Every server reply comes back through returnData, which picks its branch by the request
 * URL; a successful check sends two broadcasts and closes the screen.
 */
package com.welsatix.hotel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.WebviewActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Intents;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

public class ConfirmMobileInfoActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_captcha)
    EditText etCaptcha;
    @BindView(R.id.iv_captcha)
    ImageView ivCaptcha;
    @BindView(R.id.et_mobile_code)
    EditText etMobileCode;
    @BindView(R.id.tv_sent_code)
    TextView tvSentCode;
    @BindView(R.id.tv_preserve)
    TextView tvPreserve;

    /**
     * Created in initView; every request method here goes through it, so nothing may request
     * before initView runs.
     */
    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_mobile_info);
        ImmersionBar.with(this)//沉浸式状态栏
                .barColor(R.color.white)
                .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
                .init();
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("确认手机信息");
        presenter = new BasePresenter(requestQueue, this);
        // The three URLs are the same constants that returnData compares against to tell the
        // replies apart.
        String[] urlArrs = {Constants.sentCodeUrl, Constants.user_captcha, Constants.user_checkLegalPersonTel};
        setUrlArrs(urlArrs);
    }

    @Override
    public void initData() {
        super.initData();
        gainCaptcha();
    }

    /**
     * 获取图形验证码
     */
    private void gainCaptcha() {
        // The reply carries the captcha image itself, which returnData decodes from Base64 into
        // ivCaptcha.
        presenter.requestPostNoParams(Constants.user_captcha);
    }

    @OnClick({R.id.iv_captcha, R.id.tv_sent_code, R.id.tv_preserve, R.id.tv_code_tip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_captcha:
                gainCaptcha();
                break;
            case R.id.tv_sent_code:
                checkMobile();
                break;
            case R.id.tv_preserve:
                requestCheck();
                break;
            case R.id.tv_code_tip:
                gotoWebview("https://img.hotel-app.example/use_info/ms-tel.html" + CommonUtils.getSuffixStr(this));
                break;
        }
    }

    /**
     * Passes the page address under the "url" key, which WebviewActivity reads from its extras.
     */
    private void gotoWebview(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intents.getIntents().Intent(this, WebviewActivity.class, bundle);
    }

    /**
     * The waiting dialog shown here is dismissed in returnData when any reply arrives. The request
     * carries the phone, the SMS code and the organisation code read from the intent extras.
     */
    private void requestCheck() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();

        String orgCode = bundle.getString("tyshxydm");
        String phone = etPhone.getText().toString().trim();
        String captcha = etCaptcha.getText().toString().trim();
        String smsCode = etMobileCode.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("legalTel", phone);
        map.put("smsVerificationCode", smsCode);
        map.put("tyshxydm", orgCode);
        presenter.requestPostVerificationCodeJsonData(Constants.user_checkLegalPersonTel, map);
    }

    @Override
    public void returnData(String url, String result) {
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(result);
        String code = resultInfo.code;
        // 获取图形验证码
        if (Constants.user_captcha.equals(url)) {
            if (result != null) {
                // Decodes the raw result rather than a field of resultInfo, because this endpoint
                // answers with the image data.
                Bitmap photo = CommonUtils.base64ToBitmap(result);
                ivCaptcha.setImageBitmap(photo);
            } else {
                toastShow("获取验证码失败");
                // With no image, the SMS button is reset and the countdown stopped, so the user
                // can retry at once.
                tvSentCode.setEnabled(true);
                tvSentCode.setText("重新获取");
                downTimer.cancel();
            }
        } else if (Constants.sentCodeUrl.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (Constants.user_checkLegalPersonTel.equals(url)) {
            // A code of "200" means the number is confirmed: the message is shown, both broadcasts
            // go out, and finish closes the screen.
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                sendBroadcastE();
                sendBroadcastC();
                finish();
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    /**
     * 短信验证码倒计时
     */
    CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 45,300 ms left shows 45 seconds.
            tvSentCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tvSentCode.setEnabled(true);
            tvSentCode.setText("重新获取");
        }
    };

    private void checkMobile() {
        // The countdown starts before the request goes out. The request sends the captcha text,
        // phone and organisation code to sentCodeUrl, and its reply only shows the server message.
        downTimer.start();
        Bundle bundle = getIntent().getExtras();

        String orgCode = bundle.getString("tyshxydm");
        String captcha = etCaptcha.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("graphicVerificationCode", captcha);
        map.put("legalTel", phone);
        map.put("tyshxydm", orgCode);
        presenter.requestPostVerificationCodeJsonData(Constants.sentCodeUrl, map);
    }
}
