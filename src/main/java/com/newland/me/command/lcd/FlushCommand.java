/*
 * Command 0x1A08, which takes no arguments.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.BasicCommand;

/**
 * 把已绘制的内容刷新到屏幕
 */
public class FlushCommand extends BasicCommand {
	public FlushCommand() {
		super(0x1A08);
	}
}
