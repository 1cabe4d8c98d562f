/*
 * Builds the color command; the single code 0x1A0F covers all three targets, and the which byte
 * picks one.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.command.BasicCommand;

/**
 * 设置颜色：which 0 普通文字，1 反显文字，2 反显背景
 */
public class SetWordsColorCommand extends BasicCommand {
	public SetWordsColorCommand(Color color, byte which) {
		super(0x1A0F, color, which);
	}
}
