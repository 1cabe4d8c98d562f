/*
 * Hands the thread that runs it to the sender's playAudio, for the sender given at construction.
 */
package com.newland.audio.decode;

/**
 * Body of the playback thread
 */
final class SendWorker implements Runnable {
	private final AudioFskSender sender;

	SendWorker(AudioFskSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		sender.playAudio();
	}
}
