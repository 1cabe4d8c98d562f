package com.newland.mtype.module.common.pin;

/**
 * 确认键方式：ENABLE_ENTER 需按确认键，DISABLE_ENTER 输满6位自动结束
 */
public enum PinConfirmType {
	ENABLE_ENTER, DISABLE_ENTER
}
