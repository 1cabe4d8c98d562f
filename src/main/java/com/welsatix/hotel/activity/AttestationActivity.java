/*
 * Collects a name, an ID number and an activation code for real-name verification and, once camera
 * and storage permissions are granted and each value passes its check, passes them on with
 * CsiSilentLivenessActivity. onCreate binds the views, registers a receiver for the
 * "broadcast_update_info_success" action and colours the help text, and onDestroy unregisters that
 * receiver, so the two must stay paired. When that broadcast arrives the screen closes itself.
 */
package com.welsatix.hotel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.IDCardUtils;
import com.welsatix.hotel.utils.Intents;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.text.ParseException;

import rx.functions.Action1;

/**
 * 实名认证
 */
public class AttestationActivity extends BaseActivity {


    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.btn_attestation)
    Button btnAttestation;

    /**
     * Activation-code field, looked up by hand in initializeBroadcast rather than bound, so it
     * stays null until that method has run.
     */
    private EditText et_content;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private UpdateInfoSuccessReciver updateInfoSuccessReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局内容
        setContentView(R.layout.activity_attestation);
        // 状态栏颜色，和是否发黑
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // setContentView has to run before this bind and before initializeBroadcast, since both
        // look up views in the inflated layout.
        ButterKnife.bind(this);
        initializeBroadcast();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("实名认证");
    }

    /**
     * 初始化广播
     */
    private void initializeBroadcast() {

        // Registered here and unregistered in onDestroy; dropping either half leaks the receiver
        // or makes unregisterReceiver throw.
        updateInfoSuccessReciver = new UpdateInfoSuccessReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_update_info_success");
        registerReceiver(updateInfoSuccessReciver, intentFilter);
        TextView tv_friend_code = findViewById(R.id.tv_friend_code);
        et_content = findViewById(R.id.et_content);

        // The text is 25 characters long, counting the newline as one. The first 21 get the font
        // colour and the last four, indices 21 to 25, get cell_font2. Editing the text means
        // recomputing these offsets, or setSpan may throw on an out-of-range end.
        SpannableStringBuilder style = new SpannableStringBuilder("怎么得到激活码?\n联系您的渠道商或电话联系民宿新会");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.font));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(
                getResources().getColor(R.color.cell_font2));
        style.setSpan(foregroundColorSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //起始位置,结束位置,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE一个都不包含
        style.setSpan(foregroundColorSpan1, 21, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//Spannable.SPAN_INCLUSIVE_INCLUSIVE左右都包含
        tv_friend_code.setText(style);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Every tap requests the permissions again; the input checks run only inside the permission
     * callback.
     */
    @OnClick(R.id.btn_attestation)
    public void onViewClicked(View view) {
        getPermission();
    }

    //获取相机权限
    @SuppressLint("CheckResult")
    public void getPermission() {
        // With several permissions requested together, the single Boolean emitted is true only if
        // all of them are granted.
        RxPermissions rxPermissions = new RxPermissions(AttestationActivity.this);
        rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    String name = etName.getText().toString().trim();
                    String id = etId.getText().toString().trim();
                    // The checks run in order: empty name or ID first, then the ID format, then
                    // the activation code. Only the first failure is shown as a toast.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                        try {
                            // isIDCard may throw ParseException, and that case is reported with
                            // the same message as a plain false result.
                            if (IDCardUtils.isIDCard(id)) {
                                String activationCode = et_content.getText().toString().trim();
                                if (!TextUtils.isEmpty(activationCode)) {
                                    CommonUtils.hideSoftKeybord(AttestationActivity.this);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name",name);
                                    bundle.putString("id",id);
                                    bundle.putString("activationCode",activationCode);
                                    // The three values travel in the bundle under the keys name,
                                    // id and activationCode.
                                    Intents.getIntents().Intent(AttestationActivity.this, CsiSilentLivenessActivity.class,bundle);
                                }else {
                                    toastShow("请输入您的邀请码");
                                }

                            } else {
                                toastShow("身份证号错误或格式不正确");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            toastShow("身份证号错误或格式不正确");
                        }
                    } else {
                        toastShow("姓名或身份证号不能为空!");
                    }
                } else {
                    Toast.makeText(
                            AttestationActivity.this,
                            "请先获取相机权限",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateInfoSuccessReciver);
    }

    //广播接受者
    class UpdateInfoSuccessReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            Log.i("", "");
        }
    }
}
