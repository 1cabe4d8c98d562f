package com.newland.mtype.module.common.pin;

/**
 * 公钥类型
 */
public enum LoadPKType {
	
}
