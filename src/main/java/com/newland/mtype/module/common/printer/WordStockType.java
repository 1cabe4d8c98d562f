/*
 * Printer font library choices, PIX_16 or PIX_24, set through Printer.setWordStock.
 */
package com.newland.mtype.module.common.printer;

/**
 * 字库
 */
public enum WordStockType {
	PIX_16, PIX_24
}
