/*
 * Drives one consumer thread over ReaderClock: start and stop toggle a volatile flag, run fills
 * one fixed buffer, and every decode ends with ReaderState.onResponse.
 */
package com.newland.audio.decode;

/**
 * Consumer thread: gathers captured blocks from the first loud one until the signal ends, decodes the gathered
 * samples (FSK, else Manchester) and hands the result to the state machine.
 */
final class ResponseHandler implements Runnable {
	/**
	 * 44100 × 5 = 220500 samples; a block that would overflow the buffer restarts gathering from
	 * empty.
	 */
	private static final int MAX_SAMPLES = 44100 * 5;
	private final ReaderState state;
	private final ReaderClock clock;
	private volatile boolean running;
	private Thread thread;

	ResponseHandler(ReaderState state, ReaderClock clock) {
		this.state = state;
		this.clock = clock;
	}

	void start() {
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(this, "ResponseHandler");
		thread.start();
	}

	void stop() {
		running = false;
		try {
			// The join is skipped on the handler's own thread, where it would wait out the full
			// 1000 ms.
			if (thread != null && thread != Thread.currentThread()) {
				thread.join(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		short[] samples = new short[MAX_SAMPLES];
		int length = 0;
		int generation = clock.generation();
		// The identity check also ends an old thread when stop() and a new start() have replaced
		// it.
		while (running && thread == Thread.currentThread()) {
			short[] block;
			try {
				block = clock.poll(100);
			} catch (InterruptedException e) {
				return;
			}
			// ReaderClock.reset bumps the generation, which drops the half-gathered signal.
			if (generation != clock.generation()) {
				generation = clock.generation();
				length = 0;
			}
			// Gathering starts only at a block with a sample above 2000 or below -2000.
			if (block == null || length == 0 && quiet(block)) {
				continue;
			}
			if (length + block.length > samples.length) {
				length = 0;
			}
			System.arraycopy(block, 0, samples, length, block.length);
			length += block.length;
			if (WaveDecoder.scanBackward(samples, 0, length) < 0) {
				continue;
			}
			DecodeResult result = WaveDecoder.decode(1, samples, length);
			if (result.getCode() != 0) {
				// When the first decode fails, the second result is delivered even if it fails
				// too.
				result = WaveDecoder.decode(0, samples, length);
			}
			length = 0;
			state.onResponse(result);
		}
	}

	private static boolean quiet(short[] block) {
		for (short s : block) {
			if (s > 2000 || s < -2000) {
				return false;
			}
		}
		return true;
	}
}
