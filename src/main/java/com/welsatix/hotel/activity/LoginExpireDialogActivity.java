/*
 * Shows a login-expired notice styled as a dialog that cannot be dismissed by an outside touch or
 * the back key. Its only exit is the rl_login button. That button finishes this screen, closes
 * every activity tracked by AppActivityManager, clears stored preference data and opens
 * LoginActivity.
 */
package com.welsatix.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.utils.PerferenceUtils;

public class LoginExpireDialogActivity extends Activity {


    @BindView(R.id.rl_login)
    RelativeLayout rlLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_expire);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Keeps a touch outside the dialog window from finishing the activity.
        setFinishOnTouchOutside(false);
    }

    @OnClick(R.id.rl_login)
    public void onViewClicked() {
        // finish only schedules the close, so `this` is still a valid context for the Intent built
        // below.
        finish();
        AppActivityManager.getInstance().removeAllActivity();
        // Stored data is cleared before LoginActivity starts, so the login screen does not see the
        // expired session.
        PerferenceUtils.getInstance().cleatData();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回键：系统的back默认作用为结束当前activity
            return true;
        }
        // Keys other than back return false without calling super.
        return false;
    }
}
