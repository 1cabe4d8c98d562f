/*
 * Font sizes the LCD module reports through getFontSize.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 字体大小
 */
public enum FontSize {
	SMALL, NORMAL, LARGE
}
