/*
 * Printer states; StatusResult indexes these by the answer byte, so their order matters.
 */
package com.newland.mtype.module.common.printer;

/**
 * 打印机状态
 */
public enum PrinterStatus {
	NORMAL, OUTOF_PAPER
}
