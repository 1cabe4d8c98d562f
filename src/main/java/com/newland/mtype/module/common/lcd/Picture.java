/*
 * Base of every drawable shape, holding the one anchor point that each subclass is positioned by.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 可绘制到屏幕上的图形
 */
public abstract class Picture {
	private final Point point;

	protected Picture(Point point) {
		this.point = point;
	}

	/** 图形的起点（左上角） */
	public Point getPoint() {
		return point;
	}
}
