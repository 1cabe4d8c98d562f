/*
 * Immutable screen coordinate; toString prints it as (x,y), so Point(3,5) shows as (3,5).
 */
package com.newland.mtype.module.common.lcd;

/**
 * 屏幕坐标
 */
public class Point {
	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
