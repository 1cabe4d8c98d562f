/*
 * Builds print command 0x1B21 from the path bytes, horizontal position and threshold flag; its
 * result parses exactly as PrintDataResult does.
 */
package com.newland.me.command.extension.printer;

import com.newland.me.command.printer.PrintDataCommand.PrintDataResult;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 打印PNG文件：路径（GBK）、横向起始点、是否自动阈值
 */
public class PrintBitmapCommand extends Command<PrintBitmapCommand.PrintBitmapResult> {
	public PrintBitmapCommand(byte[] path, int position, boolean autoThreshold) {
		super(0x1B21, path, position, autoThreshold);
	}

	@Override
	public PrintBitmapResult toResult(Response r) {
		return new PrintBitmapResult(r);
	}

	public static class PrintBitmapResult extends PrintDataResult {
		PrintBitmapResult(Response r) {
			super(r);
		}
	}
}
