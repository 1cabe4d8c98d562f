/*
 * Runs the guest face check. onCreate hands this activity's extras to the camera screen.
 * onActivityResult compares the returned portrait with the ID-card photo stored in DtoDUtil, then
 * answers its caller with 2000 and the score, or with 2001 and a reason.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.arcsoft.idcardveri.IdCardVerifyManager;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.AuthTypeDataUtil;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.DtoDUtil;

/**
 * 人证比对（参数 position、name、id、no；身份证照片在 DtoDUtil 的 AuthTypeDataUtil.getKey()+"idCardIMG"）：
 * 拍摄住客人像，由虹软人证核验 SDK 与身份证照片比对，返回 2000 与相似度 sim、阈值 threshold、人像 base64LiveImg；
 * 未拍人像或 SDK 无法比对时返回 2001（result 0，info 为原因）
 */
public class CheckActivity extends BaseActivity {

    /** 判为同一人的相似度 */
    public static final double THRESHOLD = 0.82;
    private static final int REQUEST_FACE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ThreeElementCameraActivity.class);
        // All incoming extras are passed on, so the camera screen gets the same parameters.
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, REQUEST_FACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts from the caller's own extras, so the reply echoes them together with the added
        // fields.
        Bundle result = getIntent().getExtras();
        Bitmap idCardPhoto = (Bitmap) DtoDUtil.getData(AuthTypeDataUtil.getKey() + "idCardIMG");
        // Only result code 3000 with data counts as a portrait; any other outcome leaves liveImg
        // null.
        String liveImg = resultCode == 3000 && data != null ? data.getStringExtra("bs64") : null;
        Bitmap livePhoto = Base64Util.convertStringToB64(liveImg);
        // -1 marks a missing photo; a negative score from the SDK also falls through to 2001.
        double sim = idCardPhoto == null || livePhoto == null ? -1
                : IdCardVerifyManager.getInstance().compare(idCardPhoto, livePhoto);
        if (sim >= 0) {
            result.putDouble("sim", sim);
            result.putDouble("threshold", THRESHOLD);
            result.putString("base64LiveImg", liveImg);
            setResult(2000, new Intent().putExtras(result));
        } else {
            result.putInt("result", 0);
            // The missing portrait is checked first, so when both photos are missing the reason
            // names the portrait.
            result.putString("info", livePhoto == null ? "未拍摄人像" : idCardPhoto == null ? "未读取到身份证照片" : "人证比对失败:" + (int) sim);
            setResult(2001, new Intent().putExtras(result));
        }
        finish();
    }
}
