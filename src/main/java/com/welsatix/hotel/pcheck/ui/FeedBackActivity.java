/*
 * Feedback form. commit checks the text, shows a waiting dialog and posts content and contact to
 * feedback/save. returnData closes the page on code "200" and otherwise keeps it open with the
 * server message; onError only clears the dialog and reports a network failure.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.Constants;

import java.util.HashMap;

/**
 * 意见反馈（参数 title 为标题）：反馈内容与联系方式提交后台
 */
public class FeedBackActivity extends BaseActivity {

    public static final String user_feedback = Constants.BASE_URL + "feedback/save";

    private EditText etContent;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        tv_common_title.setText(getIntent().getStringExtra("title"));
        // The presenter and URL registration are set up here, before the button can trigger commit
        // and post through them.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_feedback);
        etContent = findViewById(R.id.et_content);
        etContact = findViewById(R.id.et_contact);
        findViewById(R.id.btn_commit).setOnClickListener(v -> commit());
    }

    private void commit() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastShow("请输入反馈内容");
            return;
        }
        showWaitingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        // Contact is optional: an empty field is sent as an empty string rather than left out.
        params.put("contact", etContact.getText().toString().trim());
        presenter.requestPostJsonData(user_feedback, params);
    }

    @Override
    public void returnData(String url, String data) {
        super.returnData(url, data);
        // The dialog is dismissed before the code is checked, so neither outcome leaves it on
        // screen.
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(data);
        if ("200".equals(info.code)) {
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
        toastShow("网络服务请求失败");
    }
}
