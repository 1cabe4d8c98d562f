/*
 * Checks QRCodeEncoder output by reading it back with the ZXing QR reader for an ASCII text and a
 * Chinese text. It also checks that a barcode bitmap has the requested width and height, and that
 * EAN-13 content with a wrong check digit gives no bitmap.
 */
package com.dralero.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeEncoderTest {

    @Test
    public void qrCodeImageReadsBackAsItsText() throws Exception {
        for (String text : new String[] { "https://hotel.example/order/8208", "房号 8208" }) {
            Bitmap qr = QRCodeEncoder.getQRCodeBmp(text, 200);
            int[] pixels = new int[200 * 200];
            // The pixels are read as a 200-wide grid, so the QR bitmap must be exactly the 200 by
            // 200 size passed in.
            qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
            assertEquals(text, new QRCodeReader().decode(image).getText());
        }
    }

    @Test
    public void barcodeImageHasItsSizeAndBadContentGivesNone() {
        Bitmap ean = QRCodeEncoder.getCodeBmp("6901234567892", 300, 80, BarcodeFormat.EAN_13);
        assertEquals(300, ean.getWidth());
        assertEquals(80, ean.getHeight());
        // For 690123456789 the weighted sum is 26 + 3 * 34 = 128, so the check digit is 2. Content
        // ending in 0 is therefore invalid, and null is expected.
        assertNull(QRCodeEncoder.getCodeBmp("6901234567890", 300, 80, BarcodeFormat.EAN_13));
    }
}
