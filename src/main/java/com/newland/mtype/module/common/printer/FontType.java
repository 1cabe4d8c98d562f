/*
 * Printer font scale, normal or double, used by Printer.setFontType.
 */
package com.newland.mtype.module.common.printer;

/**
 * 字体倍数
 */
public enum FontType {
	NORMAL, DOUBLE
}
