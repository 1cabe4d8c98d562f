/*
 * Selects whether a printer font setting applies to width, height or both.
 */
package com.newland.mtype.module.common.printer;

/**
 * 字体设置作用于宽、高或两者
 */
public enum FontSettingScope {
	WIDTH, HEIGHT, BOTH
}
