package com.newland.audio.decode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Outcome of decoding a sample buffer: code 0 and the frames found, or a negative code (-3 check error, -4 no frame
 * start, -5 frame cut short)
 */
final class DecodeResult {
	int code;
	int waveType;
	int clockRange;
	private final List<byte[]> frames = new ArrayList<byte[]>();

	DecodeResult(int code) {
		this.code = code;
	}

	void setCode(int code) {
		this.code = code;
	}

	int getCode() {
		return code;
	}

	int getWaveType() {
		return waveType;
	}

	int getClockRange() {
		return clockRange;
	}

	/** keeps a checked frame (A5 … 5A, the bytes decoded after it dropped) */
	void setFrame(byte[] decoded) {
		int length = (decoded[1] & 0xf) << 8 | decoded[2] & 0xff;
		frames.add(Arrays.copyOf(decoded, length + 5));
		code = 0;
	}

	int getFrameCount() {
		return frames.size();
	}

	byte[] getFrame(int i) {
		return frames.get(i);
	}
}
