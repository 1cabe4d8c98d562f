/*
 * Converts a bitmap to printer byte arrays per instance and hands them out through hasNext and
 * next. setBitmapResouce shrinks the source to at most MAX_WIDTH; setAlign, setMode and
 * setNewInterface change settings; process sets processing and starts a ConvertProcess with this
 * handler and the stored bitmap. next takes byte arrays from the head of sCaches and blocks on
 * locker while the list is empty, until releaseLocker wakes it. The package-private helpers align,
 * threshold, cut into strips, pad, and encode in row-major (0x1d 0x2c) or column-major (0x1d 0x2a)
 * form.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dralero.mid.bean.PrintCmd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class BitMapHandler {

	private boolean hasNext = false;
	/**
	 * Monitor shared by waitForNext and releaseLocker.
	 */
	private Object locker;

	/**
	 * Set by process; while true, hasNext reports more data even when sCaches is empty.
	 */
	boolean processing = false;

	private Bitmap mSrcBmp;

	/**
	 * 0 leaves the bitmap as it is, 1 centers it on a 384-wide canvas, and any other value
	 * right-aligns it.
	 */
	private int align = 0;


	private static ByteArrayOutputStream bout;

	/** separate bitmap by unit */
	private static int UNIT = 1800;

	int printMode = PrintCmd.PRINT_BMP_MODE_DEFAULT;
	private static int MAX_WIDTH = 384;

	private static int RGB_BLACK = 0xFFFFFFFF;
	private static int RGB_WHITE = 0xFF000000;

	/**
	 * upside-down output unless setNewInterface() is called
	 */
	boolean isUpsetdown = true;

	/** bitmap caches */
	ArrayList sCaches;

	public BitMapHandler() {
		init();
	}

	/**
	 * Example: width 200 is drawn at x=92 when align is 1, otherwise at x=184, on a canvas first
	 * filled with RGB_BLACK.
	 */
	final Bitmap align(Bitmap bitmap) {
		if(bitmap.getWidth() >= MAX_WIDTH) return bitmap;
		if (align != 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Bitmap newBK = Bitmap.createBitmap(MAX_WIDTH, height,
					Bitmap.Config.RGB_565);
			Canvas c = new Canvas(newBK);
			c.drawColor(RGB_BLACK);

			int x = align == 1 ? (MAX_WIDTH - width) / 2
					: MAX_WIDTH - width;
			c.drawBitmap(bitmap, x, 0, null);

			return newBK;
		}

		return bitmap;
	}

	/**
	 * The result is indexed [x][y]; a pixel whose low (blue) byte is 0x80 or more becomes
	 * RGB_BLACK, otherwise RGB_WHITE.
	 */
	final int[][] convertImageToGray(Bitmap src) {
		int[][] dest = new int[src.getWidth()][src.getHeight()];

		for (int i = 0, w = dest.length; i < w; i++) {

			for (int j = 0, h = dest[i].length; j < h; j++) {

				if ((src.getPixel(i, j) & 0xFF) >= 0x80) {
					dest[i][j] = RGB_BLACK;
				} else {
					dest[i][j] = RGB_WHITE;
				}
			}
		}

		return dest;
	}

	/**
	 * Row-major encoding: 0x1d 0x2c, width and height in units of 8, then each row left to right
	 * with 8 pixels per byte from bit 7 and RGB_WHITE as a 1 bit, ending with 0x1d 0x2f 0x00. src
	 * needs at least one column.
	 */
	final byte[] convertToPrinterData(int[][] src) {

		bout = new ByteArrayOutputStream();
		int w = src.length;
		int h = src[0].length;
		byte nL = (byte) (w / 8);
		byte nH = (byte) (h / 8);
		bout.write(0x1d);
		bout.write(0x2c);
		bout.write(nL&0xff);

		bout.write(nH&0xff);

		for (int c = 0; c < h; c++) {

			int t = 0x0;
			int j = 1 << 7;

			for (int r = 0; r < w; r++) {

				int tmp = src[r][c];

				if (tmp == RGB_WHITE) {
					t += j;
				}

				j = j >> 1;

				if (j == 0) {

					bout.write(t&0xff);

					t = 0x0;
					j = 1 << 7;
				}
			}
		}


		bout.write(0x1d);
		bout.write(0x2f);
		bout.write((byte) 0x00);

		byte[] mRetData = bout.toByteArray();
		return mRetData;

	}

	/**
	 * Column-major form: for each x, the column is packed top to bottom into h/8 bytes; no trailer
	 * follows.
	 */
	final byte[] convertToPrinterDataUpsetdown(int[][] src, int printMode) {

		bout = new ByteArrayOutputStream();
		int w = src.length;
		int h = src[0].length;
		byte nL = (byte) (w / 8);
		byte nH = (byte) (h / 8);
		bout.write(0x1d);
		bout.write(0x2a);
		bout.write(nL&0xff);

		bout.write(nH&0xff);

		for (int i = 0; i < w; i++) {
			int t = 0x0;
			int j = 1 << 7;
			for (int c = 0; c < h; c++) {

				int tmp = src[i][c];

				int r = tmp & 0xFF0000;
				int g = tmp & 0xFF00;
				int b = tmp & 0xFF;
				r >>= 16;
				g >>= 8;
				int[] rgbs = { r, g, b };

				if (tmp == RGB_WHITE) {
					t += j;
				}

				j = j >> 1;

				if (j == 0) {

					bout.write(t&0xff);

					t = 0x0;
					j = 1 << 7;

				}

			}
		}

		byte[] mRetData = bout.toByteArray();
		return mRetData;

	}

	/**
	 * Strips go to inf top to bottom, each padded by imAdd. Size test is w*8*h against UNIT, and
	 * strips have (1800 / w) * 8 rows; e.g. w=384 gives 32 rows, so h=100 yields three strips of
	 * 32 rows and one of 4 rows padded to 8.
	 */
	final void cutImage(Bitmap src, int printMode, CallBack inf) {

		final int w = src.getWidth();
		final int h = src.getHeight();
		if (w * 8 * h <= UNIT) {
			inf.onNewImageCutted(src);
			return;
		}

		int numOfLine = UNIT / w * 8;

		int num = (int) Math.ceil((double) h / numOfLine);
		int heightIndex = 0;

		for (int i = 0; i < num; i++) {

			int height = i == num - 1 ? h % numOfLine : numOfLine;
			if (height == 0)
				height = numOfLine;

			Bitmap imAdd = Bitmap.createBitmap(src, 0, heightIndex, w, height);

			imAdd = imAdd(imAdd);
			heightIndex += height;
			inf.onNewImageCutted(imAdd);

		}
	}

	/**
	 * Draws the bitmap at the top-left of a canvas prefilled with RGB_BLACK, sized up to multiples
	 * of 8.
	 */
	final Bitmap imAdd(Bitmap bitmap) {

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

		Canvas canvas = new Canvas(result);
		canvas.drawColor(RGB_BLACK);

		canvas.drawBitmap(bitmap, 0, 0, null);

		return result;
	}

	interface CallBack {
		void onNewImageCutted(Bitmap bitmap);
	}

	private void init() {
		sCaches = new ArrayList();
		locker = new Object();
	}

	final void releaseLocker() {
		synchronized (locker) {
			locker.notifyAll();
		}
	}

	/**
	 * An interrupt is only printed, after which the method returns; next then rechecks hasNext.
	 */
	private void waitForNext() {
		synchronized (locker) {
			try {
				locker.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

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

	public boolean hasNext() {
		hasNext = processing || !sCaches.isEmpty();
		return hasNext;
	}

	/**
	 * Returns null when nothing is pending, and also after waking if processing has ended and the
	 * list is still empty.
	 */
	public byte[] next() {
		if (!hasNext())
			return null;
		if (sCaches.isEmpty()) {
			waitForNext();
		}
		if (!hasNext())
			return null;
		byte[] data = (byte[]) sCaches.remove(0);
		return data;
	}

	public void process() {
		processing = true;
		new ConvertProcess(this, mSrcBmp).execute();
	}
	public void setAlign(int align) {
		this.align = align;

	}
	/**
	 * Rejects null and keeps the result of zoomImage, so the stored bitmap is never wider than
	 * MAX_WIDTH.
	 */
	public void setBitmapResouce(Bitmap bitmap) {
		if (bitmap == null)
			throw new IllegalArgumentException("Print image should not be null");
		this.mSrcBmp = zoomImage(bitmap);
		hasNext = true;
	}

	public void setMode(int printMode) {
		this.printMode = printMode;
	}

	public void setNewInterface() {
		this.isUpsetdown = false;
	}
}
