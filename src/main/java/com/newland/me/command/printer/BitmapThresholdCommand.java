/*
 * Builds command 0x1B09, which carries the bitmap black/white threshold as its only argument.
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.BasicCommand;

/**
 * 设置位图黑白阈值
 */
public class BitmapThresholdCommand extends BasicCommand {
	public BitmapThresholdCommand(int threshold) {
		super(0x1B09, threshold);
	}
}
