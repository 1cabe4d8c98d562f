package com.sensetime.liveness.silent;

import android.hardware.Camera;
import android.util.Size;

/**
 * Stand-in for the SenseID silent liveness sample's SenseCamera (vendor SDK, not served by any registry): the chosen
 * camera, its preview size and the rotation of its picture relative to the screen.
 */
public class SenseCamera {

    private final int facing;
    private final Size previewSize;

    SenseCamera(int facing, Size previewSize) {
        this.facing = facing;
        this.previewSize = previewSize;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** The usual sensor mounting: front cameras 270 degrees, back cameras 90. */
    public int getRotationDegrees() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }
}
