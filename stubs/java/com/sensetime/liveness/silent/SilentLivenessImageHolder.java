package com.sensetime.liveness.silent;

import android.graphics.Rect;

/**
 * Stand-in for the SenseID silent liveness sample's SilentLivenessImageHolder (vendor SDK, not served by any
 * registry): the best face picture of the last detection, handed between screens.
 */
public class SilentLivenessImageHolder {

    private static byte[] imageData;
    private static Rect faceRect;

    public static synchronized void setImageData(byte[] data, Rect rect) {
        imageData = data;
        faceRect = rect;
    }

    public static synchronized byte[] getImageData() {
        return imageData;
    }

    public static synchronized Rect getFaceRect() {
        return faceRect;
    }
}
