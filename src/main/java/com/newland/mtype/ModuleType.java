/*
 * Standard module kinds: LCD, printer, PIN input and IC card reader.
 */
package com.newland.mtype;

/**
 * 标准模块类型
 */
public enum ModuleType {
	COMMON_LCD, COMMON_PRINTER, COMMON_PININPUT, COMMON_ICCARDREADER
}
