package cn.com.shptbm.idcr;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native WLT photo decoder of ID-card readers. It decodes the stand-in ID card's photo
 * encoding ({@code device.IdCard}): 1024 bytes, a 32 x 32 grid of grey levels, one byte per cell, rows from
 * the top. The photo is written as a 102 x 126 24-bit BMP, each pixel the grey of its cell.
 *
 * @return 1 written, -1 the file is not a 1024-byte photo, -2 it could not be read or written
 */
public class DecodeWlt {
    public static final int WIDTH = 102, HEIGHT = 126;

    public int Wlt2Bmp(String wltPath, String bmpPath) {
        try {
            byte[] wlt = Files.readAllBytes(Paths.get(wltPath));
            if (wlt.length != 1024)
                return -1;
            int row = (WIDTH * 3 + 3) & ~3;
            ByteArrayOutputStream bmp = new ByteArrayOutputStream();
            bmp.write(new byte[]{'B', 'M'});
            le(bmp, 54 + row * HEIGHT, 4);
            le(bmp, 0, 4);
            le(bmp, 54, 4);
            le(bmp, 40, 4);
            le(bmp, WIDTH, 4);
            le(bmp, HEIGHT, 4);
            le(bmp, 1, 2);
            le(bmp, 24, 2);
            le(bmp, 0, 4);
            le(bmp, row * HEIGHT, 4);
            le(bmp, 2835, 4);
            le(bmp, 2835, 4);
            le(bmp, 0, 8);
            for (int y = HEIGHT - 1; y >= 0; y--) {
                for (int x = 0; x < WIDTH; x++) {
                    int g = wlt[(y * 32 / HEIGHT) * 32 + x * 32 / WIDTH] & 0xFF;
                    bmp.write(g);
                    bmp.write(g);
                    bmp.write(g);
                }
                bmp.write(new byte[row - WIDTH * 3]);
            }
            try (FileOutputStream out = new FileOutputStream(bmpPath)) {
                bmp.writeTo(out);
            }
            return 1;
        } catch (IOException e) {
            return -2;
        }
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++)
            out.write(i < 4 ? v >> (8 * i) : 0);
    }
}
