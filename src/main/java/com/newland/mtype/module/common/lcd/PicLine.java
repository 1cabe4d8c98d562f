/*
 * A straight line shape whose inherited point is the start; the end point is stored here.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 直线：从起点到终点
 */
public class PicLine extends Picture {
	private final Point end;

	public PicLine(Point start, Point end) {
		super(start);
		this.end = end;
	}

	public Point getEnd() {
		return end;
	}
}
