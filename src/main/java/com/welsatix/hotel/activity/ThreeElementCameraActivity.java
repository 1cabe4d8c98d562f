/*
 * Takes a still photo with the device camera and hands it back to the caller as Base64. onCreate
 * builds the screen, creates MyHandler and reads name and id; if the intent has no extras, the
 * handler closes the activity after 1.5 s. The surface callback opens the camera when the surface
 * exists and releases it when the surface is destroyed. The take-picture button triggers a
 * capture: pictureCallback rotates the JPEG, imageZoom shrinks it to about 30 KB, and returnData
 * finishes with result code 3000. The camera button toggles between camera IDs 0 and 1.
 */
package com.welsatix.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Base64Util;
import com.gyf.immersionbar.ImmersionBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 相机方式三要素验证
 */
public class ThreeElementCameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys read by initBundle; requestAttestation reads the same keys as literal strings.
     */
    public static final String EXTRA_FACE_VERIFY_NAME = "name";
    public static final String EXTRA_FACE_VERIFY_IDCARD = "id";

    /**
     * Surface size, captured in onWindowFocusChanged; it stays 0 until then.
     */
    private int viewWidth;
    private int viewHeight;
    private String idcard;
    private String name;
    private Button takePic;
    private String bs64;
    /**
     * Tracks which camera switchCamera opened last. It starts at 1, while initCamera opens the
     * highest camera index.
     */
    private int mCameraId = 1;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Message code that MyHandler treats as a request to finish the activity.
     */
    private static final int CODE_FINISH = 100;


    MyHandler myHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_verify_camera1);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // Created on the main thread, so its messages run there; it must exist before initBundle,
        // which may post to it.
        myHandler =new MyHandler(this);
        initView();
        initBundle();
    }

    @Override
    public void initView() {
        tv_common_title.setText("人证核验");
        takePic = findViewById(R.id.activity_face_verify_take_pic);
        takePic.setOnClickListener(this);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setVisibility(View.VISIBLE);
        iv_camera.setOnClickListener(this);

        mSurfaceView = findViewById(R.id.surface_view_camera2_activity);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera follows the surface: it is opened when the surface is created and stopped and
        // released when the surface is destroyed.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initCamera();

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mCamera != null) {
                    mCamera.stopPreview(); //停掉原来摄像头的预览
                    mCamera.release(); //释放资源
                }
            }
        });
        mSurfaceView.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The surface size is known only after layout, so it is read here rather than in onCreate.
        if (mSurfaceView != null) {
            this.viewWidth = mSurfaceView.getWidth();
            this.viewHeight = mSurfaceView.getHeight();
        }
    }

    private void initBundle() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            name = b.getString(EXTRA_FACE_VERIFY_NAME, "");
            idcard = b.getString(EXTRA_FACE_VERIFY_IDCARD, "");
        } else {
            // Without extras, the activity closes after 1500 ms through the handler.
            myHandler.sendEmptyMessageDelayed(CODE_FINISH,1500);
        }

    }

    private void initCamera() {
        // Opens the highest camera index; on a device with two cameras that is index 1.
        mCamera = Camera.open(Camera.getNumberOfCameras() - 1);
        // Affects only the on-screen preview, not the captured JPEG bytes, which is why
        // pictureCallback rotates the image itself.
        mCamera.setDisplayOrientation(90);    //解决预览时90度旋转

        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFpsRange(viewWidth, viewHeight);

                parameters.setPreviewFpsRange(4, 10);//设置帧数范围
                parameters.setPictureFormat(ImageFormat.JPEG); //设置照片格式
                parameters.set("jpeg-quality", 90); //设置照片质量
                parameters.setPictureSize(viewWidth, viewHeight);
                // The preview surface must be attached before startPreview.
                mCamera.setPreviewDisplay(mSurfaceHolder);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);   //连续聚焦

                mCamera.startPreview();
                mCamera.cancelAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_face_verify_take_pic:
                // Taps are ignored until surfaceCreated or switchCamera has opened a camera.
                if (mCamera == null) {
                    return;
                }
                // The shutter and raw callbacks do nothing; only the third callback,
                // pictureCallback, receives the JPEG.
                mCamera.takePicture(new Camera.ShutterCallback() {   //捕获图片后的第一时间执行的方法
                    @Override
                    public void onShutter() {
                    }
                }, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) { //会第二个执行的回调,拿到图片的二进制数组
                    }
                }, pictureCallback);
                break;
            case R.id.iv_camera:
                switchCamera();
                break;
            default:
                break;
        }
    }


    /**
     * Once focus succeeds, it takes a picture through the same JPEG callback; a failed focus does
     * nothing.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                    }
                }, pictureCallback);
            }
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //用来处理捕获的照片数据
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Data that fails to decode is dropped silently, and the activity stays open.
            if (bitmap == null) {
                return;
            }
            Matrix m = new Matrix();
            // A quarter turn, so width and height swap: a 1280×960 capture becomes 960×1280.
            m.setRotate(-90);//旋转的角度
            Bitmap rotationBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);  //旋转操作
            if (rotationBitmap != null) {
                requestAttestation(rotationBitmap);
            }

        }
    };

    private void requestAttestation(final Bitmap bitmap) {
        // Needs the launching intent's extras; b is null without them.
        Bundle b = getIntent().getExtras();
        String name = b.getString("name");
        String idcard = b.getString("id");

        //压缩后转为base64
        Bitmap bit = imageZoom(bitmap);
        bs64 = Base64Util.bitmapToBase64(bit);
        Log.i("", "");

        returnData();
    }


    /**
     * 活体检测结束,返回相关信息
     */
    private void returnData() {
        // Copies the launching extras, adds result=1 and the Base64 image, and finishes with
        // result code 3000.
        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();
        extras.putInt("result", 1);
        extras.putString("bs64", bs64);
        intent.putExtras(extras);
        setResult(3000, intent);
        finish();
    }


    /**
     * Scales by separate x and y factors through a Matrix with filtering; 640×480 to 320×240 uses
     * factors 0.5 and 0.5.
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

    private Bitmap imageZoom(Bitmap bitMap) {
        //将bitmap放至数组中，意在获得bitmap的大小（与实际读取的原文件要大）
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera if one is still held.
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();// 释放资源
            // Nulling the field makes onClick's check and any later release skip a camera that has
            // already been released.
            mCamera = null;
        }
    }

    //切换摄像头
    public void switchCamera() {
        // Releases the current camera, opens the other of IDs 0 and 1, and flips mCameraId to
        // match before restarting the preview on the same surface. Starting from mCameraId 1, the
        // first switch opens camera 0.
        releaseCamera();
        mCamera = Camera.open(mCameraId == 0 ? 1 : 0);
        if (mCameraId == 1) {
            mCameraId = 0;
        } else mCameraId = 1;
        mCamera.setDisplayOrientation(90);    //解决预览时90度旋转
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFpsRange(viewWidth, viewHeight);

                parameters.setPreviewFpsRange(4, 10);//设置帧数范围
                parameters.setPictureFormat(ImageFormat.JPEG); //设置照片格式
                parameters.set("jpeg-quality", 90); //设置照片质量
                parameters.setPictureSize(viewWidth, viewHeight);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);   //连续聚焦
                mCamera.startPreview();
                mCamera.cancelAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private Camera getCamera(int id) {
        // Returns null instead of throwing when the camera can't be opened.
        Camera camera = null;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * 自定义Handler子类
     */
    public static class MyHandler extends Handler {
        // 弱引用 ，防止内存泄露
        private final WeakReference<Activity> activityWeakReference;

        public MyHandler(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            Activity activity = activityWeakReference.get();
            // Finishes only on CODE_FINISH, and only if the activity has not yet been
            // garbage-collected.
            if (type == CODE_FINISH && activity != null) {
                activity.finish();
            }
        }
    }


}
