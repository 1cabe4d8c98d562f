/*
 * Builds the cursor move command, sending the point's x and then its y under code 0x1A0A.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.BasicCommand;

/**
 * 设置光标位置
 */
public class SetCursorPositionCommand extends BasicCommand {
	public SetCursorPositionCommand(Point pos) {
		super(0x1A0A, pos.getX(), pos.getY());
	}
}
