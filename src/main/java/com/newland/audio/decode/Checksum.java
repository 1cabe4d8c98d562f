package com.newland.audio.decode;

/**
 * Frame checksum: XOR of the bytes from index from up to, not including, index to
 */
final class Checksum {
	static byte compute(byte[] frame, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= frame[i];
		}
		return x;
	}
}
