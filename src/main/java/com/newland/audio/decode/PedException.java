package com.newland.audio.decode;

/**
 * Body of the capture thread (the name is the one AudioCapture uses)
 */
final class PedException implements Runnable {
	private final AudioCapture capture;

	PedException(AudioCapture capture) {
		this.capture = capture;
	}

	@Override
	public void run() {
		capture.recordLoop();
	}
}
