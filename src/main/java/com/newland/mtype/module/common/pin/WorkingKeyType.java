/*
 * Working key kinds; KeyDeleteCommands sends the ordinal, so PININPUT is 0, MAC is 1 and
 * DATAENCRYPT is 2.
 */
package com.newland.mtype.module.common.pin;

/**
 * 工作密钥类型
 */
public enum WorkingKeyType {
	PININPUT, MAC, DATAENCRYPT
}
