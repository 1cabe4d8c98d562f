/*
 * Shows the user's membership status and sells membership products through one of two payment
 * fragments. gainData posts two requests, one for user info and one for the products in group 2,
 * and both answers return through returnData, which tells them apart by URL. The product answer
 * picks and installs the fragment, and both payment fragments and the EventBus payment callback
 * call gainData again after a successful payment. Registration with EventBus in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.welsatix.hotel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.ServiceFeeEntity;
import com.welsatix.hotel.fragment.pay.Pay1Fragment;
import com.welsatix.hotel.fragment.pay.Pay2Fragment;
import com.welsatix.hotel.lisenter.IGetDataListener;
import com.welsatix.hotel.model.ResultListModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员服务：会员有效期，和可购买的会员产品（产品组 2）——只有一种时用 Pay1Fragment 购买，多种时用 Pay2Fragment 选购。
 * 支付成功后两个碎片调用 gainData() 刷新；微信支付的应答由 WXPayEntryActivity 转来，同样处理。
 */
public class VipActivity extends BaseActivity {

    /**
     * Both request URLs are full endpoints and also act as keys: returnData compares the url it is
     * given against them to decide how to parse the answer.
     */
    public static final String user_info = Constants.BASE_URL + "sys/user/info";
    public static final String user_queryProductInfoList = Constants.BASE_URL + "productInfo/queryProductInfoList";

    /** 会员产品列表应答 */
    public static class ProductModel extends ResultListModel<ServiceFeeEntity> {
    }

    private TextView tvVipState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        tv_common_title.setText("会员服务");
        tvVipState = findViewById(R.id.tv_vip_state);
        // The presenter must exist before gainData runs at the end of onCreate, because gainData
        // posts through it immediately.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_info, user_queryProductInfoList);
        // Registration has to happen before any payment response can be posted; onDestroy undoes
        // it, so the activity stops receiving events after it is destroyed.
        EventBus.getDefault().register(this);
        gainData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 微信支付的应答：与两个碎片的支付宝结果同样处理 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResp(PayResp resp) {
        // Only ERR_OK counts as success; any other code, including a user cancel, is shown as a
        // failure, and the data is not reloaded.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtil.toastImage(this, null, "支付成功");
            gainData();
        } else {
            ToastUtil.toastImage(this, null, "支付失败");
        }
    }

    /** 读取会员状态和会员产品 */
    public void gainData() {
        // One waiting dialog covers both requests, and returnData cancels it on every answer, so
        // it closes when the first answer arrives.
        showWaitingDialog();
        presenter.requestPostJsonData(user_info, new HashMap<String, String>());
        HashMap<String, String> params = new HashMap<>();
        params.put("group", "2");
        presenter.requestPostJsonData(user_queryProductInfoList, params);
    }

    @Override
    public void returnData(String url, String data) {
        super.returnData(url, data);
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(data);
        // A non-200 code is shown as the server message for either request, and no view is
        // updated.
        if (!"200".equals(info.code)) {
            toastShow(info.msg);
        } else if (user_info.equals(url)) {
            showVipState(data);
        } else {
            List<ServiceFeeEntity> products = GsonUtil.fromJson(data, ProductModel.class).getResultList();
            if (products == null || products.isEmpty()) {
                toastShow("暂无可购买的会员服务");
                return;
            }
            Bundle bundle = new Bundle();
            Fragment fragment;
            // The product count chooses the fragment, for example one product goes to Pay1Fragment
            // under "service", and three go to Pay2Fragment under "check" as an ArrayList, a
            // Serializable type that Bundle.putSerializable accepts.
            if (products.size() == 1) {
                fragment = new Pay1Fragment();
                bundle.putSerializable("service", products.get(0));
            } else {
                fragment = new Pay2Fragment();
                bundle.putSerializable("check", new ArrayList<>(products));
            }
            fragment.setArguments(bundle);
            // commitNow attaches the fragment synchronously, so it is in place before gainedData
            // is called on the next line, and state loss is allowed because the answer can arrive
            // after the activity's state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitNowAllowingStateLoss();
            ((IGetDataListener) fragment).gainedData();
        }
    }

    private void showVipState(String data) {
        String vipEndTime = null;
        try {
            // getJSONObject throws when "user" is missing, which leaves vipEndTime null, and
            // optString supplies null only when the key is absent.
            vipEndTime = new JSONObject(data).getJSONObject("user").optString("vipEndTime", null);
        } catch (JSONException e) {
            // 应答中没有用户信息
        }
        // The extra "null" check covers a JSON null value, which org.json's optString returns as
        // the text "null"; both cases show the not-a-member message.
        tvVipState.setText(TextUtils.isEmpty(vipEndTime) || "null".equals(vipEndTime)
                ? "您还未开通会员" : "会员有效期至 " + vipEndTime);
    }
}
