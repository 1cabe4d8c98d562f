/*
 * Command 0x1A03, with the text as its only argument.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.BasicCommand;

/**
 * 在光标处显示文字
 */
public class DrawTextCommand extends BasicCommand {
	public DrawTextCommand(String text) {
		super(0x1A03, text);
	}
}
