/*
 * Command 0x1A0C takes no arguments; its result runs check() and then reads one number.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 读取屏幕类型
 */
public class GetLcdClassCommand extends Command<GetLcdClassCommand.GetLcdClassResult> {
	public GetLcdClassCommand() {
		super(0x1A0C);
	}

	@Override
	public GetLcdClassResult toResult(Response r) {
		return new GetLcdClassResult(r);
	}

	public static class GetLcdClassResult extends Response {
		private final LCDClass lcdClass;

		GetLcdClassResult(Response r) {
			super(r.check());
			// The number indexes LCDClass.values(), so the constant order must match the device's
			// numbering; a number out of range throws ArrayIndexOutOfBoundsException.
			lcdClass = LCDClass.values()[u8()];
		}

		public LCDClass getLcdClass() {
			return lcdClass;
		}
	}
}
