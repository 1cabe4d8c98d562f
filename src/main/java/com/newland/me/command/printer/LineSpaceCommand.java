/*
 * Builds command 0x1B03, which carries the line spacing in dots as its only argument.
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.BasicCommand;

/**
 * 设置行距（点）
 */
public class LineSpaceCommand extends BasicCommand {
	public LineSpaceCommand(int lineSpace) {
		super(0x1B03, lineSpace);
	}
}
