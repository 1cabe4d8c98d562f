/*
 * Builds command 0x1B02, which carries the print density as its only argument.
 */
package com.newland.me.command.printer;

import com.newland.mtypex.command.BasicCommand;

/**
 * 设置打印浓度
 */
public class DensityCommand extends BasicCommand {
	public DensityCommand(int density) {
		super(0x1B02, density);
	}
}
