/*
 * Command 0x1A06, sending the start point's x and y, then the end point's x and y.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtypex.command.BasicCommand;

/**
 * 绘制直线
 */
public class DrawLineCommand extends BasicCommand {
	public DrawLineCommand(PicLine pic) {
		super(0x1A06, pic.getPoint().getX(), pic.getPoint().getY(), pic.getEnd().getX(), pic.getEnd().getY());
	}
}
