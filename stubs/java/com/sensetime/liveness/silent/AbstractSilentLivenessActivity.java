package com.sensetime.liveness.silent;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SenseID silent liveness sample's base activity (front camera; vendor SDK, not served by any
 * registry). It lays out the preview with a note and an icon, copies the licence and model from assets into
 * FILES_PATH (when the app ships them), and receives the camera's preview frames (onPreviewFrame) from its
 * subclass's point of view. FILE_IMAGE is where the detected face is saved.
 */
public abstract class AbstractSilentLivenessActivity extends Activity implements Camera.PreviewCallback {

    private static final String[] ASSETS = {"SenseID_Liveness_Silent.lic", "SenseID_Silent_Liveness.model"};
    private static final Size PREVIEW_SIZE = new Size(640, 480);

    protected boolean mInputData;
    protected TextView mNoteTextView;
    protected ImageView mNoticeImage;
    protected CameraPreviewView mCameraPreviewView;
    protected SenseCamera mSenseCamera;
    protected String FILES_PATH;
    protected String FILE_IMAGE;

    protected int cameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FILES_PATH = getFilesDir().getAbsolutePath() + File.separator;
        FILE_IMAGE = FILES_PATH + "silent_liveness" + File.separator + "image.jpg";
        copyAssets();

        mSenseCamera = new SenseCamera(cameraFacing(), PREVIEW_SIZE);
        mCameraPreviewView = new CameraPreviewView(this);
        mCameraPreviewView.setPictureSize(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight());
        mNoteTextView = new TextView(this);
        mNoteTextView.setTextColor(Color.WHITE);
        mNoteTextView.setGravity(Gravity.CENTER);
        mNoticeImage = new ImageView(this);

        LinearLayout notice = new LinearLayout(this);
        notice.setOrientation(LinearLayout.VERTICAL);
        notice.setGravity(Gravity.CENTER_HORIZONTAL);
        notice.addView(mNoticeImage);
        notice.addView(mNoteTextView);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mCameraPreviewView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(notice, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void copyAssets() {
        for (String name : ASSETS) {
            File target = new File(FILES_PATH, name);
            try (InputStream in = getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // not shipped: the SDK's init reports the missing file
            }
        }
    }
}
