/*
 * Sends printer command 0x1B04 with three enum parameters.
 */
package com.newland.me.command.printer;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 设置字体
 */
public class FontCommand extends BasicCommand {
	public FontCommand(LiteralType literal, FontSettingScope scope, FontType fontType) {
		// Each enum goes as one ordinal byte in this order, so the payload is code, '/', then
		// three bytes.
		super(0x1B04, literal, scope, fontType);
	}
}
