/*
 * Builds print command 0x1B23 from only the type and data, unlike PrintLinesCommand, which also
 * sends a batch flag; the result parses as PrintDataResult.
 */
package com.newland.me.command.extension.printer;

import com.newland.me.command.printer.PrintDataCommand.PrintDataResult;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 旧固件的逐批打印（无结束标志）
 */
public class PrintScriptCommand extends Command<PrintScriptCommand.PrintScriptResult> {
	public PrintScriptCommand(byte type, PrintContext context, byte[] data) {
		super(0x1B23, type, data);
	}

	@Override
	public PrintScriptResult toResult(Response r) {
		return new PrintScriptResult(r);
	}

	public static class PrintScriptResult extends PrintDataResult {
		PrintScriptResult(Response r) {
			super(r);
		}
	}
}
