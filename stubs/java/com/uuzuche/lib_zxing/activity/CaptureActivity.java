package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for lib_zxing's CaptureActivity (not served by any registry). There is no camera here: the frame the
 * camera would see is handed in with {@link #setCameraFrame(Bitmap)}. On resume, a waiting frame is decoded with
 * zxing core and the activity finishes with RESULT_OK and extras result_type (1 decoded / 2 not decoded) and
 * result_string. Without a frame it shows its prompt and waits; Back cancels.
 */
public class CaptureActivity extends Activity {

    private static Bitmap cameraFrame;

    /** The image the camera sees next (consumed by the next scan). */
    public static synchronized void setCameraFrame(Bitmap frame) {
        cameraFrame = frame;
    }

    private static synchronized Bitmap takeFrame() {
        Bitmap frame = cameraFrame;
        cameraFrame = null;
        return frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setText("将二维码放入框内，即可自动扫描");
        setContentView(prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap frame = takeFrame();
        if (frame == null) {
            return;
        }
        String text = CodeUtils.decode(frame);
        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, text);
        } else {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
        }
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
