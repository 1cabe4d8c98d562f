package device.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's cameras: Robolectric's own camera shadow has no camera and takes empty pictures; this
 * phone has a back camera (0) and a front camera (1), and a picture is a JPEG of what is in front of the lens,
 * {@link #scene} (a test may put a person's photo there; by default a plain drawn head and shoulders).
 * Registered in robolectric.properties.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    /** what the lens sees */
    public static Bitmap scene;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = cameraId == 1 ? 270 : 90;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, null); // no raw buffer, as on most phones
        }
        if (jpeg != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            (scene != null ? scene : person()).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private static Bitmap person() {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(200, 210, 220));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(40, 60, 110));
        canvas.drawOval(60, 460, 420, 760, paint);
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(150, 180, 330, 420, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(205, 280, 12, paint);
        canvas.drawCircle(275, 280, 12, paint);
        return picture;
    }
}
