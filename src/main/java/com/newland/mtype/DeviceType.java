/*
 * Lists terminal models; N900 is the only one, and DeviceInfo carries it.
 */
package com.newland.mtype;

/**
 * 终端型号
 */
public enum DeviceType {
	N900
}
