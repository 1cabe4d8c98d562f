/*
 * One PIN entry event: either finished, with a PIN block, length and KSN, or a progress notice
 * carrying a code.
 */
package com.newland.mtype.module.common.pin;

/**
 * 密码输入事件：完成时带密码块，输入过程中带已输入位数
 */
public class PinInputEvent {
	private final byte[] pinBlock;
	private final int inputLen;
	private final byte[] ksn;
	private final int notifyCode;

	public PinInputEvent(byte[] pinBlock, int inputLen, byte[] ksn) {
		this.pinBlock = pinBlock;
		this.inputLen = inputLen;
		this.ksn = ksn;
		// Finished events use -1 as the notify code and notices have a null PIN block, so
		// isFinished tells them apart; a null block passed to this constructor would also read as
		// unfinished.
		this.notifyCode = -1;
	}

	public PinInputEvent(int notifyCode) {
		this.pinBlock = null;
		this.inputLen = 0;
		this.ksn = null;
		this.notifyCode = notifyCode;
	}

	public boolean isFinished() {
		return pinBlock != null;
	}

	public byte[] getPinBlock() {
		return pinBlock;
	}

	public int getInputLen() {
		return inputLen;
	}

	public byte[] getKsn() {
		return ksn;
	}

	/** 输入过程中：已输入的位数 */
	public int getNotifyCode() {
		return notifyCode;
	}
}
