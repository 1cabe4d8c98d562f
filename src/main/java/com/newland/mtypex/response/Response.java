package com.newland.mtypex.response;

import com.newland.mtype.DeviceRTException;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Answer of the device to one command. Payload: command code (2), '/', answer code (2 ASCII digits: "00" done,
 * "08" more answers follow), then the answer fields packed as {@link com.newland.mtypex.command.Command} packs
 * parameters.
 */
public class Response {
	private final String answerCode;
	private final ByteBuffer data;

	public Response(byte[] payload) {
		answerCode = new String(payload, 3, 2, Charset.forName("US-ASCII"));
		data = ByteBuffer.wrap(payload, 5, payload.length - 5);
	}

	protected Response(Response r) {
		answerCode = r.answerCode;
		data = r.data;
	}

	public String getAnswerCode() {
		return answerCode;
	}

	public boolean isSuccess() {
		return "00".equals(answerCode);
	}

	public boolean isContinue() {
		return "08".equals(answerCode);
	}

	/** this answer, or a DeviceRTException when the device did not succeed */
	public Response check() {
		if (!isSuccess()) {
			throw new DeviceRTException(-103, "device answered " + answerCode);
		}
		return this;
	}

	protected int u8() {
		return data.get() & 0xff;
	}

	protected int i32() {
		return data.getInt();
	}

	/** a length-prefixed field; null when empty */
	protected byte[] bytes() {
		byte[] b = new byte[data.getShort() & 0xffff];
		data.get(b);
		return b.length == 0 ? null : b;
	}

	protected String str() {
		byte[] b = bytes();
		return b == null ? "" : new String(b, Charset.forName("GBK"));
	}
}
