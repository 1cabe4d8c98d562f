package com.newland.k21;

/**
 * One K21 frame: STX, payload length (2 bytes), payload, ETX, XOR of the bytes after STX
 */
public class Command {
	private final byte[] frame;

	public Command(byte[] frame) {
		this.frame = frame;
	}

	public static Command of(byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = K21Device.STX_FRAME[0];
		f[1] = (byte) (payload.length >> 8);
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		f[f.length - 2] = K21Device.ETX_FRAME[0];
		f[f.length - 1] = Protocol.computeChecksum(f);
		return new Command(f);
	}

	public byte[] getBytes() {
		return frame;
	}
}
