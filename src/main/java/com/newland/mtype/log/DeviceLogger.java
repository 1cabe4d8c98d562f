/*
 * Wraps Android's Log with a fixed tag and writes debug messages through Log.d.
 */
package com.newland.mtype.log;

import android.util.Log;

/**
 * 设备日志
 */
public class DeviceLogger {
	private final String tag;

	DeviceLogger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}
}
