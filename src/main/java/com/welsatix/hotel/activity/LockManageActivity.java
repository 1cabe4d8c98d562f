/*
 * Shows the smart-lock controls for one room and runs them from the extras of the launching intent
 * ("mac", "roomName", "fkHouseResources", "roomId"), where an empty mac means no lock is bound.
 * Clicks go through onViewClicked: bluetooth open and time sync first check the adapter and then
 * post to the grant-type list URL with openType 3 or 5, unbinding posts to the delete URL, and
 * binding asks for camera permission and then scans a QR code. Server replies come back in
 * returnData, which picks a branch by URL and then by openType. For lock commands it runs the
 * blocking exchange on a single-thread executor and posts the outcome back to the UI thread. The
 * connector field is created lazily, shared by open and sync, and disconnected in onDestroy.
 */
package com.welsatix.hotel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zelkova.lockprotocol.BleLockConnector;
import cn.zelkova.lockprotocol.BriefDate;
import cn.zelkova.lockprotocol.LockCommOpen;
import cn.zelkova.lockprotocol.LockCommOpenResponse;
import cn.zelkova.lockprotocol.LockCommSyncTime;
import cn.zelkova.lockprotocol.LockCommSyncTimeResponse;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.RemotePwdDialog;
import com.welsatix.hotel.model.OpenLockModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.functions.Action1;

/**
 * (门锁管理)
 */
public class LockManageActivity extends BaseActivity {

    /**
     * Both URLs are registered with setUrlArrs in initView and compared with equals in returnData
     * to tell which request a reply answers, so they must stay distinct.
     */
    public static final String user_deleteLockInfo = Constants.BASE_URL + "lockInfo/deleteLockInfo";//解绑门锁
    public static final String user_queryGrantOpenTypeList = Constants.BASE_URL + "grantOpenType/queryGrantOpenTypeList";//门锁授权类型列表

    @BindView(R.id.tv_lock_hard_info)
    TextView tvLockHardInfo;

    /**
     * Created on first use by realBleOpenLock or realSycnLock from the mac of that call, then
     * reused by both; it is only released in onDestroy.
     */
    private BleLockConnector connector;

    /**
     * Ties the QR scan started in getPermission to its result; onActivityResult ignores any result
     * with another request code.
     */
    private int REQUEST_CODE = 100;

