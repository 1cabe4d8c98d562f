/*
 * Sends the parameterless status query 0x1B06 and maps the single checked answer byte to a
 * PrinterStatus.
 */
package com.newland.me.command.printer;

import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 读取打印机状态
 */
public class StatusCommand extends Command<StatusCommand.StatusResult> {
	public StatusCommand() {
		super(0x1B06);
	}

	@Override
	public StatusResult toResult(Response r) {
		return new StatusResult(r);
	}

	public static class StatusResult extends Response {
		private final PrinterStatus status;

		StatusResult(Response r) {
			super(r.check());
			// The byte indexes the enum's declaration order: 0 is NORMAL, 1 is OUTOF_PAPER, and a
			// larger value throws ArrayIndexOutOfBoundsException, so reordering the constants
			// changes the mapping.
			status = PrinterStatus.values()[u8()];
		}

		public PrinterStatus getStatus() {
			return status;
		}
	}
}
