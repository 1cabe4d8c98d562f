/*
 * Receives WeChat Pay SDK callbacks: the SDK's intent is handed to IWXAPI, which calls onResp, and
 * onResp posts the response on the default EventBus and closes the activity. Results therefore
 * reach the app only through EventBus subscribers for the response's type.
 */
package com.welsatix.hotel.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信 SDK 把支付应答交给本页。应答（PayResp）交给发起支付的页面（会员服务 VipActivity、
 * 支付订单 PayOrderActivity），由其像支付宝结果一样处理（errCode 0 同 "9000"），然后本页关闭。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", false);
        // The SDK parses the launching intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when the SDK reuses an existing instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The activity closes right after posting and shows nothing itself.
        EventBus.getDefault().post(resp);
        finish();
    }
}
