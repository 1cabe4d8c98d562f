/*
 * Runs a pay-for-verification screen: on start it posts the person's name, ID number and, on the
 * three-element path, a Base64 head photo to a verification endpoint, and the reply supplies the
 * order number and price shown on screen. A Timer ticks once a second into a main-thread Handler
 * that counts down from 30 minutes. Paying posts verifyOrder, and the stored flag decides how the
 * reply is used: Alipay through PayTask on a worker thread, or WeChat through IWXAPI with its
 * answer arriving as an EventBus PayResp. Either success queries the verify info, then opens
 * CheckResultActivity with the result and closes this screen.
 */
package com.welsatix.hotel.pcheck.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.PayResult;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.WechatModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.model.PayOrderModel;
import com.welsatix.hotel.pcheck.model.ThreeElementModel;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.yun.idcard.StorageUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 支付订单
 */
public class PayOrderActivity extends BaseActivity {
    /**
     * Compared with the "jump" extra: 0 takes the three-element path (photo plus threeItems
     * endpoint), and any other value posts to the blackList endpoint.
     */
    private int JUMP_THREE_ELEMENTS = 0;
    private int JUMP_SOCIAL_MALAISE = 1;

    private String tag = PayOrderActivity.class.getSimpleName();

    private IWXAPI api;

    /**
     * 1 means Alipay and 2 means WeChat; requestCharge sets it before posting verifyOrder, and
     * returnData reads it to pick how the payment is launched.
     */
    private int flag = 1;

    public static final String user_queryProductInfoList = Constants.BASE_URL + "productInfo/queryProductInfoList";

    public static final String user_verifyOrder = Constants.BASE_URL + "orderInfo/verifyOrder";

    // 三要素
    public  static final String user_threeItems = Constants.BASE_URL + "verify/threeItems";
    // 黑名单
    public  static final String user_blackList = Constants.BASE_URL + "verify/blackList";

    /**
     * Registered through setUrlArrs in initView and posted by notifyServerSuccess once a payment
     * succeeds; its reply leads to the result screen.
     */
    public static final String user_queryVerifyInfo = Constants.BASE_URL + "verify/queryVerifyInfo";

    /**
     * Stays null until a threeItems or blackList reply succeeds; requestCharge does nothing while
     * it is null, and notifyServerSuccess reads its verifyInfoId.
     */
    PayOrderModel.DataBean resBean;
    /**
     * Set only on the three-element path when the cached photo exists, then forwarded as the
     * "header" extra to the result screen.
     */
    private String bs64;

