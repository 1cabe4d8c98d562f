/*
 * Holds the terminal model, reported as the PID and fixed at construction.
 */
package com.newland.mtype;

/**
 * 设备信息：终端型号（PID）
 */
public class DeviceInfo {
	private final DeviceType pid;

	public DeviceInfo(DeviceType pid) {
		this.pid = pid;
	}

	public DeviceType getPID() {
		return pid;
	}
}
