package com.newland.audio.decode;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queue of captured sample blocks. reset() drops what is queued and tells the consumer to drop a half-received
 * signal too.
 */
final class ReaderClock {
	private final LinkedBlockingQueue<short[]> blocks = new LinkedBlockingQueue<short[]>();
	private volatile int generation;

	void reset() {
		blocks.clear();
		generation++;
	}

	int generation() {
		return generation;
	}

	int size() {
		return blocks.size();
	}

	void clear() {
		blocks.clear();
	}

	void add(short[] block) {
		blocks.add(block);
	}

	short[] poll(long ms) throws InterruptedException {
		return blocks.poll(ms, TimeUnit.MILLISECONDS);
	}
}
