/*
 * Abstract audio-jack card reader whose subclasses supply every operation except close, which
 * combines two of their setters.
 */
package com.newland.audio;

import com.renletro.swiper.SwiperListener;
import com.renletro.swiper.SwiperState;

/**
 * An audio-jack card reader
 */
public abstract class SwiperBase {
	public abstract void setPacketSize(int packetSize);

	protected abstract void setListener(SwiperListener listener);

	protected abstract SwiperListener getListener();

	public abstract void setReady(boolean enable);

	public abstract boolean isReady();

	public abstract boolean sendData(byte[] data);

	public abstract SwiperState getState();

	public abstract void stop();

	public abstract void reset();

	public abstract boolean checkHeadset();

	/** releases the reader: no more events reach the listener */
	public void close() {
		// Readiness is switched off before the listener is cleared.
		setReady(false);
		setListener(null);
	}
}
