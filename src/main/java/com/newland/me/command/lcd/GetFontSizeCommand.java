/*
 * Command 0x1A0B takes no arguments; its result runs check() and then reads one number.
 */
package com.newland.me.command.lcd;

import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 读取当前字体大小
 */
public class GetFontSizeCommand extends Command<GetFontSizeCommand.GetFontSizeResult> {
	public GetFontSizeCommand() {
		super(0x1A0B);
	}

	@Override
	public GetFontSizeResult toResult(Response r) {
		return new GetFontSizeResult(r);
	}

	public static class GetFontSizeResult extends Response {
		private final FontSize fontSize;

		GetFontSizeResult(Response r) {
			super(r.check());
			// The number indexes FontSize.values(), so the constant order must match the device's
			// numbering; a number out of range throws ArrayIndexOutOfBoundsException.
			fontSize = FontSize.values()[u8()];
		}

		public FontSize getFontSize() {
			return fontSize;
		}
	}
}
