/*
 * Identity check result screen: a cached face photo is read from storage, shrunk, Base64-encoded
 * and posted with the name and ID number from the intent extras to the threeItems endpoint. On
 * success an UpdateUserInfo event is posted, then either a recharge prompt (code 802) or the
 * result view is shown. The result view shows the name, ID number, the full-size photo and a
 * success or failure icon, and on code 200 it saves the identity through UserUtils. The decoded
 * face bitmap is shared between the request, the result view and onDestroy, which recycles it.
 */
package com.welsatix.hotel.pcheck.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.yun.idcard.StorageUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;

public class Result01Activity extends BaseActivity {

    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.tv_pay_check)
    TextView tvPayCheck;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tv_res_item1)
    TextView tvResItem1;
    @BindView(R.id.tv_res_item2)
    TextView tvResItem2;
    @BindView(R.id.tv_res_item3)
    TextView tvResItem3;
    @BindView(R.id.tv_res_item4)
    TextView tvResItem4;
    @BindView(R.id.tv_res_item5)
    TextView tvResItem5;
    @BindView(R.id.tv_res)
    TextView tvRes;
    @BindView(R.id.iv_res)
    ImageView ivRes;
    @BindView(R.id.tv_res_item_title)
    TextView tvResItemTitle;

    public static final String user_threeItems = Constants.BASE_URL + "verify/threeItems";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result_01);
        ButterKnife.bind(this);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("核验结果");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_threeItems);
    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    private void gainData() {
        // loading() starts the progress state; each exit of this method and of its callbacks ends
        // it with loadingSuccess or loadingFailed.
        loading();
        Bundle bundle = getIntent().getExtras();
        FileInputStream inputStream = null;
        try {
            // A missing file leaves inputStream null; BitmapFactory.decodeStream then returns
            // null, and the null check below ends the load as failed.
            inputStream = new FileInputStream(StorageUtils.getCacheFile(this) + PHOTO_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        face = BitmapFactory.decodeStream(inputStream);
        if (face == null) {
            loadingFailed();
            return;
        }
        // Only the request uses the shrunk copy; face keeps the full decoded image for ivHeader.
        String base64Face = Base64Util.bitmapToBase64(imageZoom(face));
        Log.i("", "");
        RequestParams params = HttpTools.getParams();
        // setUseJsonStreamer sends the parameters as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);
        params.put("certifyType", 0);
        params.put("name", bundle.getString("name"));
        params.put("cardNo", bundle.getString("id"));
        params.put("imageValue", base64Face);
        HttpTools.post(user_threeItems, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingSuccess();
                cancelWaitingDialog();
                if (responseBody != null) {
                    String s = new String(responseBody);
                    ResultInfo info = ResultInfo.parse(s);
                    // The refresh event is posted for any non-null body, whatever its code; a null
                    // body only ends the loading state.
                    EventBus.getDefault().post(new UpdateUserInfo());
                    if ("802".equals(info.code)){
                        shoDialogTip();
                    }
                    else {

                        dealThreeElementsRes(s);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingFailed();
                Log.i("csi", "");
                showToastFailure("服务器异常,请稍后再试!");
            }
        });
    }

    private void shoDialogTip() {
        // The callback finishes the activity in both cases; only a true argument opens
        // BalanceRechargeActivity first. With setCancelable(false), back presses cannot dismiss
        // the dialog.
        CommonDialog commonDialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isAuthorizedLogin) {
                if (isAuthorizedLogin) {
                    gotoActivity(Result01Activity.this, BalanceRechargeActivity.class);
                }
                finish();
            }
        });
        commonDialog.show();
        commonDialog.setCancelable(false);
        commonDialog.setTitle("余额不足，是否去充值？");
    }

    /**
     * 按目标宽高对图片进行缩放
     *
     * @param srcBitmap 待缩放的图片对象
     * @param dstWidth  缩放后图片的目标宽度
     * @param dstHeight 缩放后图片的目标高度
     * @return 返回缩放后的图片对象
     */
    public static Bitmap zoomImage(Bitmap srcBitmap, double dstWidth, double dstHeight) {
        //获取原始图片的宽和高
        float srcWidth = srcBitmap.getWidth(), srcHeight = srcBitmap.getHeight();

        //创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();

        //计算缩放比例
        float scaleWidth = (float) dstWidth / srcWidth;
        // Each axis gets its own factor: 640 px scaled to 320 gives 0.5. Bitmap.createBitmap
        // applies the matrix with filtering to the whole source.
        float scaleHeight = (float) dstHeight / srcHeight;

        //设置缩放比例
        matrix.postScale(scaleWidth, scaleHeight);

        //建立新的bitmap，原bitmap +Matrix 即为所需图片
        return Bitmap.createBitmap(srcBitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
    }

    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize = 20.00;
        //将bitmap放至数组中，意在获得bitmap的大小
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as full-quality JPEG only to measure its size; the bytes are then
        // discarded.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        // mid comes from integer division, so 21,503 bytes gives 20 and is left alone; shrinking
        // starts at 21,504 bytes. For 80 KB, i is 4 and each side is divided by its square root 2,
        // so 640×480 becomes 320×240 and the pixel count drops by i.
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            //(保持高宽比不变的情况下进行压缩图片)
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        // Returns the original bitmap when no shrinking was needed, otherwise the smaller one.
        return bitMap;
    }

    private static final String PHOTO_FILE_NAME = "photo_head.jpg";
    /**
     * Full-size decoded photo, shown in ivHeader and recycled in onDestroy.
     */
    private Bitmap face;

    private void dealThreeElementsRes(String res) {
        Bundle bundle = getIntent().getExtras();
        tvResItemTitle.setText("核验项目：身份三要素核验");
        ResultInfo info = ResultInfo.parse(res);
        // Name and ID come from the same intent extras that were sent with the request.
        tvResItem1.setText(getString(R.string.uname) + bundle.getString("name"));
        tvResItem2.setText("身份证号：" + bundle.getString("id"));

        // Bolds the final 3 characters of the name line; the RelativeSizeSpan of 1f leaves the
        // size unchanged. A text shorter than 3 characters would make the start negative, and
        // setSpan would throw.
        Spannable s = new SpannableStringBuilder(tvResItem1.getText());
        //设置文字大小
        s.setSpan(new RelativeSizeSpan(1f), tvResItem1.length() - 3, tvResItem1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字样式 粗体
        s.setSpan(new StyleSpan(Typeface.BOLD), tvResItem1.length() - 3, tvResItem1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvResItem1.setText(s);

        Spannable s2 = new SpannableStringBuilder(tvResItem2.getText());
        // Same styling over the final 18 characters of the ID line; with the 5-character prefix,
        // the ID must be at least 13 characters long for the start to stay non-negative.
        s2.setSpan(new RelativeSizeSpan(1f), tvResItem2.length() - 18, tvResItem2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new StyleSpan(Typeface.BOLD), tvResItem2.length() - 18, tvResItem2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvResItem2.setText(s2);

        ivHeader.setImageBitmap(face);
        // Only code 200 shows the success icon and stores the name and ID through UserUtils; any
        // other code shows the server's message.
        if ("200".equals(info.code)) {
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_success));
            tvRes.setText("身份核验一致");
            UserUtils.setIDInfo(bundle.getString("name"), bundle.getString("id"));
        } else {
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_failed));
            tvRes.setText(info.msg);
        }
    }


    @OnClick({R.id.tv_check, R.id.tv_pay_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_check:
                finish();
                break;
            case R.id.tv_pay_check:
                gotoActivity(Result01Activity.this, MainCheckActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the full-size photo's pixels, and the field is cleared so the bitmap
        // cannot be used afterwards.
        if (face != null) {
            face.recycle();
            face = null;
        }
    }
}
