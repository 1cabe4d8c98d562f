/*
 * Runs a silent face-liveness check on camera preview frames and hands the chosen face image back
 * to the caller as Base64. onPostCreate starts the liveness API with license and model files from
 * FILES_PATH and the listener below. The listener and onPreviewFrame share the mInputData flag: it
 * opens once the API reports it is initialized and closes when detection ends or fails. On an OK
 * result the best frame goes into SilentLivenessImageHolder, then requestAttestation shrinks it to
 * about 30 KB of JPEG and returnData finishes with result code 3000. Other results show a toast
 * and close.
 */
package com.welsatix.hotel.activity;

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
import android.view.ViewParent;
import android.widget.Toast;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.SimpleResultInfo;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.utils.Base64Util;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.yun.idcard.StorageUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sensetime.liveness.silent.AbstractSilentLivenessBackActivity;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ThreeElementActivity extends AbstractSilentLivenessBackActivity {

    /**
     * Endpoint used by requestCheck, which posts name, cardNo and imageValue as a JSON body.
     */
    public static final String user_identityMessageInfo = Constants.BASE_URL + "passengerInfo/identityMessageInfo";
    private Bitmap face;
    /**
     * Base64 of the downscaled face image; requestAttestation sets it, and returnData and
     * requestCheck read it, so it must be set before either runs.
     */
    private String bs64;
    /**
     * Built in initView during onCreate; showLoadingDialog and cancelLoadingDialog check isShowing
     * first, so repeated calls don't show or cancel it twice.
     */
    private ProgressDialog processDia;

    /**
     * Its callbacks drive mInputData, which gates onPreviewFrame: it is true after initialization
     * and false once a result or error arrives, so frames reach the API only in between.
     */
    private OnLivenessListener mLivenessListener = new OnLivenessListener() {

        // Time the last hint was shown, used by onStatusUpdate to throttle hint changes.
        private long mLastStatusUpdateTime;

        @Override
        public void onInitialized() {
            // Until this flag is set, onPreviewFrame drops every frame.
            mInputData = true;
        }

        @Override
        public void onStatusUpdate(int status, FaceOcclusion occlusion, int mobileOcclusion) {
            // Updates within 300 ms of the last shown hint are dropped; for example, one at 1250
            // ms after a hint shown at 1000 ms is skipped. The timestamp is refreshed only when a
            // hint is shown, so hints change at most about three times a second.
            if (SystemClock.elapsedRealtime() - mLastStatusUpdateTime < 300) {
                return;
            }
            // Branch order sets priority. Status 1 wins over the too-close flag, which wins over
            // statuses 2 and 3. The too-far flag (mobileOcclusion 1) shows only when status is
            // none of 1, 2 or 3.
            if (status == 1) {
                mNoteTextView.setText(R.string.common_tracking_missed);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (mobileOcclusion == -1) {
                mNoteTextView.setText(R.string.common_face_too_close);
                mNoticeImage.setImageResource(R.drawable.common_ic_closeto_silent);
            } else if (status == 2) {
                mNoteTextView.setText(R.string.common_tracking_out_of_bound);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (status == 3) {
                // Each part whose state is 2 is appended, with a separator only before the second
                // and later items; for example, a covered eye and mouth give eye、mouth.
                final StringBuilder occlusionString = new StringBuilder();
                boolean hasOcclusion = false;
                if (occlusion.getBrowOcclusionState() == 2) {
                    occlusionString.append(getString(R.string.common_tracking_covered_brow));
                    hasOcclusion = true;
                }
                if (occlusion.getEyeOcclusionState() == 2) {
                    occlusionString.append(hasOcclusion ? "、" : "");
                    occlusionString.append(getString(R.string.common_tracking_covered_eye));
                    hasOcclusion = true;
                }
                if (occlusion.getNoseOcclusionState() == 2) {
                    occlusionString.append(hasOcclusion ? "、" : "");
                    occlusionString.append(getString(R.string.common_tracking_covered_nose));
                    hasOcclusion = true;
                }
                if (occlusion.getMouthOcclusionState() == 2) {
                    occlusionString.append(hasOcclusion ? "、" : "");
                    occlusionString.append(getString(R.string.common_tracking_covered_mouth));
                }
                // The joined list fills the format argument of the covered-face string; if no part
                // has state 2, the argument is empty.
                mNoteTextView.setText(getString(R.string.common_tracking_covered, occlusionString.toString()));
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (mobileOcclusion == 1) {
                mNoteTextView.setText(R.string.common_face_too_far);
                mNoticeImage.setImageResource(R.drawable.common_ic_faraway_silent);
            } else {
                mNoteTextView.setText(R.string.common_detecting);
                mNoticeImage.setImageResource(R.drawable.common_ic_detection_silent);
            }
            mLastStatusUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onError(ResultCode resultCode) {
            // Frames stop being fed before the error is reported. No result is set on this path,
            // so finish returns whatever result was last set.
            mInputData = false;
            // convertResultCode turns the SDK code into the int that showErrorMessage switches on.
            showErrorMessage(ActivityUtils.convertResultCode(resultCode));
            finish();
        }

        @Override
        public void onDetectOver(ResultCode resultCode, byte[] data, List imageDataList, Rect faceRect) {
            mInputData = false;
            // Only the first frame is decoded and written to FILE_IMAGE, and this happens whether
            // or not detection succeeded; a null or empty list skips saving.
            if (imageDataList != null && !imageDataList.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray((byte[]) imageDataList.get(0), 0, ((byte[]) imageDataList.get(0)).length);
                ImageUtil.saveBitmapToFile(bitmap, FILE_IMAGE); // 保存图片到本地
            }
            switch (resultCode) {
                case OK:
                    // returnData later replaces this with result code 3000 before finishing.
                    setResult(RESULT_OK);
                    // requestAttestation reads its image back from this holder, so the holder must
                    // be filled before that call.
                    if (imageDataList != null && !imageDataList.isEmpty() && faceRect != null) {
                        //优选选中的一帧图片
                        SilentLivenessImageHolder.setImageData((byte[]) imageDataList.get(0), faceRect);
                    }
                    requestAttestation();
                    showLoadingDialog();
                    break;
                default:
                    // Every non-OK result shows a toast, if the code maps to a message, and closes
                    // the activity.
                    showErrorMessage(ActivityUtils.convertResultCode(resultCode));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the progress dialog is built here; the views the listener updates, such as
        // mNoteTextView, are inherited.
        initView();
    }


    private void initView() {
        processDia = new ProgressDialog(this);
        processDia.setCanceledOnTouchOutside(false);
        // The back button can dismiss the dialog, but a touch outside it cannot.
        processDia.setCancelable(true);
        processDia.setIndeterminate(true);
        processDia.setMessage("核验中,请等待..");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate. The listener's onInitialized is what opens the frame
        // gate.
        SilentLivenessApi.init(this, FILES_PATH + "SenseID_Liveness_Silent.lic", FILES_PATH + "SenseID_Silent_Liveness.model", mLivenessListener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive before initialization or after a result are dropped.
        if (!mInputData) {
            return;
        }
        // The detection area is measured on the preview's parent when it has one, otherwise on the
        // preview view itself.
        int width = mCameraPreviewView.getWidth();
        int height = mCameraPreviewView.getHeight();
        ViewParent parent = mCameraPreviewView.getParent();
        if (parent != null) {
            width = ((View) parent).getWidth();
            height = ((View) parent).getHeight();
        }
        // Takes the central two-thirds with integer division. For a 720×1280 area the rectangle is
        // (120, 213)-(600, 1065), since 1280/6 = 213 and 213*5 = 1065.
        Rect effectRect = new Rect(width / 6, height / 6, width / 6 * 5, height / 6 * 5);
        // The rectangle is converted from view to picture coordinates; frames are sent as NV21
        // with the camera's preview size and rotation.
        SilentLivenessApi.inputData(data, PixelFormat.NV21, mSenseCamera.getPreviewSize(),
                mCameraPreviewView.convertViewRectToPicture(effectRect), true,
                mSenseCamera.getRotationDegrees());
    }

    /**
     * Maps the converted result code to a string resource. Codes with no case, such as 1, 13, 16
     * and 19, leave errorMessage at -1, and no toast is shown.
     */
    private void showErrorMessage(int errorCode) {
        int errorMessage = -1;
        switch (errorCode) {
            case 0:
                errorMessage = R.string.txt_error_canceled;
                break;
            case 2:
            case 3:
                errorMessage = R.string.txt_error_permission;
                break;
            case 4:
                errorMessage = R.string.txt_error_license_not_found;
                break;
            case 5:
                errorMessage = R.string.txt_error_state;
                break;
            case 6:
                errorMessage = R.string.txt_error_license_expire;
                break;
            case 7:
                errorMessage = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                errorMessage = R.string.txt_error_license;
                break;
            case 9:
                errorMessage = R.string.txt_error_timeout;
                break;
            case 10:
                errorMessage = R.string.txt_error_model;
                break;
            case 11:
                errorMessage = R.string.txt_error_model_not_found;
                break;
            case 12:
                errorMessage = R.string.error_api_key_secret;
                break;
            case 14:
                errorMessage = R.string.error_server;
                break;
            case 15:
                errorMessage = R.string.txt_detect_fail;
                break;
            case 20:
                errorMessage = R.string.txt_error_network_timeout;
                break;
            case 21:
                errorMessage = R.string.invalid_arguments;
                break;
            default:
                break;
        }
        // -1 means "no message"; resource IDs are positive, so every matched case passes this
        // check.
        if (errorMessage > -1) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }


    private void showLoadingDialog() {
        if (!processDia.isShowing()) {
            processDia.show();
        }
    }


    private void cancelLoadingDialog() {
        if (processDia.isShowing()) {
            processDia.cancel();
        }
    }


    private void requestAttestation() {

        // Gets the launching intent's extras, which must be present or b is null when read.
        showLoadingDialog();

        Bundle b = getIntent().getExtras();
        String name = b.getString("name");
        String idcard = b.getString("id");
        // 获取图片的base64字符串
        byte[] colorBytes = SilentLivenessImageHolder.getImageData();
        // Decodes the bytes stored in SilentLivenessImageHolder by onDetectOver's OK branch.
        Bitmap bit_1 = BitmapFactory.decodeByteArray(colorBytes, 0, colorBytes.length);
        // Scales the frame so its quality-100 JPEG is about 30 KB before Base64 encoding.
        Bitmap bit = imageZoom(bit_1);
        bs64 = Base64Util.bitmapToBase64(bit);
        Log.i("", "");

        returnData();

    }


    /**
     * 活体检测结束,返回相关信息
     */
    private void returnData() {
        // Copies the launching intent's extras, adds result=1 and the Base64 image, and finishes
        // with result code 3000, which the caller reads.
        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();
        extras.putInt("result", 1);
        extras.putString("bs64", bs64);
        intent.putExtras(extras);
        setResult(3000, intent);
        finish();
    }

    //活体检测接口
    private void requestCheck(String name, String idcard) {
        // Every response ends the activity with code 3000. Result 1 means passed, and bs64 is
        // replaced by the server's url field; result 2 means failed, with a message in info. A
        // successful response with no body only closes the dialog.
        RequestParams params = HttpTools.getParams();
        params.setUseJsonStreamer(true);
        params.put("name", name);
        params.put("cardNo", idcard);
        params.put("imageValue", bs64);
        HttpTools.post(user_identityMessageInfo, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                cancelLoadingDialog();
                if (bytes != null) {
                    String tmp = new String(bytes);
                    Log.i("csi", tmp);

                    SimpleResultInfo info = SimpleResultInfo.parse(tmp);

                    // Code 200 passes. Code 812 adds a hint to remove hats or coverings and try
                    // again. Any other code passes the server message through as-is.
                    if ("200".equals(info.code)) {
                        Toast.makeText(ThreeElementActivity.this, "核验通过!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        Bundle extras = getIntent().getExtras();
                        extras.putInt("result", 1);
                        extras.putString("bs64", info.url);
                        intent.putExtras(extras);
                        setResult(3000, intent);
                        finish();
                    } else if ("812".equals(info.code)) {
                        Toast.makeText(ThreeElementActivity.this, info.msg, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        Bundle extras = getIntent().getExtras();
                        extras.putInt("result", 2);
                        extras.putString("info", info.msg + ",请摘掉衣帽或遮挡物重新再试~");
                        intent.putExtras(extras);
                        setResult(3000, intent);
                        finish();
                    } else {
                        Toast.makeText(ThreeElementActivity.this, info.msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        Bundle extras = getIntent().getExtras();
                        extras.putInt("result", 2);
                        extras.putString("info", info.msg);
                        intent.putExtras(extras);
                        setResult(3000, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network or HTTP failure, the caller gets result 2 with a generic
                // server-error message.
                cancelLoadingDialog();
                Log.i("csi", "");
                Toast.makeText(ThreeElementActivity.this, "服务器异常,请稍后再试!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                Bundle extras = getIntent().getExtras();
                extras.putInt("result", 2);
                extras.putString("info", "服务器异常,请稍后再试!");
                intent.putExtras(extras);
                setResult(3000, intent);
                finish();

                finish();
            }
        });
    }


    /**
     * Scales by separate x and y factors through a Matrix; createBitmap with filter true smooths
     * the result. For example, 640×480 to 320×240 uses factors 0.5 and 0.5.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }


    /**
     * Measures size by encoding as JPEG at quality 100. If that exceeds 30 KB, both sides are
     * divided by the square root of the ratio, so the pixel count drops by that ratio: 120 KB
     * gives ratio 4 and square root 2, so 640×480 becomes 320×240.
     */
    private Bitmap imageZoom(Bitmap bitMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将字节换成KB
        double mid = 0;
        double maxSize = 30;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        double i = baos.toByteArray().length / 1024;
        if (i > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            mid = i / maxSize;
            double sqrtValue = Math.sqrt(mid);
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            double newWidth = bitMap.getWidth() / sqrtValue;
            double newHeight = bitMap.getHeight() / sqrtValue;
            bitMap = zoomImage(bitMap, newWidth, newHeight);
        }
        return bitMap;
    }


    /**
     * 将图片保存到本地，注意这里是 IO 操作，需要在线程中调用
     *
     * @param mBitmap 待保存的Bitmap
     */
    public File saveBitmapToFile(Bitmap mBitmap) {

        //file 如果不存在则新建一个空的
        //如果存在，则覆盖
        final String PHOTO_FILE_NAME = "life_photo.jpg";

        // The file name is concatenated to getCacheFile's result with no separator added here. Any
        // existing file is overwritten, and the image is written as JPEG at quality 60.
        File file = new File(StorageUtils.getCacheFile(this) + PHOTO_FILE_NAME);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


}
