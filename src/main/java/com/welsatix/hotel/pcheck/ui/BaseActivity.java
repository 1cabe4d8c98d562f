/*
 * Shared base for the app's screens. It wraps each screen's layout in a common frame with a title
 * bar, back button and loading/error panels, and takes a Volley request queue from the App object.
 * It also offers toasts, a waiting dialog, navigation, broadcasts, permission checks and BLE lock
 * connectors. Subclasses call setContentView, then fill in initView and initData, and override the
 * empty IBaseView callbacks returnData and onError to receive network replies. On destroy it
 * cancels requests for the URLs given to setUrlArrs, stops the dot animation and removes the
 * activity from the activity manager.
 */
package com.welsatix.hotel.pcheck.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.zelkova.lockprotocol.BleLockConnector;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.application.AppActivityManager;
import com.welsatix.hotel.mvp.interfaces.IBaseView;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.ProgressHUD;
import com.welsatix.hotel.widget.toast.MMToast;

public class BaseActivity extends AppCompatActivity implements IBaseView {
    protected TextView tv_common_title;
    protected TextView tv_common_right;
    protected FrameLayout fl_parent_content;
    protected FrameLayout fl_common_head;
    protected RelativeLayout rl_common_title;
    protected App application;
    protected View stateBar;
    public BasePresenter presenter;
    private String[] urlArrs = null;
    private RelativeLayout rl_loading;
    private TextView dotView;
    private RelativeLayout rl_loading_error;
    private TextView tv_retry;
    private BaseActivity activity;
    public ProgressHUD dialog;
    private MMToast mmToast;
    /**
     * Static flag shared by all activities. createBleConnector reads it to choose between the
     * application context and this activity.
     */
    public static boolean UseAppContext = true;

    public RequestQueue requestQueue;
    ValueAnimator valueAnimator;
    /**
     * Frames of the loading text animation, chosen by the animator's value modulo the array
     * length.
     */
    private String[] dotText = {" . ", " . . ", " . . ."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Runs in onCreate before subclasses call setContentView, so requestQueue is ready when
        // their initView builds presenters.
        initBaseData();
    }

