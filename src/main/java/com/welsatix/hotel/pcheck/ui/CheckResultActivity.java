/*
 * Shows the outcome of a paid verification from intent extras alone, with no network call. It
 * labels the check by jump and fills in the name, id and decoded portrait. It then picks the
 * success or failure icon by comparing result.code with the value that means success for that
 * check type.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.utils.Base64Util;

/**
 * 付费核验的结果（参数 name、id、jump、result = {code, msg}、header = 人像 Base64）：
 * 三要素 code 1 为一致，重点人员核查 code 2 为无记录
 */
public class CheckResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result_01);
        tv_common_title.setText("核验结果");
        Bundle extras = getIntent().getExtras();
        int jump = extras.getInt("jump");
        ResultInfo result = ResultInfo.parse(extras.getString("result"));
        // jump 0 passes only on code "1", and any other jump passes only on code "2". For example,
        // jump 1 with code "1" shows the failure icon.
        boolean passed = (jump == 0 ? "1" : "2").equals(result.code);
        ((TextView) findViewById(R.id.tv_res_item_title)).setText("核验项目：" + (jump == 0 ? "身份三要素核验" : "重点人员核查"));
        ((TextView) findViewById(R.id.tv_res_item1)).setText(getString(R.string.uname) + extras.getString("name"));
        ((TextView) findViewById(R.id.tv_res_item2)).setText("身份证号：" + extras.getString("id"));
        ((ImageView) findViewById(R.id.iv_header)).setImageBitmap(Base64Util.convertStringToB64(extras.getString("header")));
        ((ImageView) findViewById(R.id.iv_res)).setImageResource(passed ? R.mipmap.icon_p_success : R.mipmap.icon_p_failed);
        ((TextView) findViewById(R.id.tv_res)).setText(result.msg);
        // tv_check just closes this page, returning to whatever opened it, while tv_pay_check
        // starts MainCheckActivity.
        findViewById(R.id.tv_check).setOnClickListener(v -> finish());
        findViewById(R.id.tv_pay_check).setOnClickListener(v -> gotoActivity(this, MainCheckActivity.class));
    }
}
