package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.File;

/**
 * Stand-in for SenseID silent liveness's SilentLivenessApi (vendor SDK with native code, not served by any registry).
 * The SDK runs only under a SenseTime licence; no licence is made here, so the licence check always refuses:
 * init reports ERROR_LICENSE_FILE_NOT_FOUND when the licence file is missing, ERROR_MODEL_FILE_NOT_FOUND when the
 * model is missing, and ERROR_LICENSE_INVALID otherwise (on the main thread). inputData before a successful init
 * is a call in the wrong state.
 */
public class SilentLivenessApi {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static OnLivenessListener listener;
    private static boolean initialized;
    private static float minFaceRate = 0.4f;
    private static float maxFaceRate = 0.8f;

    public static void init(Context context, String licensePath, String modelPath, OnLivenessListener livenessListener) {
        listener = livenessListener;
        initialized = false;
        final ResultCode refusal;
        if (licensePath == null || !new File(licensePath).isFile()) {
            refusal = ResultCode.ERROR_LICENSE_FILE_NOT_FOUND;
        } else if (modelPath == null || !new File(modelPath).isFile()) {
            refusal = ResultCode.ERROR_MODEL_FILE_NOT_FOUND;
        } else {
            refusal = ResultCode.ERROR_LICENSE_INVALID;
        }
        report(refusal);
    }

    public static void setFaceDistanceRate(float min, float max) {
        minFaceRate = min;
        maxFaceRate = max;
    }

    /**
     * This stub ignores the frame and its arguments, so no status or detection result ever comes,
     * unlike the SDK, which analyses frames once initialised.
     */
    public static void inputData(byte[] data, PixelFormat format, Size previewSize, Rect region, boolean frontCamera,
                                 int rotation) {
        if (!initialized) {
            report(ResultCode.ERROR_WRONG_STATE);
        }
    }

    private static void report(final ResultCode code) {
        final OnLivenessListener target = listener;
        if (target == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onError(code);
            }
        });
    }
}
