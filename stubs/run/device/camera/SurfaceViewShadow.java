package device.camera;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display's surfaces: as on a phone, a SurfaceView's surface is created when its window is
 * attached, so the holder's callbacks hear surfaceCreated (Robolectric's own shadow never calls them).
 * Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class SurfaceViewShadow extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(getFakeSurfaceHolder());
        }
    }
}
