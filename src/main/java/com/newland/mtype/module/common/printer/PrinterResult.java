/*
 * Print outcome; PrintDataResult maps any non-success answer to GENERAL_ERROR.
 */
package com.newland.mtype.module.common.printer;

/**
 * 打印结果
 */
public enum PrinterResult {
	SUCCESS, GENERAL_ERROR
}
