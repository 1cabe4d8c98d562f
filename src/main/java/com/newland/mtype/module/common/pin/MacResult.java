/*
 * Immutable pair of MAC and KSN bytes returned by a MAC calculation.
 */
package com.newland.mtype.module.common.pin;

/**
 * MAC计算结果
 */
public class MacResult {
	private final byte[] mac;
	private final byte[] ksn;

	public MacResult(byte[] mac, byte[] ksn) {
		this.mac = mac;
		this.ksn = ksn;
	}

	public byte[] getMac() {
		return mac;
	}

	/** DUKPT 体系下的 KSN，其他体系为 null */
	public byte[] getKsn() {
		return ksn;
	}
}
