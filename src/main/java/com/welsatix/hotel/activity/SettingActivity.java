/*
 * Settings screen with a camera switch, a link to the password change screen and a logout. The
 * switch mirrors the "camera_type" preference: 1 when checked and 0 when not, defaulting to
 * checked, and each toggle writes straight back. Logout and saveServer both wipe preferences
 * through cleatData. Each first reads the values that must survive and writes them back
 * afterwards, then opens LoginActivity.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.switch_button)
    SwitchButton switchButton;
    /**
     * Server address last stored by saveServer.
     */
    private String ip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        PerferenceUtils.getInstance().getData("server", "http://192.168.3.141:8080/");

        // A missing value defaults to 1, so a fresh install starts with the switch on.
        int cameraType = PerferenceUtils.getInstance().getData("camera_type", 1);
        if (cameraType == 1) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }



        tv_common_title.setText("设置");
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write it back.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    PerferenceUtils.getInstance().putData("camera_type", 1);
                } else {
                    PerferenceUtils.getInstance().putData("camera_type", 0);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick({R.id.rl_update_pwd, R.id.rl_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_update_pwd:
                gotoActivity(SettingActivity.this, UpdatePwdActivity.class);
                break;
            case R.id.rl_logout:
                logout();
                break;
        }
    }


    private void showDialog() {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        List<String> data = new ArrayList<>();
        data.add("192.168.3.141");
        data.add("192.168.3.206");
        data.add("192.168.3.187");
        data.add("app.lodging.example");
        // Preselects the second entry; saveServer matches the chosen string literally.
        builder.setData(data).setSelection(1)
                .setTitle("取消")
                .setCenterTitle("请选择服务")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String selected) {
                        saveServer(selected);
                    }
                })
                .create().show();
    }

    // Stores the chosen server, wipes the other preferences and returns to login
    private void saveServer(String selected) {
        if (selected.equals("192.168.3.141")) {
            PerferenceUtils.getInstance().putData("server", "http://192.168.3.141:8080/");
        } else if (selected.equals("192.168.3.206")) {
            PerferenceUtils.getInstance().putData("server", "http://192.168.3.206:8080/");
        } else if (selected.equals("192.168.3.187")) {
            PerferenceUtils.getInstance().putData("server", "http://192.168.3.187:8080/");
        } else if (selected.equals("app.lodging.example")) {
            PerferenceUtils.getInstance().putData("server", "https://app.lodging.example/");
        }
        // Reads back what was just stored; a selection that matches none of the branches leaves
        // the previous server value, or the fallback if none was set.
        ip = PerferenceUtils.getInstance().getData("server", "https://app.lodging.example/");
        // The wipe comes after the server is read, and the server is written back right after, so
        // that key survives.
        PerferenceUtils.getInstance().cleatData();
        PerferenceUtils.getInstance().putData("server", ip);
        gotoActivity(SettingActivity.this, LoginActivity.class);
    }

    private void logout() {
        // The server address and the user_should_know flag are read before cleatData, so they can
        // be restored after the wipe.
        String isAutoplus = PerferenceUtils.getInstance().getData("server", "");
        boolean shouldKnow = PerferenceUtils.getInstance().getData("user_should_know", false);

        // Activities held by AppActivityManager are removed before the login screen is started and
        // this one finishes.
        AppActivityManager.getInstance().removeAllActivity();
        PerferenceUtils.getInstance().cleatData();
        gotoActivity(SettingActivity.this, LoginActivity.class);

        finish();
        // The static room-type data in MainActivity is dropped, so none of it is kept from this
        // session.
        MainActivity.roomsTypeModel = null;
        // These two keys are written back after the wipe, so they carry over to the next login.
        PerferenceUtils.getInstance().putData("server", isAutoplus);
        PerferenceUtils.getInstance().putData("user_should_know", shouldKnow);
    }
}
