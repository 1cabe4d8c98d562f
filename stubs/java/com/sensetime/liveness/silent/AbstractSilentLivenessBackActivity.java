package com.sensetime.liveness.silent;

import android.hardware.Camera;

/**
 * Stand-in for the SenseID silent liveness sample's back-camera base activity (vendor SDK, not served by any
 * registry): as AbstractSilentLivenessActivity, with the back camera.
 */
public abstract class AbstractSilentLivenessBackActivity extends AbstractSilentLivenessActivity {

    @Override
    protected int cameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
