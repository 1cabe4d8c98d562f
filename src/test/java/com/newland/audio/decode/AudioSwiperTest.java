/*
 * Exercises the audio card-reader decoding path with a simulated reader that modulates frames into
 * PCM samples. The decoders are fed captured signals directly to check FSK and Manchester
 * decoding, the rejection of a corrupted or cut-off frame, and the backward scan for a signal's
 * end. A full session then routes the app's audio output to the simulated reader and the reader's
 * output to the recording source. SwiperController then sends commands in packets and gets echoes
 * back, or a timeout once the reader stops answering.
 */
package com.newland.audio.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.newland.audio.Me11Reader;
import com.renletro.swiper.SwiperListener;
import com.renletro.swiper.SwiperState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioSwiperTest {
	/**
	 * Card data the reader frames; decoded frames are compared with the framed bytes byte for
	 * byte.
	 */
	private static final byte[] CARD = ";6222020200112233445=2512?".getBytes();
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private SwiperController swiper;

	/** the reader's signal as the phone's capture gives it: in a stretch of silence */
	private static short[] captured(byte[] frame, boolean manchester) {
		short[] s = Me11Reader.modulate(frame, manchester);
		// 1000 silent samples before the signal and 2000 after it.
		short[] buf = new short[s.length + 3000];
		System.arraycopy(s, 0, buf, 1000, s.length);
		return buf;
	}

	@Test
	public void decodesTheReadersFskAndManchesterSignals() {
		byte[] frame = Me11Reader.frame(0, CARD);
		short[] fsk = captured(frame, false);
		short[] manchester = captured(frame, true);
		// The first argument selects the decoding, 1 for FSK and 0 for Manchester as these calls
		// use it; result code 0 means success.
		DecodeResult r = WaveDecoder.decode(1, fsk, fsk.length);
		assertEquals(0, r.getCode());
		assertArrayEquals(frame, r.getFrame(0));
		assertArrayEquals(frame, WaveDecoder.decode(0, manchester, manchester.length).getFrame(0));
		assertArrayEquals(frame, ManchesterDecoder.decodeManchester(manchester, manchester.length).getFrame(0));
	}

	@Test
	public void badSignalsAreRejected() {
		byte[] frame = Me11Reader.frame(0, CARD);
		// Flipping the low bit of the second-to-last byte makes both decoders return -3 for the
		// altered frame.
		frame[frame.length - 2] ^= 1;
		short[] s = captured(frame, false);
		assertEquals(-3, WaveDecoder.decode(1, s, s.length).getCode());
		short[] m = captured(frame, true);
		assertEquals(-3, ManchesterDecoder.decodeManchester(m, m.length).getCode());
		// cut off in the middle of the frame
		assertTrue(WaveDecoder.decode(1, s, s.length / 2).getCode() < 0);
		// a signal still running at the end of the samples, and one followed by silence
		assertEquals(-1, WaveDecoder.scanBackward(s, 0, 1000 + 40 * 20));
		assertEquals(s.length, WaveDecoder.scanBackward(s, 0, s.length));
	}

	@Test
	public void readerSession() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final Me11Reader reader = new Me11Reader(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// Everything the app plays through AudioTrack goes to the reader, and AudioRecord reads
		// take what the reader speaks, which closes the loop.
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> reader.hear(pcm));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				return reader.speak(buf, off, n);
			}
		});
		reader.plug(app, true);
		swiper = new SwiperController(app, new SwiperListener() {
			public void onWaitingForDevice() {}
			public void onError(int code, String message) { events.add("error " + code); }
			public void onDataReceived(byte[] data, int resent) { events.add(new String(data)); }
			public void onEnd() {}
			public void onDeviceCancelled() {}
			public void onSessionCleared() {}
			public void onRecording() { events.add("ready"); }
			public void onFailure() { events.add("failure"); }
			public void onSendTimeout(int resent) { events.add("timeout " + resent); }
		});
		// After stop, the controller is expected to report onRecording, queued as ready, and to be
		// in the recording state.
		swiper.stop();
		assertEquals("ready", events.poll(10, TimeUnit.SECONDS));
		assertEquals(SwiperState.STATE_RECORDING, swiper.getState());
		// a command in three packets, echoed by the reader
		swiper.setPacketSize(4);
		assertTrue(swiper.sendData("\0check-in".getBytes()));
		assertEquals("\0check-in", events.poll(15, TimeUnit.SECONDS));
		// With answering off the ping gets no echo, and the controller reports a timeout with a
		// resend count of 2.
		reader.setAnswering(false);
		swiper.setPacketSize(250);
		assertTrue(swiper.sendData("\0ping".getBytes()));
		assertEquals("timeout 2", events.poll(15, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() {
		if (swiper != null) {
			swiper.close();
		}
		// Clears the audio listeners added to the shadow so they do not outlive the test.
		ShadowAudioTrack.resetTest();
	}
}
