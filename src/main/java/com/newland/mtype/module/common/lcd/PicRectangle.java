/*
 * A rectangle shape whose inherited point is the top-left corner, with its width and height stored
 * beside it.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 矩形：左上角、宽、高
 */
public class PicRectangle extends Picture {
	private final int width;
	private final int height;

	public PicRectangle(Point leftTop, int width, int height) {
		super(leftTop);
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
