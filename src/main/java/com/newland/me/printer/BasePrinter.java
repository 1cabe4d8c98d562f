/*
 * Adapts the Printer interface to device commands: each setter or query wraps its argument in one
 * command object and hands it to the inherited execute, and each print method returns the
 * PrinterResult carried by the command's result. Bitmap printing first thresholds the image to
 * black and white with toMonochrome. It then cuts the image into row batches sized by
 * getPrintWidth, packs each batch with encodeBitmapRows behind a six-byte BCD header, and sends
 * the batches in order. getPrintWidth can be overridden, so a subclass changes the batch size
 * without touching the encoding.
 */
package com.newland.me.printer;

import android.graphics.Bitmap;

import com.newland.me.command.printer.PaperThrowCommand;
import com.newland.me.command.printer.DensityCommand;
import com.newland.me.command.printer.FontCommand;
import com.newland.me.command.printer.InitCommand;
import com.newland.me.command.printer.LineSpaceCommand;
import com.newland.me.command.printer.PrintDataCommand;
import com.newland.me.command.printer.PrintDataCommand.PrintDataResult;
import com.newland.me.command.printer.StatusCommand;
import com.newland.me.command.printer.StatusCommand.StatusResult;
import com.newland.me.command.printer.WordStockCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.BaseModule;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 打印机模块，提供打印的基本实现
 */
public class BasePrinter extends BaseModule implements Printer{

	public BasePrinter(BaseDevice owner) {
		super(owner);

	}

	/**
	 * Sends the bytes unchanged with command code 0x5A; printByScript below differs only in using
	 * 0x4A.
	 */
	@Override
	public PrinterResult print(PrintContext printContext, byte[] plainData, long timeout, TimeUnit timeUnit) {
		PrintDataResult result = execute(
				new PrintDataCommand((byte) 0x5A, printContext, plainData), timeout, timeUnit);
		return result.getResult();
	}

	@Override
	public PrinterResult printByScript(PrintContext printContext, byte[] scriptData, long timeout, TimeUnit timeUnit) {
		PrintDataResult result = execute(
				new PrintDataCommand((byte) 0x4A, printContext, scriptData), timeout, timeUnit);
		return result.getResult();
	}

	@Override
	public void setDensity(int density) {
		execute(new DensityCommand(density));
	}

	@Override
	public void setLineSpace(int lineSpace) {
		execute(new LineSpaceCommand(lineSpace));
	}

	@Override
	public void setFontType(LiteralType whichLiteral, FontSettingScope scope, FontType fontType) {
		execute(new FontCommand(whichLiteral, scope, fontType));
	}

	@Override
	public void setWordStock(WordStockType wordStockType){
		execute(new WordStockCommand(wordStockType));
	}

	/**
	 * Upper bound, in bytes of packed image data, for one bitmap batch, read through
	 * getPrintWidth.
	 */
	private int printWidth = 1024;
	/**
	 * Covers red, green and blue but not alpha, so a pixel counts as white only when all three
	 * bytes are 0xFF, whatever its transparency.
	 */
	private int whiteMask = 0x00FFFFFF;
	/**
	 * @param printWidth 未被使用
	 */
	public BasePrinter(BaseDevice owner, int printWidth) {
		super(owner);
	}

	/**
	 * 将位图中指定的若干行编码为打印数据，非白色像素对应的位置1
	 * @param bmp 需要像素计算的图片
	 * @return 返回计算好的二进制数据
	 */
	protected byte[] encodeBitmapRows(Bitmap bmp, int startX, int lines, int imageSize, int printMode) {
		// startX is a row index (the y passed to getPixel), not a column; the buffer is 6 + lines
		// * bytesForWidth(imageSize) bytes, zero apart from the header, so only dark pixels need a
		// bit set.
		byte[] printRows = buildRowHeader(lines, imageSize, printMode);
		for (int i = startX; i < startX + lines; i++) {
			for (int pos = 0; pos < imageSize; pos++) {
				// Example: imageSize 10 gives 2 bytes per row, so pixel pos 9 in the second row of
				// the batch lands in byte 6 + 1*2 + 1 = 9, bit 7 - 1 = 6.
				int offset = byteIndexOf(pos, i - startX, imageSize);
				int index = bitIndexInByte(pos);
				int colorValue = bmp.getPixel(pos, i);
				if ((colorValue & whiteMask) != whiteMask) {
					// Pixels are packed most significant bit first, leftmost in bit 7; padding
					// bits at the right end of a row stay 0.
					printRows[offset] = (byte) ((printRows[offset] | (0x01 << index)) & 0xFF);
				}
			}
		}
		return printRows;
	}

	/**
	 * 生成位图头，格式：
	 * 图片宽度 两个字节，BCD
	 * 打印行数量 两个字节，BCD
	 * 水平方向起始打印位置 两个字节，BCD
	 */
	private byte[] buildRowHeader(int printRow, int imageSize, int printMode) {
		// Each header field is the decimal value left-padded to four digits and BCD-packed into
		// two bytes, so width 384 becomes 0x03 0x84.
		byte[] printRows = new byte[(printRow * bytesForWidth(imageSize)) + 6];
		Arrays.fill(printRows, (byte) 0);
		//图片宽度
		byte[] imageWidth = ISOUtils.str2bcd(ISOUtils.padleft("" + imageSize,
				4, '0'), true);
		//图片打印的行数
		byte[] lineNum = ISOUtils.str2bcd(ISOUtils.padleft("" + printRow, 4,
				'0'), true);
		//图片打印的起始坐标
		byte[] posX = ISOUtils.str2bcd(ISOUtils.padleft("" + printMode, 4, '0'), true);
		System.arraycopy(imageWidth, 0, printRows, 0, 2);
		System.arraycopy(lineNum, 0, printRows, 2, 2);
		System.arraycopy(posX, 0, printRows, 4, 2);
		return printRows;
	}

