/*
 * Entry form for a check. nextStep checks for a Chinese name and a valid id card number, then
 * starts the camera screen for a result. onActivityResult writes the returned photo to the cache
 * file and only then calls gotoCheck. gotoCheck routes by jump to a result page or to
 * PayOrderActivity, passing the same name, id and jump extras.
 */
package com.welsatix.hotel.pcheck.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;

import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.IDCardUtils;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.yun.idcard.StorageUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * 填写被核验人（参数 jump：0 身份三要素 1 被执行人 2 个人涉诉 3 行政公示（工商） 4 金融黑名单 5 逾期记录 6 不良社会记录）：
 * 姓名、身份证号，再拍被核验人正面照存为 photo_head.jpg（结果页显示并用于三要素比对）；0-3 进入 Result01-04 扣余额核验，4-6 进入 PayOrderActivity 单次付费核查
 */
public class ThreeElementsActivity extends BaseActivity {

    /**
     * Indexed by jump, so jump must lie in 0..6; the title lookup in onCreate fails for any other
     * value.
     */
    private static final String[] CHECK_NAMES = {"身份三要素核验", "被执行人查询", "个人涉诉查询", "行政公示查询",
            "金融黑名单查询", "逾期记录查询", "不良社会记录查询"};
    /**
     * Only jumps 0 to 3 have a result page here; higher values fall through to PayOrderActivity in
     * gotoCheck.
     */
    private static final Class<?>[] RESULT_PAGES = {Result01Activity.class, Result02Activity.class,
            Result03Activity.class, Result04Activity.class};
    private static final int REQUEST_FACE = 100;

    private int jump;
    private EditText etName;
    private EditText etId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_elements);
        jump = getIntent().getIntExtra("jump", 0);
        tv_common_title.setText(CHECK_NAMES[jump]);
        etName = findViewById(R.id.et_name);
        etId = findViewById(R.id.et_id);
        findViewById(R.id.btn_next_step).setOnClickListener(v -> nextStep());
    }

    private void nextStep() {
        String name = etName.getText().toString().trim();
        // Upper-cased so a lowercase check letter x is both validated and sent as X.
        String id = etId.getText().toString().trim().toUpperCase();
        boolean idOk;
        // A ParseException from validation counts as an invalid number rather than crashing the
        // page.
        try {
            idOk = IDCardUtils.isIDCard(id);
        } catch (ParseException e) {
            idOk = false;
        }
        if (!CommonUtils.checkNameChese(name)) {
            toastShow("请输入正确的中文姓名");
        } else if (!idOk) {
            toastShow("请输入正确的身份证号");
        } else {
            Intent intent = new Intent(this, ThreeElementCameraActivity.class);
            intent.putExtras(checkExtras());
            startActivityForResult(intent, REQUEST_FACE);
        }
    }

    /**
     * Rebuilt from the current field text on each call, so the extras sent after the photo match
     * what the fields hold at that moment.
     */
    private Bundle checkExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("jump", jump);
        bundle.putString("name", etName.getText().toString().trim());
        bundle.putString("id", etId.getText().toString().trim().toUpperCase());
        return bundle;
    }

    private void gotoCheck() {
        // Example: jump 2 opens Result03Activity, while jump 5 is past the four result pages and
        // opens PayOrderActivity.
        Intents.getIntents().Intent(this, jump < RESULT_PAGES.length ? RESULT_PAGES[jump] : PayOrderActivity.class, checkExtras());
    }

    /** 拍照返回 3000 与照片的 Base64（bs64）：存为核验用的 photo_head.jpg */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FACE || resultCode != 3000 || data == null || data.getStringExtra("bs64") == null) {
            return;
        }
        // The write comes before gotoCheck so the next page can read photo_head.jpg; if writing
        // fails, the toast shows and no check page opens.
        try (FileOutputStream out = new FileOutputStream(StorageUtils.getCacheFile(this) + "photo_head.jpg")) {
            out.write(Base64.decode(data.getStringExtra("bs64"), Base64.DEFAULT));
            gotoCheck();
        } catch (IOException e) {
            toastShow("保存照片失败");
        }
    }
}
