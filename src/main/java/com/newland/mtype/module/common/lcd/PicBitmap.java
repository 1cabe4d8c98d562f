/*
 * A monochrome image placed at a point; data holds height rows of (width+7)/8 bytes each, so width
 * 10 and height 3 need 6 bytes.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 单色位图：每行 (width+7)/8 字节，高位在左，1 为点亮
 */
public class PicBitmap extends Picture {
	private final int width;
	private final int height;
	private final byte[] data;

	public PicBitmap(Point point, int width, int height, byte[] data) {
		super(point);
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public byte[] getData() {
		return data;
	}
}
