/*
 * Printer command 0x1B08: throw type as one ordinal byte, then number as four big-endian bytes.
 */
package com.newland.me.command.printer;

import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 走纸
 */
public class PaperThrowCommand extends BasicCommand {
	public PaperThrowCommand(ThrowType type, int number) {
		super(0x1B08, type, number);
	}
}
