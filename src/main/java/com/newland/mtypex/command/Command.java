package com.newland.mtypex.command;

import com.newland.mtypex.response.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * One command of the device framework. Payload: command code (2 bytes), '/', then the parameters in order:
 * Boolean, Byte and enum (ordinal) as one byte, Integer as four bytes big-endian, String (GBK) and byte[] as a
 * two-byte length and the bytes (null: length 0).
 *
 * @param <T> the answer this command gives
 */
public abstract class Command<T extends Response> {
	private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

	protected Command(int code, Object... params) {
		payload.write(code >> 8);
		payload.write(code);
		payload.write(0x2f);
		for (Object p : params) {
			if (p instanceof Boolean) {
				payload.write((Boolean) p ? 1 : 0);
			} else if (p instanceof Byte) {
				payload.write((Byte) p);
			} else if (p instanceof Enum) {
				payload.write(((Enum<?>) p).ordinal());
			} else if (p instanceof Integer) {
				int v = (Integer) p;
				put(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v }, false);
			} else if (p instanceof String) {
				put(((String) p).getBytes(Charset.forName("GBK")), true);
			} else {
				put((byte[]) p, true);
			}
		}
	}

	private void put(byte[] b, boolean withLength) {
		int n = b == null ? 0 : b.length;
		if (withLength) {
			payload.write(n >> 8);
			payload.write(n);
		}
		payload.write(b == null ? new byte[0] : b, 0, n);
	}

	public byte[] getPayload() {
		return payload.toByteArray();
	}

	/** the typed answer for the device's answer r */
	public abstract T toResult(Response r);
}
