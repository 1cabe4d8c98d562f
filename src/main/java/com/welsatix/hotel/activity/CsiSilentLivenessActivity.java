/*
 * Runs a silent face-liveness check on camera preview frames and, when it passes, sends the
 * captured face to an identity-authentication endpoint. onPostCreate starts the liveness SDK with
 * mLivenessListener, whose onInitialized opens the mInputData gate; from then on onPreviewFrame
 * feeds each frame and a centred region to the SDK. Status callbacks set the hint text and icon,
 * at most one change per 300 ms. An error or a failed detection shows a toast where the code has
 * one and finishes. A pass closes the gate and stores the face, and requestAttestation shrinks it,
 * Base64-encodes it and posts it with the intent extras, finishing on any reply that has a body.
 */
package com.welsatix.hotel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sensetime.liveness.silent.AbstractSilentLivenessActivity;
import com.sensetime.liveness.silent.ActivityUtils;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 活体检测
 */
public class CsiSilentLivenessActivity extends AbstractSilentLivenessActivity {

    /**
     * Built in initView, shown while the authentication request runs and hidden in both HTTP
     * callbacks.
     */
    private ProgressDialog processDia;
    private Bitmap face;

    /**
     * Handed to the SDK in onPostCreate; its callbacks set or clear the inherited mInputData flag,
     * which gates onPreviewFrame.
     */
    private OnLivenessListener mLivenessListener = new OnLivenessListener() {

        // Time of the last hint change; it starts at 0, so the first status is shown.
        private long mLastStatusUpdateTime;

        @Override
        public void onInitialized() {
            // Frames are forwarded only after the SDK reports readiness; before this
            // onPreviewFrame returns at once.
            mInputData = true;
        }

        @Override
        public void onStatusUpdate(int status, FaceOcclusion occlusion, int distance) {
            // Checks run in a fixed priority: a lost face first, then too close, out of bounds,
            // occlusion and too far, so a too-close face that is also occluded shows only the
            // too-close hint.
            long currTime = SystemClock.elapsedRealtime();
            // With a hint shown at 1000 ms, a call at 1200 is dropped and one at 1350 is shown,
            // because the timestamp is refreshed only when the hint actually changes.
            if (currTime - mLastStatusUpdateTime < 300) {
                return;
            }
            // status: 1 人脸丢失, 2 超出边界, 3 人脸被遮挡; distance: -1 过近, 1 过远
            if (status == 1) {
                mNoteTextView.setText(R.string.common_tracking_missed);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (distance == -1) {
                mNoteTextView.setText(R.string.common_face_too_close);
                mNoticeImage.setImageResource(R.drawable.common_ic_closeto_silent);
            } else if (status == 2) {
                mNoteTextView.setText(R.string.common_tracking_out_of_bound);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (status == 3) {
                // Collects the occluded parts, counting a part when its state is 2, joined with
                // "、", so eye and mouth give "eye、mouth"; hasMask only decides whether a separator
                // is needed, which is why the last (mouth) branch does not set it.
                boolean hasMask = false;
                StringBuilder occlusions = new StringBuilder();
                if (occlusion.getBrowOcclusionState() == 2) {
                    occlusions.append(getString(R.string.common_tracking_covered_brow));
                    hasMask = true;
                }
                if (occlusion.getEyeOcclusionState() == 2) {
                    occlusions.append(hasMask ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_eye));
                    hasMask = true;
                }
                if (occlusion.getNoseOcclusionState() == 2) {
                    occlusions.append(hasMask ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_nose));
                    hasMask = true;
                }
                if (occlusion.getMouthOcclusionState() == 2) {
                    occlusions.append(hasMask ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_mouth));
                }
                // The joined names fill the placeholder of the covered string; if no part has
                // state 2 the placeholder gets an empty string.
                mNoteTextView.setText(getString(R.string.common_tracking_covered, occlusions.toString()));

                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (distance == 1) {
                mNoteTextView.setText(R.string.common_face_too_far);
                mNoticeImage.setImageResource(R.drawable.common_ic_faraway_silent);
            } else {
                // Nothing to report, so the neutral detecting hint is shown.
                mNoteTextView.setText(R.string.common_detecting);
                mNoticeImage.setImageResource(R.drawable.common_ic_detection_silent);
            }
            mLastStatusUpdateTime = currTime;
        }

        @Override
        public void onError(ResultCode errorCode) {
            // Stops frame input before closing so no more frames reach the SDK after the error.
            mInputData = false;

            showErrorMessage(ActivityUtils.convertResultCode(errorCode));
            finish();
        }

        @Override
        public void onDetectOver(ResultCode resultCode, byte[] silentData, List imageDatas, Rect faceRect) {
            // Detection has ended whatever the result, so frame input stops here.
            mInputData = false;
            //保存采集到的人脸图片
            if(imageDatas!=null && !imageDatas.isEmpty()){
                // The first image is written to FILE_IMAGE for every result code, failures
                // included, before the result is examined.
                ImageUtil.saveBitmapToFile(
                        BitmapFactory.decodeByteArray((byte[]) imageDatas.get(0), 0, ((byte[]) imageDatas.get(0)).length),
                        FILE_IMAGE);
            }

            switch (resultCode) {
                case OK:
                    // RESULT_OK reflects only the liveness pass; the server reply later does not
                    // change it.
                    setResult(Activity.RESULT_OK);
                    if (imageDatas != null && !imageDatas.isEmpty() && faceRect != null) {
                        // 保存活体检测到的人脸图片
                        SilentLivenessImageHolder.setImageData((byte[]) imageDatas.get(0), faceRect);
                    }
                    // 请求活体认证接口
                    requestAttestation();
                    // requestAttestation has already shown the dialog, so the isShowing guard
                    // makes this call a no-op.
                    showLoadingDialog();
                    break;

                default: {
                    // A non-OK result shows a toast where showErrorMessage knows the code, then
                    // closes the screen.
                    showErrorMessage(ActivityUtils.convertResultCode(resultCode));
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is built here so it exists before any detection callback can show it.
        initView();
    }

    private void initView() {
        processDia = new ProgressDialog(this);
        // Touching outside cannot dismiss it, but back can; cancelling only hides it, and the
        // request keeps running and its callback still finishes the activity.
        processDia.setCanceledOnTouchOutside(false);

        processDia.setCancelable(true);
        processDia.setIndeterminate(true);
        processDia.setMessage("认证中,请等待..");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Starts the SDK with the license and model files under FILES_PATH and this screen's
        // listener; frames are ignored until that listener's onInitialized fires.
        SilentLivenessApi.init(this, FILES_PATH + "SenseID_Liveness_Silent.lic", FILES_PATH + "SenseID_Silent_Liveness.model", mLivenessListener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames before SDK readiness and after detection has ended or failed, when the
        // listener has cleared the flag.
        if (!mInputData) {
            return;
        }
        int cx = (int) mCameraPreviewView.getWidth();
        int cy = (int) mCameraPreviewView.getHeight();
        // The parent's size wins when the preview has a parent; the preview's own size is only the
        // fallback.
        if (mCameraPreviewView.getParent() != null) {
            cx = (int) ((View) mCameraPreviewView.getParent()).getWidth();
            cy = (int) ((View) mCameraPreviewView.getParent()).getHeight();
        }
        // Central region inset by one sixth on each side: a 600x900 parent gives Rect(100, 150,
        // 500, 750); dividing before multiplying means a width of 601 still gives a right edge of
        // 100*5 = 500.
        Rect region = new Rect(cx / 6, cy / 6, cx / 6 * 5, cy / 6 * 5);

        // The region is turned into picture coordinates by the preview view, then goes to the SDK
        // with the NV21 frame, preview size and camera rotation.
        SilentLivenessApi.inputData(data, PixelFormat.NV21, mSenseCamera.getPreviewSize(), mCameraPreviewView.convertViewRectToPicture(region), true,
                mSenseCamera.getRotationDegrees());
    }


    /**
     * Maps the number from ActivityUtils.convertResultCode to a string resource; a code with no
     * case, such as 1 or 13, leaves messageRes at -1.
     */
    private void showErrorMessage(int errorCode) {
        int messageRes = -1;

        switch (errorCode) {
            case 2:
            case 3:
                messageRes = R.string.txt_error_permission;
                break;

            case 9:
                messageRes = R.string.txt_error_timeout;
                break;

            case 15:
                messageRes = R.string.txt_detect_fail;
                break;

            case 10:
                messageRes = R.string.txt_error_model;
                break;

            case 11:
                messageRes = R.string.txt_error_model_not_found;
                break;

            case 5:
                messageRes = R.string.txt_error_state;
                break;

            case 6:
                messageRes = R.string.txt_error_license_expire;
                break;

            case 4:
                messageRes = R.string.txt_error_license_not_found;
                break;

            case 7:
                messageRes = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                messageRes = R.string.txt_error_license;
                break;
            case 0:
                messageRes = R.string.txt_error_canceled;
                break;
            case 20:
                messageRes = R.string.txt_error_network_timeout;
                break;
            case 21:
                messageRes = R.string.invalid_arguments;
                break;
            case 12:
                messageRes = R.string.error_api_key_secret;
                break;
            case 14:
                messageRes = R.string.error_server;
                break;
        }
        // -1 means no case matched, so no toast is shown.
        if (messageRes > -1) {
            Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingDialog() {
        // Both requestAttestation and onDetectOver call this; the check keeps the dialog from
        // being shown twice.
        if (!processDia.isShowing()) {
            processDia.show();
        }
    }

    private void cancelLoadingDialog() {
        // Skips the cancel when the user has already dismissed the dialog with back.
        if (processDia.isShowing()) {
            processDia.cancel();
        }
    }

    /**
     * Reads name, id and activationCode from the launching intent's extras and the stored userId
     * (empty string if absent), and takes the face bytes that onDetectOver put in
     * SilentLivenessImageHolder.
     */
    private void requestAttestation() {
        showLoadingDialog();
        Bundle intent = getIntent().getExtras();
        String name = intent.getString("name");
        String id = intent.getString("id");
        String activationCode = intent.getString("activationCode");

        byte[] data = SilentLivenessImageHolder.getImageData();

        String userId = PerferenceUtils.getInstance().getData("userId", "");
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Shrinks the image before encoding so the Base64 payload stays small; see imageZoom.
        tempBitmap = imageZoom(tempBitmap);
        String value = Base64Util.bitmapToBase64(tempBitmap);
        RequestParams params = HttpTools.getParams();
        // Sends the params as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("name", name);
        // The id extra goes to the server under the key cardNo.
        params.put("cardNo", id);
        params.put("imageValue", value);
        params.put("userId", userId);
        params.put("activationCode", activationCode);
        HttpTools.post(Constants.user_identityAuth, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelLoadingDialog();
                // A reply with no body only hides the dialog; the activity stays open with frame
                // input already stopped.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    Log.i("csi", result);
                    ResultInfo resultInfo = ResultInfo.parse(result);
                    // Success is judged by the code field of the parsed reply, not the HTTP
                    // status; only "200" sends the update broadcast.
                    if ("200".equals(resultInfo.code)) {
                        Toast.makeText(CsiSilentLivenessActivity.this, "认证成功!", Toast.LENGTH_SHORT).show();
                        sendBroadcastF();
                        finish();
                    } else {
                        Toast.makeText(CsiSilentLivenessActivity.this, resultInfo.msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelLoadingDialog();
                Log.i("csi", "");
                // Every transport or HTTP error gets the same generic message and closes the
                // screen.
                Toast.makeText(CsiSilentLivenessActivity.this, "服务器异常,请稍后再试!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Scales a bitmap to the given width and height through a matrix; the two factors are
     * independent, so the aspect ratio holds only if the caller keeps it, and the last
     * createBitmap argument turns on filtering.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的 matrix 对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleX = ((float) newWidth) / width;
        float scaleY = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleX, scaleY);
        // The matrix is applied to the whole source, so the result is about newWidth by newHeight
        // after rounding.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Measures the bitmap as a quality-100 JPEG and, if that exceeds 20 KB, shrinks both sides by
     * the square root of the overshoot so the pixel area drops by the full ratio.
     */
    private Bitmap imageZoom(Bitmap bitmap) {
        //图片允许最大空间   单位：KB
        double maxSize = 20.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This encoding only measures size; the returned bitmap is not the compressed JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
                    bitmap.getHeight() / Math.sqrt(i));
        }
        // Example: a 1280x960 frame that encodes to 80 KB gives ratio 4 and root 2, so it becomes
        // 640x480; the KB value uses integer division, so anything under 21504 bytes counts as at
        // most 20 and is left alone.
        return bitmap;
    }

    /**
     * 通知账户信息已更新
     */
    protected void sendBroadcastF() {
        // Sent only after a "200" authentication reply.
        sendBroadcast(new Intent("broadcast_update_info_success"));
    }

}
