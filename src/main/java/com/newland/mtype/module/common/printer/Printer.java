/*
 * Contract for the printer module: printing raw bytes, text, bitmaps or scripts under a timeout,
 * plus controls for density, spacing, font, threshold and paper feed, and a status query.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 打印机模块
 */
public interface Printer extends Module {
	PrinterResult print(PrintContext printContext, byte[] plainData, long timeout, TimeUnit timeUnit);

	PrinterResult print(String sourceStr, long timeout, TimeUnit timeUnit);

	/** 在横向 position 点处打印位图 */
	PrinterResult print(int position, Bitmap image, long timeout, TimeUnit timeUnit);

	/** 居中打印位图 */
	void print(Bitmap image, long timeout, TimeUnit timeUnit);

	PrinterResult printByScript(PrintContext printContext, byte[] scriptData, long timeout, TimeUnit timeUnit);

	PrinterResult checkThenPrint(PrintContext printContext, byte[] plainData, long timeout, TimeUnit timeUnit);

	void setDensity(int density);

	void setLineSpace(int lineSpace);

	void setFontType(LiteralType whichLiteral, FontSettingScope scope, FontType fontType);

	void setWordStock(WordStockType wordStockType);

	PrinterStatus getStatus();

	void init();

	/**
	 * paperThrow feeds throwNumber units, counted in lines or in dots according to ThrowType.
	 */
	void paperThrow(ThrowType throwType, int throwNumber);

	/**
	 * Returns a boxed Boolean, so an implementation may return null as well as true or false.
	 */
	Boolean setBitmapThreshold(int threshold);

	void autoSetThreshold(boolean isAutoFit);
}
