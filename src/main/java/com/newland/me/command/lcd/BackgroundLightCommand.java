/*
 * Command 0x1A02, with the on/off flag as its only argument.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.BasicCommand;

/**
 * 打开/关闭背光
 */
public class BackgroundLightCommand extends BasicCommand {
	public BackgroundLightCommand(boolean on) {
		super(0x1A02, on);
	}
}
