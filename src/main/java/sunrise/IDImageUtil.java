/*
 * Turns the portrait bytes from an ID card read into an image. A 1024-byte array is handled as WLT
 * data: decodeImage writes it to a temp file, DecodeWlt converts that file to a PNG, and the PNG
 * is read back either as a stream or as bytes. Any other length is decoded directly. dealIDImage
 * then passes the Bitmap through getImageToChange, which makes near-white pixels transparent.
 * Every call uses the same two temp file names, so calls must not overlap.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.com.shptbm.idcr.DecodeWlt;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ToastUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDImageUtil {
	/**
	 * Any exception, including from decoding, ends in a null result rather than a thrown error.
	 */
	public static Bitmap dealIDImage(byte[] image) {
		Bitmap peopleIconBitmap = null;
		try {
			// 解码头像，decodeWlt 解码的是一个字节数组，图片应该是WLT文件格式，由于第三方工具类接口是而进制流文件，因此需要一些转换工作
			if (image.length == 1024) { // 图片字节数组解码，如果第三方类库能按照字节数组，可以直接用此判断获得BMP。否则需根据二进制 流方式来解码图片
				// 解码图片
				peopleIconBitmap = BitmapFactory
						.decodeStream(decodeImageToFileInputStream(image));
			} else {
				// Data of any length other than 1024 must already be in a format BitmapFactory can
				// decode.
				peopleIconBitmap = BitmapFactory.decodeByteArray(image, 0,
						image.length);
			}
			peopleIconBitmap = getImageToChange(peopleIconBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			peopleIconBitmap = null;
		}
		return peopleIconBitmap;
	}

	public static byte[] dealIDImageToByteArray(byte[] image) {
		try {
			// 解码头像，decodeWlt 解码的是一个字节数组，图片应该是WLT文件格式，由于第三方工具类接口是而进制流文件，因此需要一些转换工作
			if (image.length == 1024) { // 图片字节数组解码，如果第三方类库能按照字节数组，可以直接用此判断获得BMP。否则需根据二进制
										// 流方式来解码图片
				// 解码图片
				decodeImage(image);

				// This line is reached only after decodeImage, which catches its own errors. If
				// the PNG is missing or cannot be read, image is not reassigned and the original
				// WLT bytes are returned.
				image = com.renletro.reader.ReaderUtil.readFileBytes(System.getProperty("java.io.tmpdir") + "/123.png");
				new File(System.getProperty("java.io.tmpdir") + "/123.png").delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	private static void decodeImage(byte[] image) {
		String strDirPath = System.getProperty("java.io.tmpdir");//应用私有的缓存目录
		String wltPath = strDirPath + "/123.wlt";
		String bmpPath = strDirPath + "/123.png";
		// Removing any earlier PNG first keeps a failed decode from leaving the previous portrait
		// to be read back.
		new File(bmpPath).delete();
		File zp = new File(wltPath);
		FileOutputStream fops;
		try {
			fops = new FileOutputStream(zp);
			// 把数据写入到文件
			try {
				fops.write(image);
				fops.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 从wlt格式的数据所在的文件，分配到指定文件夹下
			DecodeWlt dw = new DecodeWlt();
			dw.Wlt2Bmp(wltPath, bmpPath);
		} catch (FileNotFoundException e) {
			ToastUtil2.show("解码头像失败");
			System.out.println("解码头像失败");
			e.printStackTrace();
		} catch (Throwable e) {
			// A Throwable catch also covers linkage errors from DecodeWlt's library, which
			// Exception would miss.
			ToastUtil2.show("解码头像失败，不支持64位处理器");
			System.out.println("解码头像失败，不支持64位处理器");
			e.printStackTrace();
		}
		// The WLT file is removed on success and on failure.
		zp.delete();
	}

	private static FileInputStream decodeImageToFileInputStream(byte[] image) {
		// 解码图片
		decodeImage(image);

		FileInputStream fis = null;
		try {
			// If no PNG was produced, fis stays null.
			fis = new FileInputStream(System.getProperty("java.io.tmpdir") + "/123.png");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		new File(System.getProperty("java.io.tmpdir") + "/123.png").delete();//已打开的流仍可读取
		return fis;
	}

	public static Bitmap getImageToChange(Bitmap portraitImage) {
		int alpha = 255;
		int r = 0;
		int g = 0;
		int bl = 0;
		Bitmap bitmap = null;
		if (portraitImage != null) {
			bitmap = Bitmap.createBitmap(portraitImage.getWidth(),
					portraitImage.getHeight(), Bitmap.Config.ARGB_8888);
			int width = portraitImage.getWidth();
			int height = portraitImage.getHeight();
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int color = portraitImage.getPixel(j, i);
					// 通过16进制进行
					g = color >> 8 & 0xff; // 第3个字节g
					r = color >> 16 & 0xff; // 第2个字节r
					bl = color >> 0 & 0xff; // 第4个字节b
					alpha = color >> 24 & 0xff; // 第1个字节a
					// For example, 0xFFF0F0F0 has r, g and b all at 240 and becomes fully
					// transparent. 0xFFE0FFFF is kept, because its r of 224 is below 225.
					if (g >= 225 && r >= 225 && bl >= 225) {
						alpha = 0;
					}
					int tColor = Color.argb(alpha, r, g, bl);
					bitmap.setPixel(j, i, tColor);
				}
			}
		}
		return bitmap;
	}

	public static Object makeIDImage(Activity activity, IdentityCardZ IDCard) {
		// makeIDImage only delegates: it builds a new IDImageMaker for the activity and returns
		// its result for the card.
		return new IDImageMaker(activity).makeImage(IDCard);
	}

}
