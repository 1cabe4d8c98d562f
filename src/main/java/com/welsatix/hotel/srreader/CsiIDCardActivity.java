/*
 * Reads identity cards through a system NFC tag, a POS reader or a Bluetooth reader, and builds
 * the result text in otherInfoStr. onCreate creates all three readers around one shared uiHandler,
 * saves default preferences and arms NFC straight away. A discovered tag comes back as NFC_START,
 * and a Bluetooth address chosen in the device list leads to a background registration that comes
 * back as REGISTER_BLUETOOTH. The readers then report through the same handler with numeric codes,
 * which MyHandler sends to the success or error path. Both paths close the loading dialog and end
 * in completedReadIDCard or failedReadIDCard, which are empty here and can be overridden by
 * subclasses.
 */
package com.welsatix.hotel.srreader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ReaderManagerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;
import sunrise.pos.POSCardReader;

public class CsiIDCardActivity extends BaseActivity {

    private static final String TAG = "SunriseDemo";
    /**
     * Request code checked in onActivityResult; together with result code 100 it reloads the
     * server address and port from preferences.
     */
    private static final int REQUEST_SETUP = 2;
    private static final int READ_ICCID_CONNECT_DEVICE = 3;
    private static final int READ_IDCARD_CONNECT_DEVICE = 4;
    /**
     * Handler code whose obj is a "server-port-status" string built by the decode-server
     * listeners.
     */
    private static final int SERVER_TV = 5555;
    /**
     * Handler code posted by nfcCallBack with the discovered Tag as obj.
     */
    private static final int NFC_START = 52;
    /**
     * Handler code posted after the Bluetooth registration thread has stored its result in
     * isRegisterBT.
     */
    private static final int REGISTER_BLUETOOTH = 50;
    private SRBluetoothCardReader mBlueReaderHelper;
    private Context context;
    protected SRnfcCardReader mNFCReaderHelper;
    private POSCardReader posCardReader;
    /**
     * An empty address or a port of 0 makes initShareReference fall back to automatic server
     * selection.
     */
    private String server_address = "";
    private int server_port = 6000;

    /**
     * Assigned in onCreate before any reader is created, because every reader and callback posts
     * its results through it.
     */
    public static Handler uiHandler;
    private SimpleDateFormat mFormatter;

    private Date startTime;
    private Date stopTime;
    /**
     * Accumulated result text: SERVER_TV replaces it, the read paths append to it, and clearInfo
     * empties it when a tag arrives.
     */
    private String otherInfoStr = "";


    /**
     * Incremented on the registration worker thread, once per Bluetooth read attempt.
     */
    private int iDReadingCount = 0;

    private AlertDialog alertDialog;

    private boolean isNFC = false;

    private ProgressDialog processDia;

    private int iDReadingNum = 1;

    private int readIDSuccessCount = 0;
    private String deviceId = "";
    private String softVersion = "";

    private String Blueaddress = null;
    private String btName = null;
    /**
     * Written by the registration thread and read by the handler only after REGISTER_BLUETOOTH
     * arrives.
     */
    boolean isRegisterBT = false;

    /**
     * Stays null below API 19; readIDCardNFC passes it to whichever NFC reader is active.
     */
    NfcAdapter.ReaderCallback nfcCallBack;




