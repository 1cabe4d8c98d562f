/*
 * Command 0x1A04, sending the text first and the time after it.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.BasicCommand;

/**
 * 显示文字，time秒后恢复原屏幕
 */
public class DrawTextWithinTimeCommand extends BasicCommand {
	public DrawTextWithinTimeCommand(String text, int time) {
		super(0x1A04, text, time);
	}
}