    /**
     * Used by syncTime to format the phone clock into sysDate and by realSycnLock to parse the
     * sysDate from the reply, so the server string must follow this exact pattern.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loack_manage);

        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // bind must run before initView, because initView writes to tvLockHardInfo, which
        // ButterKnife fills in here.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("门锁管理");
        // Requests go out through this presenter, and their replies come back through returnData
        // with the URL they were sent to.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_deleteLockInfo, user_queryGrantOpenTypeList);

        ImageView binding_img = findViewById(R.id.binding_img);
        ImageView unbinding_img = findViewById(R.id.unbinding_img);

        // The activity must be started with extras, since the bundle is used without a null check
        // here and in every handler below.
        Bundle data = getIntent().getExtras();
        String mac = data.getString("mac");
        tvLockHardInfo.setText(TextUtils.isEmpty(mac) ? "该房间暂未绑定智能门锁" : "锁mac:" + mac);

        if (TextUtils.isEmpty(mac)) {
            binding_img.setBackgroundResource(R.drawable.icon_bind_selected);
            unbinding_img.setBackgroundResource(R.drawable.icon_bind_default);
        } else {
            binding_img.setBackgroundResource(R.drawable.icon_bind_selected);
            unbinding_img.setBackgroundResource(R.drawable.icon_bind_default);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick({R.id.rl_one_open_lock, R.id.rl_remote_open_lock, R.id.rl_sync_time, R.id.rl_bind_lock, R.id.rl_unbind_lock, R.id.rl_id_authorization})
    public void onViewClicked(View view) {
        // Each case below reads the mac again from the launch extras instead of keeping a copy.
        CommonUtils.isFastClick();

        switch (view.getId()) {
            case R.id.rl_id_authorization: // 身份证授权
                gotoIDAuthorizationActivity();
                break;
            // One-tap open and time sync share checkBindState, which needs a mac and then goes
            // through clickCheckBle with 1 or 3.
            case R.id.rl_one_open_lock: // 一键开门
                checkBindState(1);
                break;
            case R.id.rl_remote_open_lock: // 远程开门
                // Remote open does not call the server here; it hands the launch extras to
                // LockPwdManageActivity.
                gotoLockPwdManageActivity();
                break;
            case R.id.rl_sync_time: //同步门锁时间
                checkBindState(3);
                break;
            case R.id.rl_bind_lock: //绑定门锁
                bindLock();
                break;
            case R.id.rl_unbind_lock: //解绑门锁
                checkUnBindDialog();
                break;
        }
    }

    private void gotoIDAuthorizationActivity() {
        Bundle bundle = getIntent().getExtras();
        String mac = bundle.getString("mac");
        // Unlike bindLock and checkBindState, this check also treats the literal text "null" as
        // unbound.
        if (TextUtils.isEmpty(mac) || "null".equals(mac)) {
            toastShow("该房间暂未绑定智能门锁");
        } else {
            // Forwards every launch extra unchanged to the authorization screen.
            Intents.getIntents().Intent(this, IDAuthorizationActivity.class, getIntent().getExtras());
        }
    }

    private void gotoLockPwdManageActivity() {
        Bundle bundle = getIntent().getExtras();
        String mac = bundle.getString("mac");
        if (TextUtils.isEmpty(mac) || "null".equals(mac)) {
            toastShow("该房间暂未绑定智能门锁");
        } else {
            Intents.getIntents().Intent(this, LockPwdManageActivity.class, bundle);
        }
    }


    //弹出解绑对话框
    private void checkUnBindDialog() {
        // roomName and mac only go into the confirmation title; unBindLock reads the mac again
        // when the user confirms.
        Bundle bundle = getIntent().getExtras();
        String roomName = bundle.getString("roomName");
        String mac = bundle.getString("mac");
        if (TextUtils.isEmpty(mac)) {
            toastShow("该房间暂未绑定智能门锁");
            return;
        }
        CommonDialog commonDialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isDefine) {
                // Only the confirm button leads to the unbind request; cancelling does nothing.
                if (isDefine) {
                    unBindLock();
                }
            }
        });
        commonDialog.show();
        commonDialog.setTitle("确认解绑" + roomName + "房间mac:" + mac + "吗?");
        commonDialog.setDefine("确定");
    }


    @Override
    public void returnData(String url, String json) {
        super.returnData(url, json);
        // The waiting dialog is closed for every reply; the bluetooth branch opens it again so it
        // stays up during the lock exchange.
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(json);
        if (user_deleteLockInfo.equals(url)) {
            cancelWaitingDialog();
            if ("200".equals(info.code)) {
                sendBroadcastD();
                sendBroadcastB();
                // CLEAR_TOP together with SINGLE_TOP returns to an existing GateLockActivity,
                // removing the screens above it and reusing that instance instead of starting a
                // new one.
                startActivity(new Intent(this, GateLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            } else {
                toastShow(info.msg);
            }
        } else if (user_queryGrantOpenTypeList.equals(url)) {
            if ("200".equals(info.code)) {
                // The same JSON is parsed a second time as OpenLockModel; only the first list
                // entry is used, and an empty or null list does nothing.
                OpenLockModel model = GsonUtil.fromJson(json, OpenLockModel.class);
                List<OpenLockModel.ResultListBean> resultListBeans = model.getResultList();
                if (resultListBeans != null && !resultListBeans.isEmpty()) {
                    OpenLockModel.ResultListBean resultListBean = resultListBeans.get(0);
                    int openType = resultListBean.getOpenType();
                    if (openType == 3) {
                        final String mac = resultListBean.getMac();
                        String passwordCmd = resultListBean.getPasswordCmd();
                        if (!TextUtils.isEmpty(passwordCmd)) {
                            // passwordCmd must be at least 48 characters, or substring throws; the
                            // remaining characters are passed on as Base64 text.
                            final String pwd = passwordCmd.substring(48);
                            Log.i("", "");
                            showWaitingDialog();
                            // A fresh single-thread executor per reply keeps the blocking send off
                            // the UI thread; any exception from the exchange becomes the retry
                            // toast on the UI thread.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        realBleOpenLock(mac, pwd);

                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelWaitingDialog();
                                                toastShow("连接超时,请稍后再试");
                                            }
                                        });
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (openType == 1) {
                        // openType 1 needs no bluetooth: the password and its time window are only
                        // shown in a dialog.
                        cancelWaitingDialog();
                        showPwdDialog(resultListBean);
                    } else if (openType == 5) {//同步门锁时间
                        // The time written to the lock is the sysDate at the top level of the
                        // reply, not a field of the list entry.
                        final String sysDate = model.getSysDate();
                        final String mac = resultListBean.getMac();
                        final String passwordCmd = resultListBean.getPasswordCmd();
                        if (!TextUtils.isEmpty(passwordCmd)) {
                            final String pwd = passwordCmd.substring(48);
                            Log.i("", "");
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        realSycnLock(mac, pwd, sysDate);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelWaitingDialog();
                                                toastShow("连接超时,请稍后再试");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                toastShow(info.msg);
            }
        }
    }

    /**
     * Runs on a worker thread and blocks in connector.send until the lock answers. If sysDate does
     * not match the pattern, the exception is only printed and date stays null when it reaches
     * BriefDate.fromNature.
     */
    private void realSycnLock(String mac, String pwd, String sysDate) throws Exception {
        Date date = null;
        try {
            date = simpleDateFormat.parse(sysDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The Base64 text is decoded with DEFAULT flags into the key bytes sent with the sync
        // command.
        byte[] remotePwd = Base64.decode(pwd, Base64.DEFAULT);
        final BriefDate byteDate = BriefDate.fromNature(date);

        if (connector == null)
            connector = createBleConnector(mac);
        LockCommSyncTime lockCommSyncTime = new LockCommSyncTime(byteDate, remotePwd);
        // The cast assumes the connector answers a sync command with a sync response.
        LockCommSyncTimeResponse response = (LockCommSyncTimeResponse) connector.send(lockCommSyncTime);
        cancelWaitingDialog();
        // Result code 0 means success; any other byte is shown raw, so a code of 3 shows "code:3".
        final byte resultCode = response.getResultCode();
        Log.i("", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 0) {
                    longToastShow("同步时间成功");
                } else {
                    longToastShow("code:" + resultCode);
                }
            }
        });


    }


    /**
     * The dialog is filled after show() with the full passwordCmd, not the shortened part used for
     * bluetooth, plus the start and end time.
     */
    private void showPwdDialog(OpenLockModel.ResultListBean resultListBean) {
        RemotePwdDialog remotePwdDialog = new RemotePwdDialog(this);
        remotePwdDialog.show();
        remotePwdDialog.setTextData(resultListBean.getPasswordCmd(), resultListBean.getStartTime(), resultListBean.getEndTime());
    }

    /**
     * Runs on a worker thread; send blocks until the lock replies, and the reply is cast to the
     * open response type.
     */
    private void realBleOpenLock(String mac, String pwd) throws Exception {
        byte[] blepwd = new byte[16];
        // The remote password is decoded from Base64 and passed as the second argument of the open
        // command.
        byte[] pwdNot = Base64.decode(pwd, Base64.DEFAULT);//远程密码

        if (connector == null)
            connector = createBleConnector(mac);
        LockCommOpen openCmd = new LockCommOpen(blepwd, pwdNot);
        LockCommOpenResponse resp = (LockCommOpenResponse) connector.send(openCmd);
        final byte resultCode = resp.getResultCode();
        Log.i("", "");
        // The result goes back to the main thread, because the toast and the waiting dialog must
        // be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelWaitingDialog();
                if (resultCode == 0) {
                    toastShow("蓝牙开锁成功");
                } else {
                    toastShow("code:" + resultCode);
                }

            }
        });
    }

    //绑定门锁
    private void bindLock() {
        // Binding only starts when the room has no mac; the flow then runs camera permission, QR
        // scan, and BindLockQrCodeActivity.
        String mac = getIntent().getExtras().getString("mac");
        if (TextUtils.isEmpty(mac)) {

            getPermission();
        } else {
            toastShow("该房间暂已绑定智能门锁,无需再次绑定");
        }

    }

    //解绑门锁
    private void unBindLock() {
        // The mac is checked again because the dialog's callback can run after the state changed.
        String mac = getIntent().getExtras().getString("mac");
        if (TextUtils.isEmpty(mac)) {
            toastShow("该房间暂未绑定智能门锁");
            return;
        }
        requestUnBindLock(mac);
    }

    //发起请求解绑门锁
    private void requestUnBindLock(String mac) {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when a key is missing, so a room without these extras sends ids
        // of 0.
        int fkHouseResourcesId = bundle.getInt("fkHouseResources");
        int fkRoomId = bundle.getInt("roomId");
        HashMap<String, Object> jObject = new HashMap<>();
        jObject.put("fkHouseResourcesId", fkHouseResourcesId);
        jObject.put("fkRoomId", fkRoomId);
        jObject.put("mac", mac);
        // lockType is always sent as 0 for this request.
        jObject.put("lockType", 0);
        presenter.requestPostJsonObjectData(user_deleteLockInfo, jObject);
    }

    //检查绑定状态
    private void checkBindState(int urlId) {
        // Every action below needs a bound lock, so an empty mac stops here with a toast.
        String mac = getIntent().getExtras().getString("mac");
        if (TextUtils.isEmpty(mac)) {
            toastShow("该房间暂未绑定智能门锁");
            return;
        }
        // Cases 1 and 3 need bluetooth and go through the adapter check first, while case 2
        // queries the server directly.
        switch (urlId) {
            case 1://蓝牙开门
                clickCheckBle(1);
                break;
            case 2://远程开门
                openLockByRemote();
                break;
            case 3:// 同步门锁时间
                clickCheckBle(3);
                break;
            default:
                break;
        }
    }

    private void reqOpenLockByBle() {
        showWaitingDialog();
        // The query asks for page 1 from row 0; returnData uses only the first entry it gets back.
        String mac = getIntent().getExtras().getString("mac");
        HashMap<String, Object> jObject = new HashMap<>();
        // openType 3 selects the bluetooth open branch when the reply reaches returnData.
        jObject.put("openType", 3);
        jObject.put("mac", mac);
        jObject.put("startRow", 0);
        jObject.put("page", 1);
        presenter.requestPostJsonObjectData(user_queryGrantOpenTypeList, jObject);
    }


    //远程开门
    private void openLockByRemote() {
        showWaitingDialog();
        String mac = getIntent().getExtras().getString("mac");
        HashMap<String, Object> jObject = new HashMap<>();
        // openType 1 makes returnData show the password dialog instead of talking to the lock.
        jObject.put("openType", 1);
        jObject.put("mac", mac);
        jObject.put("startRow", 0);
        jObject.put("page", 1);
        presenter.requestPostJsonObjectData(user_queryGrantOpenTypeList, jObject);
    }

    private void syncTime() {
        showWaitingDialog();
        Date curDate = new Date();
        // The phone time goes out as sysDate in the shared pattern, with openType 5 selecting the
        // sync branch of returnData.
        String format = simpleDateFormat.format(curDate);
        String mac = getIntent().getExtras().getString("mac");
        HashMap<String, Object> jObject = new HashMap<>();
        jObject.put("openType", 5);
        jObject.put("mac", mac);
        jObject.put("startRow", 0);
        jObject.put("sysDate", format);
        jObject.put("page", 1);
        presenter.requestPostJsonObjectData(user_queryGrantOpenTypeList, jObject);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked; the resultCode of the scan screen is not used.
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            // result_type: 1 解析成功, 2 解析失败
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Bundle extras = getIntent().getExtras();
                // The scanned text is passed on as mac together with the other launch extras.
                extras.putString("mac", result);
                Intents.getIntents().Intent(this, BindLockQrCodeActivity.class, extras);
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(LockManageActivity.this, "解析二维码失败,请重新再试", Toast.LENGTH_LONG).show();
            }
        }
    }


    //请求相机权限
    public void getPermission() {
        // RxPermissions emits true when the camera permission is granted; only then does the
        // scanner start, using REQUEST_CODE so the result reaches onActivityResult.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            longToastShow("请扫描门锁背面二维码");
                            Intent intent = new Intent(LockManageActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            Toast.makeText(LockManageActivity.this, "请先获取相机权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    public void clickCheckBle(final int urlId) {
        // A null adapter means the device has no bluetooth. A disabled adapter first asks the
        // user, and urlId 1 opens the lock while any other value syncs the time.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {//检查蓝牙是否打开
                if (urlId == 1) {
                    reqOpenLockByBle();
                } else {
                    syncTime();
                }
            } else {//提示是否打开蓝牙
                new AlertDialog.Builder(this)
                        .setTitle("蓝牙功能尚未打开，是否打开蓝牙")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // enable() returns true once switching on has started, and
                                        // the request is then sent at once, without waiting for
                                        // the adapter to report it is on.
                                        if (turnOnBluetooth()) {
                                            if (urlId == 1) {
                                                reqOpenLockByBle();
                                            } else {
                                                syncTime();
                                            }
                                        } else {
                                            toastShow("打开蓝牙失败");
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            }

        } else {
            toastShow("该设备不支持蓝牙或没有蓝牙模块");
        }

    }


    /**
     * Static helper that returns false when the device has no adapter, otherwise the result of
     * enable().
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is only released when the room has a mac and a lock command has already
        // created it.
        String mac = getIntent().getExtras().getString("mac");
        if (!TextUtils.isEmpty(mac)) {
            if (connector != null) {
                connector.disconnect();

            }
        }
    }
}
