/*
 * Unchecked exception that carries a numeric error code beside its message; BaseDevice throws it
 * with code -101 when a K21 command fails.
 */
package com.newland.mtype;

/**
 * 设备运行时异常，带错误码
 */
public class DeviceRTException extends RuntimeException {
	private final int code;

	public DeviceRTException(int code, String message) {
		this(code, message, null);
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
