/*
 * Which script a printer font setting targets, Chinese or Western.
 */
package com.newland.mtype.module.common.printer;

/**
 * 文字类型
 */
public enum LiteralType {
	CHINESE, WESTERN
}
