/*
 * Checks the printer commands built from bitmaps by BitMapHandle and BitMapHandler. A small
 * pattern with known dots becomes a GS * column raster, whose header holds x and y counts in units
 * of 8 dots and is followed by x * y * 8 bytes. The tests also cover a centred variant padded with
 * blank columns, and a tall image split into pieces whose heights and dots add up. The last test
 * shows the handler giving either that column raster or a row raster followed by a closing
 * command.
 */
package com.dralero.mid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.mid.bean.PrintCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitMapHandleTest {

    /** 16x8, white, with the left column and the top right dot black */
    private static Bitmap pattern() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 8; y++) {
            bitmap.setPixel(0, y, Color.BLACK);
        }
        bitmap.setPixel(15, 0, Color.BLACK);
        return bitmap;
    }

    /**
     * Expected raster for the pattern: one byte per dot column holding eight vertical dots with
     * the top dot in the high bit, so the full left column is FF and the single top dot at the
     * right edge is 80.
     */
    private static byte[] columns() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xFF;
        data[15] = (byte) 0x80;
        return data;
    }

    @Test
    public void bitmapBecomesColumnRaster() {
        List<?> pieces = BitMapHandle.createPrintBmp(pattern(), PrintCmd.PRINT_BMP_MODE_DEFAULT);
        assertEquals(1, pieces.size());
        // Header 1D 2A, then width 2 (16 dots / 8) and height 1 (8 rows / 8), then the 16 column
        // bytes.
        byte[] expected = new byte[20];
        expected[0] = 0x1D;
        expected[1] = 0x2A;
        expected[2] = 2;
        expected[3] = 1;
        System.arraycopy(columns(), 0, expected, 4, 16);
        assertArrayEquals(expected, (byte[]) pieces.get(0));
    }

    @Test
    public void centredRasterIsPaddedToTheMiddleOfTheLine() {
        byte[] data = (byte[]) BitMapHandle.createPrintBmp(pattern(), PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER).get(0);
        // 2 bytes of image in a 48-byte line: 23 blank byte columns (184 dots) first, 25 bytes wide in all
        assertEquals(25, data[2]);
        // The 23 comes from (48 - 2) / 2, a line being 48 units of 8 dots. The expected length
        // adds no blank columns on the right.
        assertEquals(4 + 184 + 16, data.length);
        assertArrayEquals(new byte[184], Arrays.copyOfRange(data, 4, 188));
        assertArrayEquals(columns(), Arrays.copyOfRange(data, 188, 204));
    }

    @Test
    public void tallBitmapIsCutIntoPiecesThatAddUp() {
        // 203 rows is not a multiple of 8, so the pieces total 208 rows. The dot count is still
        // exactly 384 * 203, so the 5 added rows are blank.
        Bitmap tall = Bitmap.createBitmap(384, 203, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLACK);
        int height = 0;
        int dots = 0;
        for (Object piece : BitMapHandle.createPrintBmp(tall, PrintCmd.PRINT_BMP_MODE_DEFAULT)) {
            byte[] data = (byte[]) piece;
            assertEquals(48, data[2]);
            // Each piece is the full 48 units wide and holds 48 * 8 bytes for each unit of its
            // height after the 4-byte header.
            assertEquals(4 + 48 * 8 * data[3], data.length);
            height += data[3] * 8;
            for (int i = 4; i < data.length; i++) {
                dots += Integer.bitCount(data[i] & 0xFF);
            }
        }
        assertEquals(208, height);
        assertEquals(384 * 203, dots);
    }

    @Test
    public void bitMapHandlerGivesRowRasterOrColumnRaster() {
        // Expected row raster: header 1D 2C with 2 bytes per row and a height count of 1, then 8
        // rows of 2 bytes with the leftmost dot in the high bit. The first row is 80 01 for the
        // left dot and the top-right dot, and the others are only 80. A trailing 1D 2F 00 closes
        // it.
        byte[] rows = new byte[4 + 16 + 3];
        System.arraycopy(new byte[] { 0x1D, 0x2C, 2, 1, (byte) 0x80, 0x01 }, 0, rows, 0, 6);
        for (int y = 1; y < 8; y++) {
            rows[4 + 2 * y] = (byte) 0x80;
        }
        System.arraycopy(new byte[] { 0x1D, 0x2F, 0 }, 0, rows, 20, 3);
        assertArrayEquals(rows, convert(true));

        byte[] columns = new byte[20];
        System.arraycopy(new byte[] { 0x1D, 0x2A, 2, 1 }, 0, columns, 0, 4);
        System.arraycopy(columns(), 0, columns, 4, 16);
        assertArrayEquals(columns, convert(false));
    }

    /**
     * Runs the handler on the pattern. setNewInterface selects the row form, process runs before
     * the chunks are read, and null chunks from next are skipped; the pattern must fit in exactly
     * one chunk.
     */
    private static byte[] convert(boolean newInterface) {
        BitMapHandler handler = new BitMapHandler();
        handler.setBitmapResouce(pattern());
        if (newInterface) {
            handler.setNewInterface();
        }
        handler.process();
        List<byte[]> chunks = new ArrayList<>();
        while (handler.hasNext()) {
            byte[] chunk = handler.next();
            if (chunk != null) {
                chunks.add(chunk);
            }
        }
        assertEquals(1, chunks.size());
        return chunks.get(0);
    }
}