    /**
     * Called by the retry button. It does nothing unless a subclass overrides it.
     */
    protected void requestNetworkData() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout does not become the root. The base layout is set first and the
        // given layout is inflated into fl_parent_content, so the title bar and loading panels
        // wrap every screen.
        super.setContentView(R.layout.activity_base_layout);
        AppActivityManager.getInstance().addActivity(this);
        fl_common_head = findViewById(R.id.fl_common_head);
        rl_common_title = findViewById(R.id.rl_common_title);
        fl_parent_content = findViewById(R.id.fl_parent_content);
        // Inflated with a null parent, so the container does not supply layout params for the
        // inflated root.
        fl_parent_content.addView(getLayoutInflater().inflate(layoutResID, null));
        findViewById(R.id.ll_common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_common_title = findViewById(R.id.tv_common_title);
        tv_common_right = findViewById(R.id.tv_common_right);
        stateBar = findViewById(R.id.view);
        rl_loading = findViewById(R.id.rl_loading);
        dotView = rl_loading.findViewById(R.id.tv_loading);
        rl_loading_error = findViewById(R.id.rl_loading_error);
        tv_retry = rl_loading_error.findViewById(R.id.tv_retry);
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNetworkData();
            }
        });
        // Starts the dot animation on every setContentView call, even while the loading panel is
        // hidden.
        initLoadAnimation();
    }


    private void initLoadAnimation() {
        // The animator is created only once; later calls only restart it.
        if (valueAnimator == null) {
            // Counts 0 to 3 over one second and repeats forever. pos % 3 maps 3 back to frame 0,
            // so 0,1,2,3 show one, two, three, then one dot.
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int pos = (int) animation.getAnimatedValue();
                    dotView.setText(dotText[pos % dotText.length]);
                }
            });
        }
        valueAnimator.start();
    }

    /**
     * loading, loadingFailed and loadingSuccess all do nothing until setContentView has found the
     * two panels.
     */
    protected void loading() {
        if (rl_loading == null || rl_loading_error == null) {
            return;
        }
        rl_loading_error.setVisibility(View.GONE);
        rl_loading.setVisibility(View.VISIBLE);
    }

    protected void loadingFailed() {
        if (rl_loading == null || rl_loading_error == null) {
            return;
        }
        rl_loading.setVisibility(View.GONE);
        rl_loading_error.setVisibility(View.VISIBLE);
    }

    protected void loadingSuccess() {
        if (rl_loading == null || rl_loading_error == null) {
            return;
        }
        rl_loading.setVisibility(View.GONE);
        rl_loading_error.setVisibility(View.GONE);
    }

    private void initBaseData() {
        application = (App) getApplication();
        requestQueue = application.getRequestQueue();
    }

    public void initView() {

    }

    public void initData() {

    }

    /**
     * Null or empty input keeps the previous array, so an empty call cannot clear the URLs that
     * onDestroy cancels.
     */
    public void setUrlArrs(String... urlArrs) {
        if (urlArrs != null && urlArrs.length > 0) {
            this.urlArrs = urlArrs;
        }
    }

    /**
     * Asks the presenter to cancel the request for each URL, then sets a different layout through
     * this class's setContentView.
     */
    private void recycle(BasePresenter presenter, String... urlArrs) {
        if (presenter != null && urlArrs != null) {
            for (String url : urlArrs) {
                presenter.cancelRequest(url);
            }
        }
        setContentView(R.layout.activity_recycle_view);
    }

    @Override
    public void returnData(String requestUrl, String response) {

    }

    @Override
    public void onError(String requestUrl, VolleyError error) {

    }

    /**
     * Null or empty text falls back to the handle_fail string, so the toast always has a message.
     */
    public void toastShow(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getApplicationContext(), getString(R.string.handle_fail), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void toastShowSuccess(String text) {
        if (TextUtils.isEmpty(text)) {
            showToastSuccess(getString(R.string.handle_fail));
        } else {
            showToastSuccess(text);
        }
    }

    public void toastShowFailed(String text) {
        if (TextUtils.isEmpty(text)) {
            showToastFailure(getString(R.string.handle_fail));
        } else {
            showToastFailure(text);
        }
    }

    /**
     * 显示失败提示(来自String)
     */
    public void longToastShow(String text) {
        if (TextUtils.isEmpty(text)) {
            showToastFailure(getString(R.string.handle_fail));
        } else {
            showToastFailure(text);
        }
    }

    /**
     * 页面跳转
     */
    public void gotoActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

    /**
     * Reuses the existing dialog if there is one. cancelWaitingDialog sets the field to null, so
     * the next call builds a new dialog.
     */
    public void showWaitingDialog() {
        if (dialog == null) {
            dialog = ProgressHUD.show(this, "数据加载中..", true, null);
        } else {
            dialog.show();
        }
    }

    public void cancelWaitingDialog() {
        // Only a dialog that is showing gets dismissed and cleared; a hidden one stays for reuse.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycle(presenter, urlArrs);
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
        // Runs after recycle because recycle calls setContentView, which adds this activity to the
        // manager again.
        AppActivityManager.getInstance().removeActivity(this);
    }


    protected void sendBroadcastA() {
        Intent intent = new Intent("broadcast_gain_room_resources");
        sendBroadcast(intent);
    }


    protected void sendBroadcastB() {
        Intent intent = new Intent("broadcast_check_in_success");
        sendBroadcast(intent);
    }


    public void sendBroadcastC() {
        Intent intent = new Intent("broadcast_switch_resources_success");
        sendBroadcast(intent);
    }


    protected void sendBroadcastD() {
        Intent intent = new Intent("broadcast_bind_lock_success");
        sendBroadcast(intent);
    }


    protected void sendBroadcastE() {
        Intent intent = new Intent("broadcast_update_resources_success");
        sendBroadcast(intent);
    }

    public void sendBroadcastG() {
        Intent intent = new Intent("broadcast_recharge_success");
        sendBroadcast(intent);
    }

    protected BleLockConnector createBleConnector(String macAddress) {
        // The context passed to the connector follows the static UseAppContext flag, and the log
        // line records which one was used.
        Log.i(getClass().getSimpleName(), "BleConnCtx类型：" + (UseAppContext ? "App" : "activity"));
        if (UseAppContext) {
            return BleLockConnector.create(getApplicationContext(), macAddress);
        } else {
            return BleLockConnector.create(this, macAddress);
        }
    }

    public void replaceFragment(int frameLayoutId, Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(frameLayoutId, fragment);
        // commit schedules the replacement rather than running it at once.
        beginTransaction.commit();
    }


    /**
     * Opens the login screen, then clears stored preferences. The current screen is not finished
     * here.
     */
    public void gotoLoginActivity(Context context) {
        gotoActivity(context, LoginActivity.class);
        PerferenceUtils.getInstance().cleatData();
    }

    public void showToastSuccess(String contentTxt) {
        // Any toast still showing is cancelled, so the new message replaces it instead of waiting
        // behind it. A fresh MMToast is built each time because the message and style are set
        // through the builder.
        if (mmToast == null) {
            mmToast = new MMToast.Builder(this).setMessage(contentTxt).setSuccess(true).create();
        } else {
            mmToast.cancel();
            mmToast = new MMToast.Builder(this).setMessage(contentTxt).setSuccess(true).create();
        }

        mmToast.show();
    }

    public void showToastFailure(String contentTxt) {
        if (mmToast == null) {
            mmToast = new MMToast.Builder(this).setMessage(contentTxt).setSuccess(false).create();
        } else {
            mmToast.cancel();
            mmToast = new MMToast.Builder(this).setMessage(contentTxt).setSuccess(false).create();
        }
        mmToast.show();
    }

    private boolean mImmerse = true;
    private boolean mAllowFullScreen = true;


    /**
     * 指定的Permission是否已被授权
     *
     * @return true or false
     */
    public boolean hasPermission(String... permissions) {
        // Stops at the first permission that is not granted. With no permissions passed it returns
        // true.
        boolean hasAllGranted = true;
        for (String permission : permissions) {
            //检查permission是否授权
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = false;
                break;
            }
        }
        return hasAllGranted;
    }

    /**
     * 请求Permission授权
     *
     * @param requestCode 回调代码
     * @param permissions 需要授权的权限列表
     */
    public void requestPermission(int requestCode, String... permissions) {
        // The outcome arrives in onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
}
