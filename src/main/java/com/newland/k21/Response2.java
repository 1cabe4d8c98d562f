package com.newland.k21;

/**
 * One answer of the K21: its state, the outcome, the answer frame's payload and the error, if any
 */
public class Response2 {
	private final DeviceState state;
	private final ResultCode2 resultCode;
	private final byte[] data;
	private final Throwable error;

	public Response2(DeviceState state, ResultCode2 resultCode, byte[] data, Throwable error) {
		this.state = state;
		this.resultCode = resultCode;
		this.data = data;
		this.error = error;
	}

	public DeviceState getState() {
		return state;
	}

	public ResultCode2 getResultCode() {
		return resultCode;
	}

	/** payload of the answer frame (between length and ETX) */
	public byte[] getData() {
		return data;
	}

	public Throwable getError() {
		return error;
	}
}
