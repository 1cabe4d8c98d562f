/*
 * Sends one block of print data with its type byte under code 0x1B01 and reduces the answer to
 * SUCCESS, or to GENERAL_ERROR for any other outcome.
 */
package com.newland.me.command.printer;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 打印数据：类型 0x5A 文本（GBK），0x4A 脚本，0x4D 位图行（BCD 宽、行数、起始点，随后每行 (宽+7)/8 字节）
 */
public class PrintDataCommand extends Command<PrintDataCommand.PrintDataResult> {
	public PrintDataCommand(byte type, PrintContext context, byte[] data) {
		// For a bitmap 384 dots wide, each line of data takes (384+7)/8 = 48 bytes.
		super(0x1B01, type, data);
	}

	@Override
	public PrintDataResult toResult(Response r) {
		return new PrintDataResult(r);
	}

	public static class PrintDataResult extends Response {
		public PrintDataResult(Response r) {
			super(r);
		}

		public PrinterResult getResult() {
			return isSuccess() ? PrinterResult.SUCCESS : PrinterResult.GENERAL_ERROR;
		}
	}
}
