/*
 * Working-key load modes; ENCRYPT, loading from ciphertext, is the only one.
 */
package com.newland.mtype.module.common.pin;

/**
 * 工作密钥装载方式：ENCRYPT 密文装载
 */
public enum KeyWorkingMode {
	ENCRYPT
}
