/*
 * Hands the thread that runs it to the capture's recordLoop, for the capture given at
 * construction.
 */
package com.newland.audio.decode;

/**
 * Body of the capture thread
 */
final class CaptureTask implements Runnable {
	private final AudioCapture capture;

	CaptureTask(AudioCapture capture) {
		this.capture = capture;
	}

	@Override
	public void run() {
		capture.recordLoop();
	}
}
