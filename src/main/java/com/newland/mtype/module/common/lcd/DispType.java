/*
 * Display mode; SetDisplayTypeCommand sends NORMAL as 0 and REVERSE as 1.
 */
package com.newland.mtype.module.common.lcd;

/**
 * 显示方式
 */
public enum DispType {
	NORMAL, REVERSE
}
