/*
 * Builds print command 0x1B22 from a type, the data and a batch flag; its result parses exactly as
 * PrintDataResult does.
 */
package com.newland.me.command.extension.printer;

import com.newland.me.command.printer.PrintDataCommand.PrintDataResult;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 分批打印：flag 0x01 后面还有，0x02 最后一批
 */
public class PrintLinesCommand extends Command<PrintLinesCommand.PrintLinesResult> {
	public PrintLinesCommand(byte type, PrintContext context, byte[] data, byte flag) {
		super(0x1B22, type, data, flag);
	}

	/**
	 * The flag defaults to 0x02, so a single call sends its data as the final batch.
	 */
	public PrintLinesCommand(byte type, PrintContext context, byte[] data) {
		this(type, context, data, (byte) 0x02);
	}

	@Override
	public PrintLinesResult toResult(Response r) {
		return new PrintLinesResult(r);
	}

	public static class PrintLinesResult extends PrintDataResult {
		PrintLinesResult(Response r) {
			super(r);
		}
	}
}
