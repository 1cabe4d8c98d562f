package com.dralero.zxing;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QRCodeEncoder {

	
	/**
	 * ARGB_8888 colour ints: -16777216 is 0xFF000000 (opaque black) and -1 is 0xFFFFFFFF (opaque
	 * white).
	 */
	private static final int BLACK = -16777216;
	private static final int WHITE = -1;
	private static final String TAG = QRCodeEncoder.class.getSimpleName();
	
	/**
	 * A helper method for encoding contents into a barcode.
	 * 
	 * @param contentsToEncode
	 *            Content to be represented by the generated barcode.
	 * @param desiredWidth
	 *            Desired width of the barcode.
	 * @param desiredHeight
	 *            Desired height of the barcode.
	 * @param encoding
	 *            BarcodeFormat associate with the barcode.
	 */
	private static Bitmap encodeAsBitmap(String contentsToEncode,
			BarcodeFormat encoding, int desiredWidth, int desiredHeight)
			throws WriterException {
		Hashtable<EncodeHintType, Object> hints = null;
		// The character-set hint is set only when some char is above 0xFF; otherwise hints stays
		// null and the writer uses its default.
		String encoding2 = guessAppropriateEncoding(contentsToEncode);
		if (encoding2 != null) {
			hints = new Hashtable<EncodeHintType, Object>(2);
			hints.put(EncodeHintType.CHARACTER_SET, encoding2);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = writer.encode(contentsToEncode, encoding,
				desiredWidth, desiredHeight, hints);
		// Size comes from the returned matrix, not the arguments, because the writer may return a
		// different size than requested.
		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major layout, index y * width + x; with width 200, pixel (5, 2) sits at 405.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 获取n维码的bitmap
	 * @param amount
	 * 			显示信息
	 * @param width
	 * 			宽度
	 * @param height
	 * 			高度
	 * @param codeFormat
	 *			条码类型（一维/n维）
	 */
	public static Bitmap getCodeBmp(String amount, int width, int height, BarcodeFormat codeFormat ) {
		Bitmap codeBitmap = null;
		try {
			// On encoding failure this returns null, so callers must check for a null bitmap.
			codeBitmap = encodeAsBitmap(amount, codeFormat, width, height);
		} catch (WriterException  | IllegalArgumentException e) {
			Log.e(TAG, "Could not encode barcode", e);

		}
		return codeBitmap;
	}
	
	
	/**
	 * 获取n维码的bitmap  
	 * @param amount
	 * 			显示信息
	 * @param size
	 * 			尺寸
	 */
	public static Bitmap getQRCodeBmp(String amount, int size ) {
		Bitmap codeBitmap = null;
		try {
			codeBitmap = encodeAsBitmap(amount, BarcodeFormat.QR_CODE, size, size);
		} catch (WriterException  | IllegalArgumentException e) {
			Log.e(TAG, "Could not encode barcode", e);

		} 
		return codeBitmap;
	}


	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			// The scan stops at the first char outside the 0x00-0xFF range.
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	
	private static String trim(String s) {
	    if (s == null) {
	      return null;
	    }
	    String result = s.trim();
	    return result.length() == 0 ? null : result;
	}

	
}
