/*
 * Single IC card type, CPUCARD; passed to a Command its byte is 0.
 */
package com.newland.mtype.module.common.iccard;

/**
 * IC卡类型
 */
public enum ICCardType {
	CPUCARD
}
