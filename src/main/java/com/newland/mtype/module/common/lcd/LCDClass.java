/*
 * Kinds of screen the LCD module reports, monochrome or color.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 屏幕类型
 */
public enum LCDClass {
	MONOCHROME, COLOR
}
