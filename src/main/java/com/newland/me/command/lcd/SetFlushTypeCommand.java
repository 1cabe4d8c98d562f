/*
 * Builds the LCD refresh-mode command, passing the FlushType value straight through under code
 * 0x1A0E.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 设置刷新方式
 */
public class SetFlushTypeCommand extends BasicCommand {
	public SetFlushTypeCommand(FlushType type) {
		super(0x1A0E, type);
	}
}