    /**
     * The message code mHandler uses to recognise an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @BindView(R.id.tv_shenyu_time)
    TextView tvShenyuTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_commit_pay)
    TextView tvCommitPay;
    @BindView(R.id.cb_ali)
    CheckBox cbAli;
    @BindView(R.id.cb_wechat)
    CheckBox cbWechat;

    @BindView(R.id.tv_money)
    TextView tvMoney;

    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;

    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // Creates the WeChat handle that the WeChat branch of returnData uses to send the PayReq.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        ButterKnife.bind(this);
        // Registration lets onPayResp receive WeChat answers; onDestroy unregisters.
        EventBus.getDefault().register(this);

        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        initView();
        // initView must run first because it creates the presenter that gainData posts through.
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("支付订单");

        // Replies to requests sent through this presenter come back to returnData, keyed by URL.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryVerifyInfo);

        initTime();

    }

    private void initTime() {

        // With the starting values 30 and 0 the else branch runs, and the int concatenation gives
        // "30:0" until the first tick.
        if (minute == 0 && second == 30) {
            tvTime.setText(minute + ":" + second);
            tvTime.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvTime.setText(minute + ":" + second);
        }

        // The TimerTask runs on the timer thread, so it touches no views and only posts what=0
        // messages to the main-thread handler, which updates the clock.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;

                handler.sendMessage(message);
            }
        };

        timer = new Timer();
        // Zero delay and a 1000 ms period, so the first tick comes at once and turns 30:0 into
        // 29:59.
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    public void initData() {
        super.initData();

        // The dialog is closed at the start of returnData when any reply arrives.
        this.showWaitingDialog();

        gainData();
    }

    private void gainData() {

        Map<String, Object> params = new HashMap<>();

        Bundle bd = getIntent().getExtras();

        // Bundle.getInt returns 0 when "jump" is absent, which selects the three-element path.
        int type = bd.getInt("jump");

        if (this.JUMP_THREE_ELEMENTS == type) {

            // The file name is appended to the cache path exactly as returned, with no separator
            // added here.
            File file = new File(StorageUtils.getCacheFile(this) + "photo_head.jpg");
            if (file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
                Log.i(tag,"");
                // When the photo file is missing, the request is sent without imageValue.
                bs64 = Base64Util.bitmapToBase64(bitmap);
                params.put("imageValue", bs64);
            }

        }


        params.put("certifyType","1");
        params.put("name",bd.getString("name"));
        params.put("cardNo",bd.getString("id"));

        // The same jump test chooses the endpoint, and returnData matches on this URL to store the
        // order.
        presenter.requestPostJsonObjData(JUMP_THREE_ELEMENTS == type
                ? user_threeItems
                : user_blackList, params);
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * The countdown state is changed only by the handler on the main thread; onDestroy sets both
     * to -1.
     */
    private int minute = 30;
    private int second = 00;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //倒计时结束
            if (minute == 0) {

                if (second == 0) {

                    tvTime.setText("00:00");

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }

                } else {

                    second--;
                    if (second >= 10) {
                        tvTime.setText("0" + minute + ":" + second);
                    } else {
                        tvTime.setText("0" + minute + ":0" + second);
                    }
                }

            } else {
                //处理分钟
                if (second == 0) {

                    // Borrows a minute when the seconds run out, so 5:00 becomes 4:59.
                    second = 59;
                    minute--;

                    if (minute >= 10) {
                        tvTime.setText(minute + ":" + second);
                    } else {
                        tvTime.setText("0" + minute + ":" + second);
                    }

                } else {
                    second--;
                    if (second >= 10) {

                        if (minute >= 10) {
                            tvTime.setText(minute + ":" + second);
                        } else {
                            tvTime.setText("0" + minute + ":" + second);
                        }

                    } else {
                        if (minute >= 10) {
                            tvTime.setText(minute + ":0" + second);
                        } else {
                            tvTime.setText("0" + minute + ":0" + second);
                        }
                    }
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Cancelling the timer stops new ticks from reaching the handler after the views are gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }

        this.minute = -1;
        this.second = -1;
    }

    private void requestCharge() {


        Map<String, Object> params = new HashMap<>();

        Bundle bd = getIntent().getExtras();

        int type = bd.getInt("jump");

        if (this.JUMP_THREE_ELEMENTS == type) {

            File file = new File(StorageUtils.getCacheFile(this) + "photo_head.jpg");
            if (file.isFile()) {
                BitmapFactory.decodeFile(file.toString());
                Log.i(tag,"");
            }

        }

        // The WeChat box alone decides the method: checked sends paymentType 0 and sets flag 2;
        // otherwise paymentType 1 with flag 1, so Alipay is used even when neither box is checked.
        boolean cb = cbWechat.isChecked();

        // A tap before the order reply arrives is ignored without any message.
        if (resBean == null) {
            return;
        }
        params.put("transType",0);
        params.put("orderNo",resBean.getOrderNo());
        if (cb) {
            params.put("paymentType",0);
            flag = 2;
        } else {
            params.put("paymentType",1);
            flag = 1;
        }

        // The same "ali_pay" argument is passed for both methods; flag is what tells the reply
        // branches apart.
        presenter.requestPostJsonObjData(user_verifyOrder,params,"ali_pay");

    }

    @OnClick({R.id.tv_commit_pay, R.id.cb_ali, R.id.cb_wechat})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_commit_pay:

                requestCharge();

                break;
            case R.id.cb_ali:

                // Both boxes share one handler; checkPay keeps them mutually exclusive.
                checkPay(0);

                break;
            case R.id.cb_wechat:

                checkPay(1);

                break;
        }
    }

    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);

        cancelWaitingDialog();

        Log.i("","");

        ResultInfo info = ResultInfo.parse(result);

        // Replies are routed by request URL, and for verifyOrder also by flag, which holds the
        // method chosen at the last tap.
        if (user_verifyOrder.equals(url) && flag == 1) {
            if ("200".equals(info.code)) {
                // PayTask.payV2 blocks while the Alipay screen is up, so it runs on its own
                // executor thread and hands its result map to mHandler for the main thread.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                        PayTask aliPay = new PayTask(PayOrderActivity.this);
                        Map<String, String> map = aliPay.payV2(info.result, true);

                        // 构造Message对象
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = map;
                        mHandler.sendMessage(msg);

                    }
                });
            } else {
                toastShow(info.msg);
            }
        } else if (user_verifyOrder.equals(url) && flag == 2) {
            if ("200".equals(info.code)) {
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                        PayReq request = new PayReq();

                        // The same response is parsed again as WechatModel to copy the signed
                        // prepay fields into the PayReq.
                        WechatModel m = GsonUtil.fromJson(result, WechatModel.class);
                        WechatModel.ResultBean res = m.getResult();
                        request.appId              = res.getAppId();
                        request.partnerId          = res.getPartnerId();
                        request.prepayId           = res.getPrepayId();
                        request.nonceStr           = res.getNonceStr();
                        request.timeStamp          = res.getTimeStamp();
                        request.packageValue       = res.getPackageValue();
                        request.sign               = res.getSign();
                        api.sendReq(request);

                    }
                });
            } else {
                showToastFailure(info.msg);
            }
        } else if (user_threeItems.equals(url) || user_blackList.equals(url)) {

            if ("200".equals(info.code)) {

                // Keeping the order here is what lets requestCharge and notifyServerSuccess run
                // later.
                resBean = GsonUtil.fromJson(result, PayOrderModel.class).getData();

                layoutUI(resBean);

            } else {
                showToastFailure(info.msg);
            }

        } else if (user_queryVerifyInfo.equals(url)) {

            if ("200".equals(info.code)) {

                if ("200".equals(info.code)) {

                    showToastSuccess("支付成功");

                    // Only the first entry of resultList is used; its code and message become a
                    // small JSON string passed as "result".
                    ThreeElementModel m = GsonUtil.fromJson(result, ThreeElementModel.class);

                    List<ThreeElementModel.ResultListBean> resListData = m.getResultList();

                    Map<String,String> r = new HashMap<>();
                    r.put("code","" + resListData.get(0).getResultCode());
                    r.put("msg",resListData.get(0).getResultMsg().toString());

                    JSONObject ret = new JSONObject(r);
                    String a = ret.toString();

                    // The original extras are reused with result and header added, and finish
                    // removes this screen from the back stack.
                    Bundle bd = getIntent().getExtras();
                    bd.putInt("jump",bd.getInt("jump"));
                    bd.putString("result",a);
                    bd.putString("header",this.bs64);
                    Intents.getIntents().Intent(this, CheckResultActivity.class, bd);
                    finish();

                } else {
                    showToastFailure(info.msg);
                }
            } else {
                showToastFailure(info.msg);
            }

        }
    }

    /**
     * The price is prefixed with a yuan sign, so a price of 9.9 shows as "¥9.9".
     */
    private void layoutUI(PayOrderModel.DataBean data) {

        tvMoney.setText("¥" + data.getPrice());
        tvOrderNum.setText(data.getOrderNo());

    }

    /**
     * Sets the other box to the opposite of the one just toggled: checking Alipay unchecks WeChat,
     * and unchecking Alipay checks WeChat, so exactly one box stays checked.
     */
    private void checkPay(int type) {
        if (type == 0) {
            cbWechat.setChecked(!cbAli.isChecked());
        } else {
            cbAli.setChecked(!cbWechat.isChecked());
        }
    }

    private void notifyServerSuccess() {
        Map<String, Object> p = new HashMap<>();

        // The verify id is sent as a string under "id", and the reply is handled in the
        // queryVerifyInfo branch of returnData.
        p.put("id",""+ resBean.getVerifyInfoId());

        presenter.requestPostJsonData(user_queryVerifyInfo,p);
    }

    // 微信支付的应答（WXPayEntryActivity 转来），与支付宝 "9000" 同样处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResp(PayResp resp) {
        // ERR_OK is success; every other code, including a user cancel, shows the failure toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            notifyServerSuccess();
        } else {
            showToastFailure("支付失败");
        }
    }

    /**
     * Receives the Alipay result map from the worker thread so that success handling and toasts
     * run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        notifyServerSuccess();

                    } else {

                        showToastFailure("支付失败");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

}
