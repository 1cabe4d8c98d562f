/*
 * Shows balance top-up products, lets the user pick one and pay through the Alipay SDK, then
 * confirms the order with the server. onCreate sets up the WeChat API and views, and initData asks
 * for the product list. returnData handles every server reply by matching the URL it came from.
 * Tapping recharge posts an order, and the order reply starts payV2 on a background thread. Its
 * result returns to mHandler on the main thread, and a success status calls notifyServerSuccess,
 * whose reply posts UpdateUserInfo and closes the screen.
 */
package com.welsatix.hotel.pcheck.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.PayResult;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.WechatModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.adapter.CheckProductAdapter;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.pcheck.model.PayInfoModel;
import com.welsatix.hotel.pcheck.model.PriceModel;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.UserUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 余额充值
 */
public class BalanceRechargeActivity extends BaseActivity implements CheckProductAdapter.OnItemClickLitener {
    /**
     * These URLs also act as keys: returnData compares the request URL against them to decide
     * which reply it is handling, and setUrlArrs registers them.
     */
    public static final String user_queryProductInfoList = Constants.BASE_URL + "productInfo/queryProductInfoList";
    public static final String user_saveOrderInfo = Constants.BASE_URL + "orderInfo/saveOrderInfo";
    public static final String user_confirmOrder = Constants.BASE_URL + "orderInfo/confirmOrder";

    @BindView(R.id.cb_ali)
    CheckBox cbAli;
    @BindView(R.id.cb_wechat)
    CheckBox cbWechat;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;

