package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

/**
 * Stand-in for SenseID silent liveness's OnLivenessListener (vendor SDK, not served by any registry).
 */
public interface OnLivenessListener {
    void onInitialized();

    void onStatusUpdate(int status, FaceOcclusion occlusion, int distance);

    void onError(ResultCode resultCode);

    void onDetectOver(ResultCode resultCode, byte[] silentData, List imageDatas, Rect faceRect);
}
