/*
 * Shows the MAC address passed in the launching intent. When the save button is tapped, it posts
 * the address with the house resource and room ids to Constants.user_saveLockInfo through the
 * presenter. returnData handles the result for that URL: on code "200" it sends two broadcasts,
 * returns to GateLockActivity and closes; otherwise it only shows the server message.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

/**
 * 绑定门锁
 */
public class BindLockQrCodeActivity extends BaseActivity {

    @BindView(R.id.tv_mac_info)
    TextView tvMacInfo;
    @BindView(R.id.btn_preserve)
    Button btnPreserve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局内容
        setContentView(R.layout.activity_bind_lock_qrcode);
        // 状态栏颜色，和是否发黑
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("绑定门锁");
        // The presenter is created here, before the button can be tapped, because requestBindLock
        // depends on it.
        presenter = new BasePresenter(requestQueue,this);
        setUrlArrs(Constants.user_saveLockInfo);
        // Assumes the launching intent carries extras; the same mac extra is read again when the
        // request is built.
        String mac = getIntent().getExtras().getString("mac");
        tvMacInfo.setText("MAC地址:"+mac);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick(R.id.btn_preserve)
    public void onViewClicked() {
        requestBindLock();
    }

    /**
     * 绑定门锁
     */
    private void requestBindLock() {
        showWaitingDialog();
        Bundle extras = getIntent().getExtras();
        // The extra key fkHouseResources differs from the parameter name fkHouseResourcesId.
        // getInt yields 0 for either id when its extra is absent.
        int fkHouseResourcesId = extras.getInt("fkHouseResources");
        int roomId = extras.getInt("roomId");
        String mac = extras.getString("mac");
        HashMap<String, Object> params = new HashMap<>();
        params.put("fkHouseResourcesId",fkHouseResourcesId);
        params.put("fkRoomId",roomId);
        params.put("mac",mac);
        // This screen always sends lockType as 0.
        params.put("lockType",0);
        presenter.requestPostJsonObjectData(Constants.user_saveLockInfo, params);
    }


    @Override
    public void returnData(String url, String result) {
        super.returnData(url, result);
        cancelWaitingDialog();
        final ResultInfo resultInfo = ResultInfo.parse(result);
        if (Constants.user_saveLockInfo.equals(url)){
            // The status code is compared as the string "200". Any other value, including a
            // missing one, takes the failure branch and shows msg.
            if ("200".equals(resultInfo.code)){
                toastShow(resultInfo.msg);
                sendBroadcastD();
                sendBroadcastB();
                // CLEAR_TOP with SINGLE_TOP brings back an existing GateLockActivity in this task
                // and removes the screens above it, instead of stacking a new copy.
                startActivity(new Intent(BindLockQrCodeActivity.this,GateLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }else {
                toastShow(resultInfo.msg);
            }


        }
    }

}