    private RecyclerView rlv_check_product;
    public LinearLayoutManager linearLayoutManager = null;
    /**
     * Replaced by the server's list in returnData. Indexes into it come from the adapter's
     * selection, so it must hold the same items the adapter shows.
     */
    private List<PriceModel.ResultListBean> list = new ArrayList<>();
    private CheckProductAdapter checkProductAdapter;
    private BasePresenter presenter;
    /**
     * Value of Message.what that marks an Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Order number from the saveOrderInfo reply. It must be set before the payment result arrives,
     * because notifyServerSuccess sends it back to confirm the payment.
     */
    private String orderNum;
    private IWXAPI api;
    /**
     * Payment method of the last order request: 1 routes the order reply to the Alipay branch of
     * returnData, 2 to the WeChat branch. requestCharge only ever sets 1.
     */
    private int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_recharge);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // initView uses the bound views, so it runs after ButterKnife.bind. initData then starts
        // the product request that fills list.
        initView();
        initData();
    }

    @SuppressLint({"SetTextI18n", "CutPasteId"})
    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("余额充值");
        tv_common_right.setVisibility(View.VISIBLE);
        tvPhoneNum.setText(UserUtils.getUserMobile());
        // Uses the Volley queue set up by BaseActivity. Replies come back to this activity's
        // returnData.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryProductInfoList, user_saveOrderInfo, user_confirmOrder);

        rlv_check_product = findViewById(R.id.rlv_check_product);
        linearLayoutManager = new LinearLayoutManager(this);//创建默认的线性LayoutManager
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rlv_check_product.setLayoutManager(linearLayoutManager);
        checkProductAdapter = new CheckProductAdapter(this);
        rlv_check_product.setAdapter(checkProductAdapter);
        // Item taps come back to onItemClick, which moves the selection and updates the price
        // text.
        checkProductAdapter.setOnItemClickLitener(this);
        tv_common_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(BalanceRechargeActivity.this, RechargeRecordActivity.class);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    /**
     * Asks for group "1" products. The waiting dialog shown here is dismissed in returnData when a
     * reply arrives.
     */
    private void gainData() {
        showWaitingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("group", "1");
        presenter.requestPostJsonData(user_queryProductInfoList, map);
    }

    @Override
    public void returnData(String requestUrl, String response) {
        super.returnData(requestUrl, response);
        // Dismissed before any branching, so the dialog is hidden for every reply, whether or not
        // its code is "200".
        cancelWaitingDialog();
        Log.i("", "");
        // Each branch treats only the string code "200" as success.
        ResultInfo result = ResultInfo.parse(response);
        String code = result.code;
        if (user_queryProductInfoList.equals(requestUrl)) {
            if ("200".equals(code)) {
                PriceModel productInfoModel = GsonUtil.fromJson(response, PriceModel.class);
                List<PriceModel.ResultListBean> resultBeanList = productInfoModel.getResultList();
                // The field takes the new list even when it is null or empty. In that case the
                // method returns before the adapter and the price text are touched.
                this.list = resultBeanList;
                if (resultBeanList == null || resultBeanList.size() == 0)
                    return;
                checkProductAdapter.setData(resultBeanList);
                // Shows the first product's price with the currency suffix; for example, a price
                // of 50 displays as "50元".
                tvPayMoney.setText(resultBeanList.get(0).getPrice() + "元");
            } else {
                toastShow(result.msg);
            }
        } else if (user_saveOrderInfo.equals(requestUrl) && flag == 1) {
            if ("200".equals(result.code)) {
                PayInfoModel payInfoModel = GsonUtil.fromJson(response, PayInfoModel.class);
                PayInfoModel.ResultBean res = payInfoModel.getResult();
                if (res != null) {
                    // Saved before payment starts, so notifyServerSuccess can confirm this exact
                    // order.
                    orderNum = res.getOrderNo();
                    // payV2 runs on a separate thread. Its result map is passed through mHandler,
                    // which runs on the main thread where views may be changed.
                    Executors.newSingleThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(BalanceRechargeActivity.this);
                            Map<String, String> result = alipay.payV2(res.getPayInfo(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            } else {
                toastShow(result.msg);
            }
        } else if (user_saveOrderInfo.equals(requestUrl) && flag == 2) {
            if ("200".equals(result.code)) {
                //调用微信支付界面
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PayReq req = new PayReq();
                        WechatModel wechatModel = GsonUtil.fromJson(response, WechatModel.class);
                        WechatModel.ResultBean resultBean = wechatModel.getResult();
                        req.appId = resultBean.getAppId();
                        req.partnerId = resultBean.getPartnerId();
                        req.prepayId = resultBean.getPrepayId();
                        req.nonceStr = resultBean.getNonceStr();
                        req.timeStamp = resultBean.getTimeStamp();
                        req.packageValue = resultBean.getPackageValue();
                        req.sign = resultBean.getSign();
                        api.sendReq(req);//打开支付界面
                    }
                });
            } else {
                showToastFailure(result.msg);
            }
        } else if (user_confirmOrder.equals(requestUrl)) {
            // The balance change is announced only after the server confirms the order:
            // UpdateUserInfo goes out on the default EventBus so listeners can refresh, then the
            // screen closes.
            if ("200".equals(code)) {
                showToastSuccess("支付成功");
                EventBus.getDefault().post(new UpdateUserInfo());
                finish();
            } else {
                showToastFailure(result.msg);
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" leads to server confirmation. Any other status only shows
                    // a failure toast, and the order is never confirmed.
                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        notifyServerSuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        showToastFailure("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @OnClick(R.id.tv_recharge)
    public void onViewClicked() {
        requestCharge();
    }

    /**
     * Builds the order request for the selected product. WeChat is refused up front. Otherwise
     * paymentType 1 and flag 1 send the reply to the Alipay branch. transType 0 and paymentType 1
     * match what notifyServerSuccess later sends.
     */
    private void requestCharge() {
        boolean checked = cbWechat.isChecked();
        // Precondition: the product list has loaded and mSelect is a valid index into it.
        PriceModel.ResultListBean bean = list.get(checkProductAdapter.mSelect);
        HashMap<String, Object> map = new HashMap<>();
        map.put("transType", 0);
        if (checked) {
            toastShow("暂不支持微信支付");
            return;
        } else {//支付宝
            map.put("paymentType", 1);
            flag = 1;
            map.put("totalAmt", bean.getPrice());
            map.put("fkProductId", bean.getProductId());
            presenter.requestPostJsonObjData(user_saveOrderInfo, map, "ali_pay");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The selection and the displayed price change together, so the amount shown matches the
        // product requestCharge will order.
        checkProductAdapter.changeSelected(position);
        tvPayMoney.setText(list.get(position).getPrice() + "元");
    }


    /**
     * Shared handler for both checkboxes. Tapping Alipay keeps the two boxes opposite through
     * checkPay(0); tapping WeChat only shows a notice.
     */
    @OnClick({R.id.cb_ali, R.id.cb_wechat})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cb_ali:
                checkPay(0);
                break;
            case R.id.cb_wechat:
                toastShow("暂不支持微信支付");
                break;
        }
    }


    /**
     * The parameter hides the field of the same name; 0 means the Alipay box was tapped. Setting
     * the other box to the inverse keeps exactly one method checked; for example, unticking Alipay
     * ticks WeChat.
     */
    private void checkPay(int flag) {
        if (flag == 0) {
            cbWechat.setChecked(!cbAli.isChecked());
        } else {
            cbAli.setChecked(!cbWechat.isChecked());
        }
    }

    /**
     * Reports that the Alipay payment for orderNum succeeded. The reply is handled in the
     * confirmOrder branch of returnData. Values go as strings here, unlike the numbers sent in
     * requestCharge.
     */
    private void notifyServerSuccess() {
        HashMap<String, String> map = new HashMap<>();
        map.put("transType", "0");
        map.put("paymentType", "1");
        map.put("orderNo", orderNum);
        presenter.requestPostJsonData(user_confirmOrder, map);
    }

}
