/*
 * Renders content with PrinterDataAdvBuilder into a single bitmap and inspects its pixels. The
 * checks are that the image is 384 dots wide, that the text leaves dark pixels, that a centred
 * bitmap lands in the middle of the line, and that upside-down left-aligned text ends up on the
 * right.
 */
package com.dralero.dev.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.dev.printer.PrinterDataParams.Align;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterDataAdvBuilderTest {

    @Test
    public void composesTextAndCentredBitmapIntoOneImage() {
        PrinterDataAdvBuilder builder = new PrinterDataAdvBuilder();
        builder.addText("Welsatix 酒店");
        Bitmap block = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        block.eraseColor(Color.BLACK);
        builder.addBitmap(block, Align.center);
        Bitmap image = builder.build();

        assertEquals(384, image.getWidth());
        // The test takes the last 24 rows to hold the 20-row block with its spacing, and every row
        // above them to be the text.
        int textHeight = image.getHeight() - 24;
        int dark = 0;
        for (int y = 0; y < textHeight; y++) {
            for (int x = 0; x < 384; x++) {
                dark += Color.red(image.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue(dark > 0);
        // Row 10 of that part crosses the block. A 100-wide block centred in 384 dots starts at
        // (384 - 100) / 2 = 142 and ends at 241, so pixels 141 and 242 stay white.
        int y = textHeight + 10;
        assertEquals(Color.WHITE, image.getPixel(141, y));
        assertEquals(Color.BLACK, image.getPixel(142, y));
        assertEquals(Color.BLACK, image.getPixel(241, y));
        assertEquals(Color.WHITE, image.getPixel(242, y));
    }

    @Test
    public void upsideDownLeftAlignedTextEndsOnTheRight() {
        PrinterDataParams params = new PrinterDataParams();
        params.setTextSize(24.0F);
        params.setAlign(Align.left);
        params.setUpsetDown(true);
        PrinterDataAdvBuilder builder = new PrinterDataAdvBuilder();
        builder.addText("MMMM", params);
        Bitmap image = builder.build();

        int left = 0;
        int right = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < 384; x++) {
                if (Color.red(image.getPixel(x, y)) < 128) {
                    // Upside-down output mirrors the line, so left alignment must put every dark
                    // pixel in the right half, from x = 192 on.
                    if (x < 192) left++; else right++;
                }
            }
        }
        assertTrue(right > 0);
        assertEquals(0, left);
    }
}
