/*
 * Wraps the key index that the PIN and MAC commands send through getIndex.
 */
package com.newland.mtype.module.common.pin;

/**
 * 工作密钥（固定密钥体系下为主密钥）索引
 */
public class WorkingKey {
	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
