/*
 * Sends LCD command 0x1A0D with the display type as one byte, its ordinal (NORMAL 0, REVERSE 1).
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 设置显示方式
 */
public class SetDisplayTypeCommand extends BasicCommand {
	public SetDisplayTypeCommand(DispType type) {
		super(0x1A0D, type);
	}
}
