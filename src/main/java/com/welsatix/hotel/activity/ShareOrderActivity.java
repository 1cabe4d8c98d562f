/*
 * Shows an image fetched from the server for the order id passed in the intent extras, and shares
 * a WeChat mini-program card for that order through UMeng. In onCreate, the views are bound before
 * initView and initData run. gainData shows a loading GIF and posts the id. The base class then
 * delivers the response to returnData, which hands a successful body to showImage. showImage
 * decodes the picture and keeps the parsed data in modelData. share() reads the scene value from
 * that field, so sharing does nothing until a successful response has arrived.
 */
package com.welsatix.hotel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.model.OrderModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.util.HashMap;

/**
 * @Description: 分享订单
 */
public class ShareOrderActivity extends BaseActivity {
    /**
     * This URL is also the request type key: returnData compares the incoming type against it, so
     * the same constant must be used both for the request and for the check.
     */
    public static final String user_createDynamicPic= Constants. BASE_URL+"wechatApplet/createDynamicPic";//获取动态二维码
    private Bitmap bitmap;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.tv_order_code)
    TextView tvOrderCode;
    @BindView(R.id.tv_state)
    TextView tvState;
    /**
     * This stays null until a response with code "200" is parsed, and share() relies on that to do
     * nothing earlier.
     */
    private OrderModel.DataBean modelData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order);
        ButterKnife.bind(this);
        // The bars are set to white with dark status-bar text so the system icons stay visible on
        // the light background.
        ImmersionBar.with(this).
                barColor(R.color.white).
                statusBarDarkFont(true).
                init();
        // initView must run first because gainData calls the presenter that initView creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("分享页");
        // Responses from this presenter come back through returnData with the request URL as the
        // type.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_createDynamicPic);
        Bundle bundle=getIntent().getExtras();
        // Without extras, the order-code text keeps whatever the layout gives it.
        if (bundle!=null){
            String bath_bathId=bundle.getString("bathId");
            tvOrderCode.setText(bath_bathId);
        }
    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    private void gainData() {
        // The GIF acts as a placeholder; if the request fails it stays on screen, because only
        // showImage replaces it.
        Glide.with(this).asGif().load(R.drawable.icon_gif_loading).into(ivCode);
        Bundle bundle = getIntent().getExtras();
        // Missing extras give state 0, so tvState is left as the layout sets it; only state 1
        // shows it.
        int state = bundle != null ? bundle.getInt("state") : 0;
        if (state==1){
            tvState.setVisibility(View.VISIBLE);
        }
        // With no extras, no request is sent, modelData stays null and the share button has no
        // effect.
        if (bundle != null) {
            String bath_bathId = bundle.getString("bathId");
            HashMap<String, Object> param = new HashMap<>();
            param.put("bathId", bath_bathId);
            presenter.requestPostJsonObjectData(user_createDynamicPic, param);
        }
    }
    @Override
    public void returnData(String type, String result) {
        super.returnData(type, result);
        // The dialog is dismissed for every response type, before the type is checked.
        cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(result);
        if (user_createDynamicPic.equals(type)) {
            // The code is compared as a string, so a numeric 200 serialised differently would fall
            // into the error branch and show info.msg.
            if ("200".equals(info.code)) {
                showImage(result);
            } else {
                toastShow(info.msg);
            }
        }
    }

    private void showImage(String result) {
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(false)//设置缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter();
        // The same body is parsed a second time, this time into OrderModel to reach the data
        // fields.
        OrderModel model= GsonUtil.fromJson(result,OrderModel.class);
        modelData=model.getData();
        // The dynamic-pic string from the response is turned into a Bitmap, which Glide then loads
        // in place of the GIF.
        bitmap= Base64Util.convertStringToB64(modelData.getDynamicPic());
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions()).load(bitmap).into(ivCode);
    }

    @OnClick({R.id.tv_back, R.id.tv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                share();
                break;
        }
    }
    private void share() {
        // This guard ignores taps made before a successful response, because the share path needs
        // modelData's scene.
        if (modelData == null) {
            return;
        }
        //分享小程序
        UMImage image = new UMImage(this, R.drawable.ic_share_thumbnail);//封面图
        UMMin umMin = new UMMin("http://www.hotel-share.example/");
        umMin.setThumb(image);  // 缩略图
        umMin.setTitle("打开链接补全你的身份信息，自助入住！");
        umMin.setDescription("离开大姐夫看来大家安哥拉骄傲的快乐");
        // The scene from the server is passed as a query parameter, so the mini-program page
        // receives this order's value.
        umMin.setPath("pages/tenantInformation/tenantInformation?scene=" + modelData.getScene());
        umMin.setUserName("YOUR_MINI_PROGRAM_USERNAME");
        // The card goes only to WeChat; failure and cancellation are reported through
        // shareListener.
        new ShareAction(this)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).share();
    }
    /**
     * Only error and cancel give the user feedback; start and success are left empty.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            toastShow("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toastShow("取消分享");
        }
    };
}
