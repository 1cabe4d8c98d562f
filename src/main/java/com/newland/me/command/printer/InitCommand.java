/*
 * Printer command 0x1B07 without parameters; BasicCommand throws unless the answer is "00".
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.BasicCommand;

/**
 * 打印机恢复默认设置
 */
public class InitCommand extends BasicCommand {
	public InitCommand() {
		super(0x1B07);
	}
}