	/**
	 * 获得选择的像素点在byte中的位置
	 */
	private int bitIndexInByte(int pos) {
		return 7 - (pos % 8);
	}

	/**
	 * 获得像素点在byte数组中的位置
	 */
	private int byteIndexOf(int pos, int row, int imageSize) {
		int rowOffset = (6 + row * bytesForWidth(imageSize));
		int cols = pos / 8;
		return rowOffset + cols;
	}

	/**
	 * 获取每批发送的图像数据最大字节数
	 */
	public int getPrintWidth(){
		return printWidth;
	}

	/**
	 * 根据打印图像的宽度，计算出存储图像的横向字节数
	 * @param imageSize 图像的宽度
	 * @return 字节数
	 */
	protected int bytesForWidth(int imageSize) {
		// Rounds the pixel width up to whole bytes: 384 gives 48, 385 gives 49.
		int offset = imageSize % 8;
		int bytes = imageSize / 8;
		if (0 == offset) {
			return bytes;
		}
		return (bytes + 1);
	}

	@Override
	public PrinterStatus getStatus() {
		StatusResult result = execute(new StatusCommand());
		return result.getStatus();
	}

	@Override
	public void init() {
		execute(new InitCommand());
	}

	@Override
	public void paperThrow(ThrowType throwType, int throwNumber) {
		execute(new PaperThrowCommand(throwType, throwNumber));
	}

	@Override
	public PrinterResult print(int position, Bitmap image,
			long timeout, TimeUnit timeUnit) {
		Bitmap monoImage = toMonochrome(image);
		int height = monoImage.getHeight();
		int width = monoImage.getWidth();
		// Rows per batch; with the base width of 1024 and an image 384 wide (48 bytes per row)
		// this is 21.
		int pos = getPrintWidth() / bytesForWidth(width);
		// Trace for height 50 and 21 rows per batch: rows 0-20 and 21-41 go out as intermediate
		// batches whose results are dropped, then i=42, j=63 takes the else branch, sends the last
		// 8 rows and returns that result. When height is an exact multiple, the last full batch
		// goes through the else branch.
		for(int i = 0, j = i + pos; i <= height; i = j, j += pos){
			byte[] printData = null;
			if (j < height) {
				//需分批打印，整幅图像无法一次发送给POS
				printData = encodeBitmapRows(monoImage, i, pos, width, position);
				execute(
						new PrintDataCommand((byte)0x4D, PrintContext.defaultContext(), printData), timeout, timeUnit);
			} else {
				//可以一次打印，也可能是剩余部分
				printData = encodeBitmapRows(monoImage, i, height - i, width, position);
				PrintDataResult result = execute(
						new PrintDataCommand((byte)0x4D, PrintContext.defaultContext(), printData), timeout, timeUnit);
				return result.getResult();
			}
		}
		return null;
	}

	@Override
	public PrinterResult checkThenPrint(PrintContext printContext,
			byte[] plainData, long timeout, TimeUnit timeUnit) {
		return print(printContext, plainData, timeout, timeUnit);
	}


	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_PRINTER;
	}

	@Override
	public PrinterResult print(String sourceStr, long timeout,
			TimeUnit timeUnit) {
		byte[] data;
		try {
			// The text is encoded as GBK; an encoding failure is rethrown as DeviceRTException
			// with code -105.
			data = sourceStr.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			throw new DeviceRTException(-105, e.getMessage(), e);
		}
		PrintDataResult result = execute(
				new PrintDataCommand((byte) 0x5A, PrintContext.defaultContext(), data), timeout, timeUnit);
		return result.getResult();
	}

	@Override
	public Boolean setBitmapThreshold(int threshold) {
		// The base printer has no threshold support; BitmapPrinter overrides both threshold
		// methods.
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public void autoSetThreshold(boolean isAutoFit) {
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public void print(Bitmap image, long timeout, TimeUnit timeUnit) {
		// The position is (384 - width) / 2, so a 200-pixel image gets 92, and an image wider than
		// 384 gets a negative position.
		this.print((384 - image.getWidth()) / 2, image, timeout, timeUnit);
	}

	/**
	 * 把任何一张图片都转换为黑白图片
	 */
	public Bitmap toMonochrome(Bitmap origBmp) {

		int width = origBmp.getWidth();
		int height = origBmp.getHeight();

		int alphaMaskColor = 0xff000000;

		int threshold = 95;

		double r = 0.3;
		double g = 0.59;
		double b = 0.11;

		// Works on a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged.
		Bitmap monoBmp = origBmp.copy(Bitmap.Config.ARGB_8888, true);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {

				int colorCode=monoBmp.getPixel(x,y);

				int r1=(colorCode & 0x00ff0000)>>16;
				int g1=(colorCode & 0x0000ff00)>>8;
				int b1=(colorCode & 0x000000ff);
				// Weighted grey from the three channels, truncated to int; pure red (255,0,0)
				// gives 76, which is not above 95 and so becomes black.
				double w=r1*r+g1*g+b1*b;
				int grey=(int)w;

				if(grey>threshold) {
					grey=255;
				}else {
					grey=0;
				}
				// Keeps the source alpha and writes the same value to all three colour channels,
				// so each pixel ends up pure black or pure white.
				monoBmp.setPixel(x, y, (grey<<16) | (colorCode & alphaMaskColor) | (grey<<8) | grey);

			}
		}
		return monoBmp;
	}

}
