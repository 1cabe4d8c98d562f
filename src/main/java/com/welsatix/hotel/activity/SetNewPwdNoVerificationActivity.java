/*
 * Lets the user change the password: the user enters the old password, a new one and the new one
 * again, and pressing commit sends all three to the edit-password endpoint. checkPwd validates the
 * two new entries, shows the waiting dialog and calls commit, which hashes each value with Md5Util
 * before posting. The reply arrives in returnData, which closes the dialog and then either opens
 * LoginActivity on code "200" or shows the server's message.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.Md5Util;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

public class SetNewPwdNoVerificationActivity extends BaseActivity {

    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_define_pwd)
    EditText etDefinePwd;
    @BindView(R.id.bt_commit)
    Button btCommit;
    @BindView(R.id.et_before_pwd)
    EditText etBeforePwd;

    /**
     * Registered with setUrlArrs in initView; returnData treats every reply as coming from this
     * request, since it is the only one sent.
     */
    public static final String user_ditpassword = Constants.BASE_URL + "/sys/user/editpassword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pwd_no_verification);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("修改密码");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_ditpassword);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick(R.id.bt_commit)
    public void onViewClicked() {
        checkPwd();
    }

    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(result);
        if ("200".equals(resultInfo.code)) {
            toastShow("修改成功！");
            gotoActivity(SetNewPwdNoVerificationActivity.this, LoginActivity.class);
        } else {
            toastShow(resultInfo.msg);
        }
    }

    private void checkPwd() {
        String beforePwd = etBeforePwd.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String definePwd = etDefinePwd.getText().toString().trim();

        // Only the new and confirmation fields are required; the old-password field is sent after
        // trimming, even if it is empty.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(definePwd)) {
            toastShow("密码不能为空！");
        } else {
            // The comparison is on trimmed text, so "abc " and "abc" count as equal.
            if (!pwd.equals(definePwd)) {
                toastShow("两次密码不相同！");
            } else {
                showWaitingDialog();
                commit(beforePwd, pwd, definePwd);
            }
        }
    }

    private void commit(String beforePwd, String pwd, String definePwd) {
        HashMap<String, String> param = new HashMap<>();
        // Each value is sent as its Md5Util hash, never as typed, under the keys the endpoint
        // reads.
        param.put("oldPassword", Md5Util.getMd5(beforePwd));
        param.put("password1", Md5Util.getMd5(pwd));
        param.put("password2", Md5Util.getMd5(definePwd));
        presenter.requestPostJsonData(user_ditpassword, param);
    }

}
