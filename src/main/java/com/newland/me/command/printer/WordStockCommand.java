/*
 * Printer command 0x1B05 carrying the word-stock type as one ordinal byte; a non-"00" answer
 * throws.
 */
package com.newland.me.command.printer;

import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 选择字库
 */
public class WordStockCommand extends BasicCommand {
	public WordStockCommand(WordStockType type) {
		super(0x1B05, type);
	}
}
