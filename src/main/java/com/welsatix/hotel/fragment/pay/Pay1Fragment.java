/*
 * Pays for one service product with Alipay or WeChat. pay() reads the ServiceFeeEntity passed in
 * the arguments under "service", posts an order to the saveOrderInfo endpoint and records the
 * chosen method in flag. returnData then uses flag to decide what to do with the server reply. For
 * Alipay, the order string goes to PayTask on a worker thread and the result returns through
 * mHandler, where a "9000" status refreshes the hosting VipActivity; for WeChat, the reply becomes
 * a PayReq sent through the api built in onCreate. gainedData shows the product's name and price.
 */
package com.welsatix.hotel.fragment.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.VipActivity;
import com.welsatix.hotel.bean.PayResult;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.ServiceFeeEntity;
import com.welsatix.hotel.bean.WechatModel;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.lisenter.IGetDataListener;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Pay1Fragment extends BaseFragment
        implements View.OnClickListener, IGetDataListener {

    View viewRoot;
    /**
     * Order endpoint, used both as the request URL and as the key that returnData compares to tell
     * which request answered.
     */
    public static final String user_saveOrderInfo = Constants.BASE_URL
            + "orderInfo/saveOrderInfo";
    private TextView tv_service_name;
    private TextView tv_service_price;
    private RadioButton rb_ali_pay;
    private RadioButton rb_wechat_pay;

    /*** 微信支付开始 ***/
    private IWXAPI api;
    String url = "http://203.0.113.10/hotel-server/weChatPay/csiAppOrder";

    /**
     * Shared between pay(), which sets it just before each request, and returnData, which reads
     * it, so a reply is handled with the method of the most recent pay() call.
     */
    private int flag = 1;// 1支付宝 2微信
    /*** 微信支付结束 ***/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the app with WeChat once per fragment instance, so the api can launch payment
        // through sendReq later in returnData.
        api = WXAPIFactory.createWXAPI(mContext, "wx_app_id_placeholder", false);
        api.registerApp("wx_app_id_placeholder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once; later calls return the cached root without running
        // initView or initData again, so views and presenter stay bound to the first inflation.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_pay1, null);
            initView();
            initData();
        }
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter sends replies back to this fragment's returnData.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_saveOrderInfo);
        Button btn_pay = (Button) viewRoot.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        rb_ali_pay = (RadioButton) viewRoot.findViewById(R.id.rb_ali_pay);
        rb_wechat_pay = (RadioButton) viewRoot.findViewById(R.id.rb_wechat_pay);
        RadioGroup rg_tab = (RadioGroup) viewRoot.findViewById(R.id.rg_tab);
        // Alipay starts checked, so pay() takes the Alipay branch unless the user switches to
        // WeChat.
        rg_tab.check(R.id.rb_ali_pay);
        tv_service_name = (TextView) viewRoot.findViewById(R.id.tv_service_name);
        tv_service_price = (TextView) viewRoot.findViewById(R.id.tv_service_price);
    }

    @Override
    public void initData() {
        super.initData();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                pay();
                break;
            default:
                break;
        }

    }

    @Override
    public void returnData(final String url, final String data) {
        super.returnData(url, data);
        // Closes the waiting dialog that pay() opened, for success and error replies alike.
        mContext.cancelWaitingDialog();
        final ResultInfo info = ResultInfo.parse(data);
        // Both branches require the URL to match the order endpoint; replies for any other URL
        // fall through untouched.
        if (user_saveOrderInfo.equals(url) && flag == 1) {
            if ("200".equals(info.code)) {
//				不加监听器，只处理成功的状态
                Executors.newSingleThreadExecutor().execute(() -> {
                    PayTask alipay = new PayTask(mContext);
                    Map<String, String> result = alipay.payV2(info.result, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                });
            } else {
                // Any code other than "200" shows the server's message and starts no payment.
                mContext.toastShow(info.msg);
            }

        }   else if (user_saveOrderInfo.equals(url) && flag == 2) {
            if ("200".equals(info.code)) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    PayReq req = new PayReq();
                    // The whole reply body is parsed again as a WechatModel; its result carries
                    // the seven signed fields PayReq needs, copied one to one.
                    WechatModel model = GsonUtil.fromJson(data, WechatModel.class);
                    WechatModel.ResultBean result = model.getResult();
                    req.appId = result.getAppId();
                    req.partnerId = result.getPartnerId();
                    req.prepayId = result.getPrepayId();
                    req.nonceStr = result.getNonceStr();
                    req.timeStamp = result.getTimeStamp();
                    req.packageValue = result.getPackageValue();
                    req.sign = result.getSign();
                    //调起微信支付
                    api.sendReq(req);
                });
            } else {
                mContext.toastShow(info.msg);
            }
        }
    }

    /**
     * 阿里支付
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment,
     * and handleMessage shows its toasts there; SDK_PAY_FLAG tags the Alipay result messages it
     * receives.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            //noinspection SwitchIntDef
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only status "9000" counts as success; a null or any other status gets the
                    // failure toast. On success the host activity is cast to VipActivity, so this
                    // fragment must be hosted there.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.toastImage(mContext, null, "支付成功");
                        //刷新个人中心 数据
                        ((VipActivity) getActivity()).gainData();
                    } else {
                        ToastUtil.toastImage(mContext, null, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };


    // 处理支付
    private void pay() {
        // Expects the arguments to be present and to hold a ServiceFeeEntity under "service".
        Bundle arguments = getArguments();
        //适配器点击的 object
        ServiceFeeEntity service = (ServiceFeeEntity) arguments
                .getSerializable("service");
        // The radio button selects the method; only the Alipay branch checks that the app is
        // installed.
        boolean checked = rb_ali_pay.isChecked();
        if (checked) {
            // Returns before the dialog is shown or flag is changed, so nothing is sent when
            // Alipay is missing.
            boolean syan_app_installed = CommonUtils.isAliPayInstalled(mContext);
            if (!syan_app_installed) {
                mContext.toastShow("请先安装支付宝!");
                return;
            }
            mContext.showWaitingDialog();
            flag = 1;
            HashMap<String, Object> map = new HashMap<>();
//			comment(string, optional):备注 ,
//			fkProductId(string, optional):产品id ,
//			paymentType(string, optional):0:微信;1:支付宝 ,
//			totalAmt(string, optional):总金额 ,
//			transType(string, optional):0:充值;1:开通
            map.put("comment", service.getCommet());
            map.put("fkProductId", service.getProductId());
            // Example: choosing Alipay sends paymentType 1 and sets flag 1, while the WeChat
            // branch sends 0 and sets flag 2; both send transType 1, the opening case in the field
            // notes above.
            map.put("paymentType", 1);
            map.put("totalAmt", service.getPrice());
            map.put("transType", 1);
            // 阿里支付请求，微信 字段 为 wechat_pay
            presenter.requestPostJsonObjData(user_saveOrderInfo, map, "ali_pay");
        } else {
            mContext.showWaitingDialog();
            flag = 2;
            HashMap<String, Object> map = new HashMap<>();
//			paymentType(string, optional):0:微信;1:支付宝 ,
            map.put("comment", service.getCommet());
            map.put("fkProductId", service.getProductId());
            map.put("paymentType", 0);
            map.put("totalAmt", service.getPrice());
            map.put("transType", 1);
            //微信支付请求需要带上
            presenter.requestPostJsonObjData(user_saveOrderInfo, map, "wechat_pay");
        }
    }

    @Override
    public void gainedData() {
        // Fills the name and price labels from the same "service" argument that pay() charges, so
        // the shown and the paid product match.
        Bundle arguments = getArguments();
        //适配器点击的 object
        ServiceFeeEntity service = (ServiceFeeEntity) arguments
                .getSerializable("service");
        Log.i("", "");
        tv_service_name.setText(service.getProductName());
        tv_service_price.setText(service.getPrice());
    }





}
