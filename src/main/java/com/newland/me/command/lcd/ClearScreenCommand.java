/*
 * Parameterless LCD command 0x1A01; its payload is just the code and '/'.
 */
package com.newland.me.command.lcd;

import com.newland.mtypex.command.BasicCommand;

/**
 * 清屏，光标回到(0,0)
 */
public class ClearScreenCommand extends BasicCommand {
	public ClearScreenCommand() {
		super(0x1A01);
	}
}
