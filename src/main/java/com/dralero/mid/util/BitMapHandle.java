/*
 * Turns an Android bitmap into printer raster byte arrays. Each public create method copies the
 * source to RGB_565, pads it to multiples of 8 with imAdd, and passes it to cutImage. cutImage
 * scales it through convertImage (zoomImage or zoomImage1), reduces every pixel to one of two
 * values, splits the result into horizontal strips and pads each strip again. The create method
 * then packs each strip into bits behind a short header, eight pixels per byte with the most
 * significant bit first, and returns one byte array per strip in top-to-bottom order. All methods
 * share the static bout stream, which is reassigned for each strip.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dralero.mid.bean.PrintCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitMapHandle {


	/**
	 * Reassigned for every strip by all three create methods; being static, calls running on
	 * different threads would write through the same field.
	 */
	private static ByteArrayOutputStream bout;

	/**
	 * Pixel budget: an image with w*h at most 2000 is not cut, and strips in the default mode get
	 * (2000 / w) * 8 rows.
	 */
	private static int UNIT = 0x7d0;
	private static int MAX_WIDTH = 384;

	/**
	 * RGB_BLACK (all bits set) is encoded as a 0 bit and also fills padding; RGB_WHITE is encoded
	 * as a 1 bit.
	 */
	private static int RGB_BLACK = 0xffffffff;
	private static int RGB_WHITE = 0xff000000;

	/**
	 * Both sizes zero selects a proportional shrink to MAX_WIDTH; otherwise the image is stretched
	 * to exactly width x height. Each pixel is then judged only by its low (blue) byte: 128 or
	 * more becomes RGB_BLACK, less becomes RGB_WHITE, so the encoders need only an equality test.
	 */
	private static Bitmap convertImage(Bitmap bm, int width, int height) {
		Bitmap result;
		if (width == 0 && height == 0) {
			result = zoomImage(bm);
		} else {
			result = zoomImage1(bm, width, height);
		}
		int w = result.getWidth();
		for (int i = 0; i < w; i++) {
			int h = result.getHeight();
			for (int j = 0; j < h; j++) {
				result.setPixel(i, j,
						(result.getPixel(i, j) & 0xff) >= 128 ? RGB_BLACK : RGB_WHITE);

			}
		}
		return result;
	}

	/**
	 * 
	 * @param src
	 * @param isLargeWidth
	 * @return List<byte[]>
	 */
	public static ArrayList createLargePrintBmp(Bitmap src, boolean isLargeWidth) {

		// convertImage may call setPixel on this very bitmap when neither imAdd nor zoomImage
		// creates a new one, so a mutable copy keeps the caller's bitmap unchanged.
		src = src.copy(Bitmap.Config.RGB_565, true);
		// -1 makes cutImage size strips from 1000 pixels; -2 falls through to its 2000-pixel
		// default.
		Bitmap[] mbs = cutImage(imAdd(src), isLargeWidth ? -1 : -2, 0, 0);
		ArrayList list = new ArrayList();
		for (int i = 0; i < mbs.length; i++) {
			bout = new ByteArrayOutputStream();
			int w = mbs[i].getWidth();
			int h = mbs[i].getHeight();
			byte nL = (byte) (w / 8);
			int h1 = h / 8;
			int n = nL % 2 == 0 ? 0 : 1;
			if (isLargeWidth) {
				// In large-width mode the first header byte is the byte count of one output row:
				// half of nL rounded up, plus 24. Example: w=200 gives nL=25, written as 37, which
				// equals 11 leading zero bytes + 25 data bytes + 1 trailing zero byte per row.
				nL = (byte) (n == 0 ? nL / 2 + 24 : (nL + 1) / 2 + 24);
			}
			bout.write(nL &0xff);
			// Strip height in units of 8 rows, as two bytes, high byte first.
			bout.write(h1 >>> 8);
			bout.write(h1 & 0xff);

			// Rows go top to bottom; within a row, pixels fill each byte from bit 7 down, and a
			// byte is written after every 8 pixels, so w must be a multiple of 8, which imAdd
			// ensures.
			for (int y = 0; y < h; y++) {

				if (isLargeWidth) {
					try {
						// Left margin of half the unused width of a 384-dot line, in bytes: (384 -
						// w) / 16.
						bout.write(new byte[(384 - w) / 16]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				int t = 0x0;
				int j = 1 << 7;

				for (int x = 0; x < w; x++) {

					int tmp = mbs[i].getPixel(x, y);

					if (tmp == RGB_WHITE) {
						t += j;
					}

					j = j >> 1;

					if (j == 0) {
						bout.write(t &0xff);
						t = 0x0;
						j = 1 << 7;
					}
				}
				// With an odd nL the margin above rounds down, so one zero byte per row keeps the
				// row length equal to the header value.
				if (isLargeWidth && n != 0) {
					try {
						bout.write(new byte[1]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			list.add(bout.toByteArray());

			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrayList createPrintBmp(Bitmap src, int printMode) {

		src = src.copy(Bitmap.Config.RGB_565, true);
		Bitmap[] mbs = cutImage(imAdd(src), printMode, 0, 0);
		ArrayList list = new ArrayList();
		for (int i = 0; i < mbs.length; i++) {
			bout = new ByteArrayOutputStream();
			int w = mbs[i].getWidth();
			int h = mbs[i].getHeight();
			byte nL = (byte) (w / 8);
			byte nH = (byte) (h / 8);
			int n = nL % 2 == 0 ? 0 : 1;
			// Each strip starts with 0x1d 0x2a, a width byte in units of 8 columns and a height
			// byte in units of 8 rows, followed by column-major pixel data.
			bout.write(0x1d);
			bout.write(0x2a);
			// The two center modes declare a width of half of nL rounded up, plus 24 units, the
			// same value createLargePrintBmp uses.
			if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER)
				bout.write((byte) (n == 0 ? nL / 2 + 24 : (nL + 1) / 2 + 24)&0xff);
			else
				bout.write(nL &0xff);
			bout.write(nH&0xff);
			if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
				// One 8-column unit takes 8*nH bytes, so 4*nH*(48-nL) zero bytes is (48-nL)/2
				// blank units in front. Example: w=200, nL=25, declared 37 = 11.5 blank + 25 image
				// + 0.5 trailing units.
				int templen = 4 * nH * (48 - nL);
				try {
					System.out.println("templen :" + templen);
					bout.write(new byte[templen]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Outer loop over x, inner over y: each column is packed top to bottom into h/8 bytes,
			// with the top pixel in bit 7.
			for (int x = 0; x < w; x++) {
				int t = 0x0;
				int j = 1 << 7;
				for (int y = 0; y < h; y++) {

					int tmp = mbs[i].getPixel(x, y);
					int r = tmp & 0xff0000;
					int g = tmp & 0xff00;
					int b = tmp & 0xff;
					r >>= 16;
					g >>= 8;
					int[] rgbs = { r, g, b };
					if (tmp == RGB_WHITE)
						t += j;

					j >>= 1;
					if (j == 0) {
						bout.write(t &0xff);
						t = 0x0;
						j = 1 << 7;
					}
				}
			}

			// For an odd nL the half unit left out in front is added after the image as 4*nH zero
			// bytes, i.e. 4 blank columns.
			if ((printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER)
					&& n != 0) {
				int templen = 4 * nH;
				try {
					System.out.println("templen :" + templen);
					bout.write(new byte[templen]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			list.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Stretches the source to width x height, cutting it into 1000-pixel strips, and encodes each
	 * strip like createPrintBmp, shifted right by mode dots rounded down to a multiple of 8.
	 * Example: mode=100 adds 12 to the width byte and writes 8*nH*12 zero bytes first, giving 96
	 * blank columns.
	 */
	public static ArrayList createPrintBmp1(Bitmap src, int mode,
			int width, int height) {
		src = src.copy(Bitmap.Config.RGB_565, true);
		Bitmap[] mbs = cutImage(imAdd(src), -1, width, height);
		ArrayList list = new ArrayList();
		for (int i = 0; i < mbs.length; i++) {
			bout = new ByteArrayOutputStream();
			int w = mbs[i].getWidth();
			int h = mbs[i].getHeight();
			byte nL = (byte) (w / 8);
			byte nH = (byte) (h / 8);
			int n = nL % 2 == 0 ? 0 : 1;
			bout.write(0x1d);
			bout.write(0x2a);
			// mode / 8 blank byte columns are put in front of the image
			bout.write((mode/8+nL)&0xff);
			bout.write(nH&0xff);
			
			int templen = 8 * nH * (mode / 8);
			try {
				bout.write(new byte[templen]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			for (int x = 0; x < w; x++) {
				int t = 0x0;
				int j = 1 << 7;
				for (int y = 0; y < h; y++) {

					int tmp = mbs[i].getPixel(x, y);
					int r = tmp & 0xff0000;
					int g = tmp & 0xff00;
					int b = tmp & 0xff;
					r >>= 16;
					g >>= 8;
					int[] rgbs = { r, g, b };
					if (tmp == RGB_WHITE)
						t += j;

					j >>= 1;
					if (j == 0) {
						bout.write(t &0xff);
						t = 0x0;
						j = 1 << 7;
					}
				}
			}
		
			list.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Scales and thresholds src, then splits it top to bottom into strips of numOfLine rows.
	 * numOfLine is (budget / w) * 8, so it is always a multiple of 8. Example in a center mode:
	 * w=384 gives 1000/384=2, so 16-row strips, and h=100 yields six 16-row strips plus a 4-row
	 * strip that imAdd pads to 8. Images with w*h at most UNIT come back as a single padded
	 * bitmap.
	 */
	private static Bitmap[] cutImage(Bitmap src, int printMode, int width,
			int height) {
		Bitmap dest = convertImage(src, width, height);

		int w = dest.getWidth();
		int h = dest.getHeight();
		if (w * h <= UNIT) {
			return new Bitmap[] { imAdd(dest) };
		}

		int numOfLine = 0;

		// centered and large-width output use smaller pieces
		if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER||printMode == -1) {
			numOfLine = 1000 / w * 8;
		} else {

			numOfLine = UNIT / w * 8;
		}
		System.out.println("piece" + numOfLine + "height" + h);

		boolean hasD = h%numOfLine!=0;
		int[] pieces = new int[hasD?h/numOfLine+1:h/numOfLine];
		for (int i = 0, len = pieces.length; i < len; i++) {
			if (i != len - 1){
				pieces[i] = numOfLine;
			}else
				pieces[i] = hasD ? h % numOfLine : numOfLine;
		
		}
		Bitmap[] mbs = new Bitmap[pieces.length];

		int heightIndex = 0;
		for (int i = 0, len = pieces.length; i < len; i++) {

			mbs[i] = Bitmap.createBitmap(dest, 0, heightIndex, w, pieces[i]);
			mbs[i] = imAdd(mbs[i]);

			heightIndex += pieces[i];
		}
		return mbs;

	}

	/**
	 * Pads width and height up to the next multiple of 8 (e.g. 100x30 to 104x32), copying pixels
	 * and filling the added area with RGB_BLACK, which encodes as 0 bits; returns the input itself
	 * when both sizes are already multiples of 8.
	 */
	private static Bitmap imAdd(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w % 8 == 0 && h % 8 == 0)
			return bitmap;
		if (w % 8 != 0) {
			w = w + (8 - w % 8);
		}
		if (h % 8 != 0) {
			h = h + (8 - h % 8);
		}

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int rgb;
				if (i < bitmap.getWidth() && j < bitmap.getHeight()) {

					rgb = bitmap.getPixel(i, j);
				} else {
					rgb = RGB_BLACK;
				}

				result.setPixel(i, j, rgb);
			}
		}
		return result;
	}

	private static void saveImg(Bitmap bitmap, int test) {
		File dir = new File("/sdcard/testbmp");
		File file = new File("/sdcard/testbmp/" + test + ".png");

		if (file.exists()) {
			file.delete();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			FileOutputStream out = new FileOutputStream(dir.getPath() + "/"
					+ test + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Only images at least MAX_WIDTH wide are changed: wider ones shrink by the same factor on
	 * both axes (e.g. 768x200 becomes 384x100), and exactly 384 passes through createBitmap with
	 * scale 1.
	 */
	private static Bitmap zoomImage(Bitmap bgimage) {
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		if (width < MAX_WIDTH)
			return bgimage;
		// 缩放比例
		float scaleWidth = 1;
		if (width > MAX_WIDTH)
			scaleWidth = (float) MAX_WIDTH / width;
		float scaleHeight = scaleWidth;
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
		return bitmap;
	}
	
	/**
	 * Uses a separate factor for each axis, so the aspect ratio is not kept.
	 */
	private static Bitmap zoomImage1(Bitmap bgimage,int destwidth,int destheight) {
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		System.out.println("destwidth:"+destwidth+",width:"+width);
		System.out.println("destheight:"+destheight+",height:"+height);

		// 缩放比例
		float scaleWidth = (float) destwidth / width;
		float scaleHeight = (float) destheight / height;
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
		return bitmap;
	}
}
