/*
 * Composes a print image 384 pixels wide from a list of text layouts and bitmaps. The add methods
 * prepare each piece: text becomes a StaticLayout wrapped at 384 pixels, or a bitmap when it must
 * print upside down, and bitmaps are aligned and shrunk to fit. build sums their heights and draws
 * them top to bottom on one RGB_565 bitmap; reset empties the list for reuse.
 */
package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrinterDataAdvBuilder {
	private static final int MAX_WIDTH = 384;
	private static int RGB_BLACK = -1;
	/**
	 * Holds StaticLayout and Bitmap items in insertion order, which is the print order; build and
	 * measureHeight skip anything else.
	 */
	private List containers = new ArrayList();

	private Bitmap align(Bitmap bitmap, PrinterDataParams.Align align) {
		// Bitmaps at least 384 wide are left for zoomImage to shrink. Narrower ones go on a
		// full-width canvas: a 200-pixel image starts at 92 when centered and at 184 when
		// right-aligned, and the integer halving drops any odd pixel.
		if(bitmap.getWidth() >= 384) {
			return bitmap;
		} else if(align == PrinterDataParams.Align.left) {
			return bitmap;
		} else {
			int width = bitmap.getWidth();
			Bitmap result = Bitmap.createBitmap(384, bitmap.getHeight(), Config.RGB_565);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(RGB_BLACK);
			float left;
			if(align == PrinterDataParams.Align.center) {
				left = (float)((384 - width) / 2);
			} else {
				left = (float)(384 - width);
			}

			canvas.drawBitmap(bitmap, left, 0.0F, (Paint)null);
			return result;
		}
	}

	private Alignment getAlign(PrinterDataParams.Align align) {
		switch(align) {
		case left:
			return Alignment.ALIGN_LEFT;
		case right:
			return Alignment.ALIGN_RIGHT;
		case center:
			return Alignment.ALIGN_CENTER;
		default:
			return Alignment.ALIGN_NORMAL;
		}
	}

	private int measureHeight() {
		Iterator iterator = this.containers.iterator();
		int height = 0;

		while(iterator.hasNext()) {
			Object item = iterator.next();
			if(item instanceof StaticLayout) {
				height += ((StaticLayout)item).getHeight();
			} else if(item instanceof Bitmap) {
				// Each bitmap adds four rows beyond its own height, and build does not translate
				// past them, so they stay as blank rows at the bottom.
				height += ((Bitmap)item).getHeight() + 4;
			}
		}

		StringBuilder message = new StringBuilder();
		message.append("advance print bmp generated. Height = ");
		message.append(height);
		System.out.println(message.toString());
		return height;
	}

	private static Bitmap zoomImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if(width < 384) {
			return bitmap;
		} else {
			float scale = 1.0F;
			// Only widths over 384 scale down, keeping the aspect ratio: 768 by 100 becomes 384 by
			// 50.
			if(width > 384) {
				scale = 384.0F / (float)width;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
	}

	public void addBitmap(Bitmap bitmap) {
		this.addBitmap(bitmap, PrinterDataParams.Align.left);
	}

	public void addBitmap(Bitmap bitmap, PrinterDataParams.Align align) {
		// Aligning first pads narrow images to exactly 384, so zoomImage only has to shrink the
		// wider ones, which align passed through unchanged.
		bitmap = zoomImage(this.align(bitmap, align));
		this.containers.add(bitmap);
	}

	public void addText(CharSequence text) {
		this.addText(text, 24.0F, (Typeface)null);
	}

	public void addText(CharSequence text, float textSize) {
		this.addText(text, textSize, (Typeface)null);
	}

	public void addText(CharSequence text, float textSize, Typeface typeface) {
		PrinterDataParams params = new PrinterDataParams();
		params.setTextSize(textSize);
		this.addText(text, params, typeface);
	}

	public void addText(CharSequence text, PrinterDataParams params) {
		this.addText(text, params, (Typeface)null);
	}

	public void addText(CharSequence text, PrinterDataParams params, Typeface typeface) {
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(params.getTextSize());
		paint.setFakeBoldText(params.isBold());
		paint.setUnderlineText(params.isUnderLine());
		paint.setStrikeThruText(params.isStrikeThruText());
		if(params.isItalic()) {
			// A negative skew slants glyphs to the right, giving a synthetic italic.
			paint.setTextSkewX(-0.5F);
		}

		if(typeface != null) {
			paint.setTypeface(typeface);
		}

		// Text wraps at 384 pixels with normal line spacing and no extra font padding.
		StaticLayout layout = new StaticLayout(text, 0, text.length(), paint, 384, this.getAlign(params.getAlign()), 1.0F, 0.0F, false);
		if(params.isUpsetDown()) {
			Bitmap bitmap = Bitmap.createBitmap(384, layout.getHeight(), Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(-1);
			layout.draw(canvas);
			Matrix matrix = new Matrix();
			// Scaling by -1 on both axes turns the rendered text 180 degrees, so it reads upside
			// down.
			matrix.postScale(-1.0F, -1.0F);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, 384, layout.getHeight(), matrix, true);
			this.containers.add(bitmap);
		} else {
			this.containers.add(layout);
		}

	}

	public Bitmap build() {
		Bitmap result = Bitmap.createBitmap(384, this.measureHeight(), Config.RGB_565);
		Canvas canvas = new Canvas(result);
		// -1 is 0xFFFFFFFF, opaque white, so rows that no item covers stay blank.
		canvas.drawColor(-1);
		int offset = 0;
		Iterator iterator = this.containers.iterator();

		while(iterator.hasNext()) {
			Object item = iterator.next();
			if(item instanceof StaticLayout) {
				StaticLayout layout = (StaticLayout)item;
				layout.draw(canvas);
				offset = layout.getHeight();
			} else if(item instanceof Bitmap) {
				Bitmap bitmap = (Bitmap)item;
				canvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint)null);
				offset = bitmap.getHeight();
			}

			// Items draw at the canvas origin, so translating by each item's height after drawing
			// it stacks the next one directly below.
			canvas.translate(0.0F, (float)offset);
		}

		return result;
	}

	public void reset() {
		this.containers.clear();
	}
}