    /**
     * Forwards every discovered NFC tag to the UI handler.
     */
    private void initReaderCallback() {
        // The catch covers devices where the ReaderCallback class cannot be loaded; nfcCallBack is
        // then left null.
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                nfcCallBack = new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        isNFC = true;
                        Message msg = new Message();
                        msg.what = NFC_START;
                        msg.obj = tag;
                        // Reading is not started here; posting the tag moves the work to the
                        // handler's thread.
                        uiHandler.sendMessage(msg);
                    }
                };
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "android version too low, can not use nfc");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before the readers are constructed at the lines below, because each one is
        // given this handler.
        uiHandler = new MyHandler(this);
        if(Build.VERSION.SDK_INT >= 6.0){
            RequestPermissionUtil.request(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS,
            });
        }
        // format the date
        mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());

        alertDialog = new AlertDialog.Builder(this).setTitle("\u63d0\u793a")
                .setMessage(R.string.nfc_connect_tip).create();

        // All three readers share uiHandler, so their result codes (0 for success, negatives for
        // errors) all reach MyHandler.
        mNFCReaderHelper = new SRnfcCardReader(uiHandler, this, "YOUR_SUNRISE_APP_KEY");

        posCardReader = new POSCardReader(uiHandler, this, "YOUR_SUNRISE_APP_KEY");

        mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, this,"YOUR_SUNRISE_APP_KEY");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // processDia must exist before any read starts, because showLoadingDialog and
        // cancelLoadingDialog use it without a null check.
        initViews();

        deviceId = mBlueReaderHelper.getDeviceId();
        softVersion = mBlueReaderHelper.getSoftVersion();

        // Must run before readIDCardNFC at the end of onCreate, which hands the callback to the
        // reader.
        initReaderCallback();


        // Reports the decode server in use to the UI handler.
        mBlueReaderHelper.setDecodeServerListener(new IDecodeIDServerListener() {

            @Override
            public void getThisServer(String server, int port, int status) {
                uiHandler.obtainMessage(SERVER_TV, server + "-" + port + "-" + status).sendToTarget();
            }

            // This two-argument callback is left empty for the Bluetooth reader; only the status
            // variant is reported.
            @Override
            public void getThisServer(String server, int port) {

            }
        });


        mNFCReaderHelper.setDecodeServerListener(new IDecodeIDServerListener() {

            @Override
            public void getThisServer(String server, int port) {
                Log.i("csi", server + port);
            }

            @Override
            public void getThisServer(String server, int port, int status) {
                uiHandler.obtainMessage(SERVER_TV, server + "-" + port + "-" + status).sendToTarget();
            }
        });

        // Resets the reader settings on each launch: OTG off, repeat off, and a repeat count of
        // "1".
        ShareReferenceSaver.saveBool(getApplicationContext(), "otg_set", false);
        ShareReferenceSaver.saveBool(getApplicationContext(), "repeat_set", false);
        String sn_num = "1";
        ShareReferenceSaver.saveData(getApplicationContext(), "repeat_num", sn_num);


        readIDCardNFC();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: " + "requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_SETUP:
                if (resultCode == 100) {
                    server_address = ShareReferenceSaver.getData(getApplicationContext(), "server_address");
                    // Expects the port to have been saved as a decimal string; the empty default
                    // that getData returns for a missing key does not parse.
                    server_port = Integer.valueOf(ShareReferenceSaver.getData(getApplicationContext(), "server_port"));
                    Log.e(TAG, "onActivityResult: " + server_address);
                    Log.e(TAG, "onActivityResult: " + server_port);
                    initShareReference();
                }
                break;
            case READ_IDCARD_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    Blueaddress = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    btName = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_NAME);

                    // only read when the selected address is a valid MAC address
                    boolean bool = Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])");
                    // For example, "01:23:45:67:89:AB" and "01:23:45:67:89:ab" pass, while
                    // "0123456789AB" fails and nothing is read.
                    if (bool) {
                        readIDCardBlueTooth();
                    }
                }
                break;


        }
    }

    /**
     * With no address or a zero port, only the Bluetooth reader is switched to automatic servers;
     * otherwise both the NFC and Bluetooth readers get the fixed server.
     */
    protected void initShareReference() {
        if (server_address.equals("")||server_port==0) {
            mBlueReaderHelper.enableAutoServer(true);
            mBlueReaderHelper.isAutoDServer(true);
        } else {
            mNFCReaderHelper.setTheServer(server_address, server_port);
            mBlueReaderHelper.enableAutoServer(false);
            mBlueReaderHelper.isAutoDServer(false);
            mBlueReaderHelper.setTheServer(server_address, server_port);
        }
    }

    /**
     * The dialog cannot be dismissed by the user; only cancelLoadingDialog closes it.
     */
    private void initViews() {
        processDia = new ProgressDialog(context);
        processDia.setCanceledOnTouchOutside(false);
        processDia.setCancelable(false);
        processDia.setIndeterminate(true);
        processDia.setMessage(getResources().getString(R.string.read_loading));
    }

    protected void readIDCardBlueTooth() {
        isNFC = false;
        // The timer starts before the checks, so stopTime in the early-exit branches has a start
        // time to measure from.
        startTime();

        if(Blueaddress == null){
            stopTime();
            Toast.makeText(this, R.string.bt_connect_tip, Toast.LENGTH_LONG).show();
            return;
        }

        if (Blueaddress.length() <= 0) {
            stopTime();
            Toast.makeText(this, R.string.bt_connect_tip, Toast.LENGTH_LONG).show();
        } else {
            // registerBlueCard runs off the UI thread; its result goes through isRegisterBT and is
            // then signalled with REGISTER_BLUETOOTH, and the actual read happens in the handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    iDReadingCount++;
                    isRegisterBT = mBlueReaderHelper.registerBlueCard(Blueaddress);
                    uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
                }
            }).start();
        }
    }

    /**
     * Uses the POS reader when it reports itself enabled, otherwise system NFC; both receive the
     * same callback.
     */
    protected void readIDCardNFC() {

        if(posCardReader.isEnable) {
            posCardReader.openReader(nfcCallBack);
        }else {
            mNFCReaderHelper.EnableSystemNFCMessage(nfcCallBack);
        }
        isNFC = true;
    }

    @Override
    protected void onStop() {
        ReaderManagerService.stopServer();
        super.onStop();
    }



    /**
     * Adds type-specific lines: idType "I" adds nationality and English name, "J" adds the two
     * pass numbers, and any other type adds dn. After the third success, the text ends with the
     * title_times label followed by 3. A null card replaces the whole text and never reaches
     * completedReadIDCard.
     */
    private void readCardSuccess(IdentityCardZ identityCardZ) {

        if (identityCardZ != null) {
            if (identityCardZ.idType != null && identityCardZ.idType.equals("I")) {
                otherInfoStr += "\n" + context.getResources().getString(R.string.nationality) + ":" + identityCardZ.nationality +
                        "\n" + context.getResources().getString(R.string.ename) + ":" + identityCardZ.englishName;

            } else if (identityCardZ.idType != null && identityCardZ.idType.equals("J")) {
                otherInfoStr += "\n" + context.getResources().getString(R.string.signnum) + ":" + identityCardZ.PassNu +
                        "\n" + context.getResources().getString(R.string.acessnum) + ":" +identityCardZ.PassCardNo;
            } else {
                otherInfoStr += "\n" + context.getResources().getString(R.string.dn) + ":" + identityCardZ.dn;
            }
            Log.e(TAG, "\u8bfb\u5361\u6210\u529f!");
            readIDSuccessCount++;

            otherInfoStr += "\n" + context.getResources().getString(R.string.title_times) + readIDSuccessCount;
            completedReadIDCard(identityCardZ);
        } else {
            otherInfoStr = "\u6570\u636e\u4e3a\u7a7a,\u65e0\u6cd5\u663e\u793a";
            Log.e(TAG, "\u6570\u636e\u4e3a\u7a7a,\u65e0\u6cd5\u663e\u793a");
        }

    }

    private void clearInfo() {
        otherInfoStr = "";
    }

    private void clearIDInfo() {
        otherInfoStr = "";
    }


    /**
     * The formatted string is not kept; only the Date is used by stopTime.
     */
    private void startTime() {
        startTime = new Date();
        mFormatter.format(startTime);
    }

    private void stopTime() {
        // If no start time was recorded, the subtraction throws and the exception is caught and
        // printed here.
        try {
            stopTime = new Date();
            mFormatter.format(stopTime);
            long timeLong = stopTime.getTime() - startTime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Stops system NFC reporting and closes the dialog before building the result, so a second tag
     * cannot start a read while this one is being handled.
     */
    private void handleReturnSuccessMsg(Message msg) {
        mNFCReaderHelper.DisableSystemNFCMessage();
        cancelLoadingDialog();
        stopTime();
        readCardSuccess((IdentityCardZ) msg.obj);
        Log.i(TAG, "READ_CARD_SUCCESS:" + (msg.obj != null ? ((IdentityCardZ) msg.obj).name : null));
        Log.i(TAG, "\u8bfb\u53d6" + iDReadingCount + "\u6b21" + "  \u6210\u529f" + readIDSuccessCount + "\u6b21");
    }

    /**
     * The error text takes the string obj if there is one, otherwise the code. For example, what
     * -3 with no string obj gives the prefix, "-3", and then otherInfoStr with the success count.
     */
    private void handleReturnErrorMsg(Message msg) {
        mNFCReaderHelper.DisableSystemNFCMessage();
        cancelLoadingDialog();
        stopTime();
        otherInfoStr += "\n" + context.getResources().getString(R.string.title_times) + readIDSuccessCount;
        failedReadIDCard("\u9519\u8bef\u7f16\u7801: " + (msg.obj instanceof String ? msg.obj : msg.what) + otherInfoStr);
    }




    private void showLoadingDialog() {
        if (!processDia.isShowing()) {
            processDia.show();
        }
    }

    private void cancelLoadingDialog() {
        if (processDia.isShowing()) {
            processDia.cancel();
        }
    }


    protected void completedReadIDCard(IdentityCardZ identityCardZ) {

    }

    protected void failedReadIDCard(String msgString) {

    }




    /**
     * Routes every reader and UI message; it runs on the thread that created it in onCreate.
     */
    class MyHandler extends Handler {

        private CsiIDCardActivity activity = null;

        MyHandler(CsiIDCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 6 is turned into a fresh Message with a fixed string obj, so the error text
                // shows that string instead of a number.
                case 6:
                    Message msg_01 = new Message();
                    msg_01.obj = "\u8bbe\u5907\u672a\u6388\u6743";
                    handleReturnErrorMsg(msg_01);
                    break;
                case NFC_START:
                    if (alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                    Log.e("MainActivity", "NFC \u8fd4\u56de\u8c03\u7528");
                    clearInfo();
                    startTime();
                    showLoadingDialog();
                    // In the POS branch, reading starts without checking the tag; the system NFC
                    // branch first checks the tag with isNFC.
                    if(posCardReader.isEnable) {
                        posCardReader.readCardWithIntent();
                    } else {
                        if (mNFCReaderHelper.isNFC((Tag) msg.obj)) {
                            mNFCReaderHelper.readIDCard();
                        } else {
                            cancelLoadingDialog();
                            stopTime();
                            Log.e("MainActivity", "\u8fd4\u56de\u7684Tag\u4e0d\u53ef\u7528");
                        }
                    }
                    break;
                case REGISTER_BLUETOOTH:
                    if (isRegisterBT) {
                        showLoadingDialog();
                        mBlueReaderHelper.readCard();
                    } else {
                        stopTime();
                        Toast.makeText(context, R.string.bt_connect_tip, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Replaces rather than appends, so any earlier text is dropped; later success or
                // error lines append after the server label.
                case SERVER_TV:
                    otherInfoStr = context.getResources().getString(R.string.title_server) + msg.obj.toString();
                    break;

                // 0 means the card was read; -1 to -12 are read errors
                case 0:

                    handleReturnSuccessMsg(msg);


                    break;

                case 7: // the decode server refuses the app key: "NFC手机应用未授权"
                case -1:
                case -2:
                case -3:
                case -4:
                case -5:
                case -6:
                case -7:
                case -8:
                case -9:
                case -10:
                case -11:
                case -12:

                    handleReturnErrorMsg(msg);

                    break;
                // Clears the result text without closing the dialog or stopping the timer.
                case 1:

                    clearIDInfo();

                    break;
                case 20000002:
                    Log.e("MainActivity", msg.obj.toString());
                    break;

            }
        }
    }
}
