package com.newland.mtype.module.common.lcd;

/**
 * 刷新方式：AUTO 每次绘制后立即显示，MANUAL 调用 flush 后显示
 */
public enum FlushType {
	/**
	 * With MANUAL, several draws can appear together after a single flush.
	 */
	AUTO, MANUAL
}
