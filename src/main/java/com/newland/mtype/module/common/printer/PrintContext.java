/*
 * Stateless context; defaultContext always returns the same single instance.
 */
package com.newland.mtype.module.common.printer;

/**
 * 打印上下文；默认上下文使用打印机当前的字体与行距设置
 */
public class PrintContext {
	private static final PrintContext DEFAULT = new PrintContext();

	public static PrintContext defaultContext() {
		return DEFAULT;
	}
}
