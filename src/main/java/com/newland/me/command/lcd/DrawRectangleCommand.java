/*
 * Command 0x1A07, sending the point's x and y, then width and height; no fill argument is sent.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.command.BasicCommand;

/**
 * 绘制矩形
 */
public class DrawRectangleCommand extends BasicCommand {
	public DrawRectangleCommand(PicRectangle pic) {
		super(0x1A07, pic.getPoint().getX(), pic.getPoint().getY(), pic.getWidth(), pic.getHeight());
	}
}
