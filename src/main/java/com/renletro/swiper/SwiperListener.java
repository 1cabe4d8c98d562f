package com.renletro.swiper;

/**
 * Events of an audio-jack card reader session
 */
public interface SwiperListener {
	/** the session started and waits for the reader to answer */
	void onWaitingForDevice();

	void onError(int code, String message);

	/** a reply or unsolicited data (a swipe) from the reader; resendCount: frames sent again before it */
	void onDataReceived(byte[] data, int resendCount);

	void onEnd();

	/** the reader was unplugged during the session */
	void onDeviceCancelled();

	void onSessionCleared();

	/** the reader identified itself (KSN) and is ready */
	void onRecording();

	/** the reader did not answer the session start */
	void onFailure();

	/** the reader did not acknowledge a frame sent to it */
	void onSendTimeout(int resendCount);
}
