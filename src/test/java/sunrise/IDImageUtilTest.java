package sunrise;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import device.IdCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDImageUtilTest {
    /** The card's 1024-byte photo becomes a 102 x 126 bitmap whose light background is transparent. */
    @Test
    public void decodesThePhoto() {
        Bitmap photo = IDImageUtil.dealIDImage(IdCard.sample().photo());
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
        assertEquals(0, photo.getPixel(0, 0) >>> 24);
        assertEquals(255, photo.getPixel(51, 60) >>> 24);
    }

    /** The photo as BMP bytes (the decoder was handed null and the result thrown away). */
    @Test
    public void photoAsBytes() {
        byte[] bmp = IDImageUtil.dealIDImageToByteArray(IdCard.sample().photo());
        assertEquals("BM", new String(bmp, 0, 2));
        assertEquals(54 + 308 * 126, bmp.length);
    }

    /** Decoding the photo leaves no photo file behind, neither in shared storage nor in the app's own. */
    @Test
    public void leavesNoPhotoFiles() {
        IDImageUtil.dealIDImage(IdCard.sample().photo());
        IDImageUtil.dealIDImageToByteArray(IdCard.sample().photo());
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), new File(System.getProperty("java.io.tmpdir"))})
            for (String name : new String[]{"123.wlt", "123.png"})
                assertFalse(name, new File(dir, name).exists());
    }
}
