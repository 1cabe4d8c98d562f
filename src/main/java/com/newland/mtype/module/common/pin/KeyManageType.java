package com.newland.mtype.module.common.pin;

/**
 * 密钥管理体系：MKSK 主密钥/工作密钥，FIXED 固定密钥（直接使用主密钥索引）
 */
public enum KeyManageType {
	MKSK, FIXED
}
