/*
 * Command 0x1A05, sending the point's x and y, then width, height and pixel data, in that order.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtypex.command.BasicCommand;

/**
 * 绘制单色位图
 */
public class DrawBitmapCommand extends BasicCommand {
	public DrawBitmapCommand(PicBitmap pic) {
		super(0x1A05, pic.getPoint().getX(), pic.getPoint().getY(), pic.getWidth(), pic.getHeight(), pic.getData());
	}
}
