/*
 * Turns byte frames into unsigned 8-bit stereo PCM at 48000 Hz, made of square-wave tones, and
 * plays it through an AudioTrack. sendFrame and queueFrame wrap a payload with buildFrame and pass
 * it to the encoders: Manchester bit cells, two-frequency FSK and the RFSK tone pair. The encoders
 * write into one buffer after a 200-cycle preamble, and the buffer is then padded, smoothed and
 * published in nextBuffer. playAudio, which blocks until stopped, first plays outBuffer built in
 * the constructor and then polls nextBuffer, recreating the track for each new buffer. Mode flags
 * and device tweaks are static fields shared by every instance, and the music stream volume is
 * lowered for playback and restored afterwards.
 */
package com.newland.audio.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class AudioFskSender {
	/**
	 * Supplies the AudioManager, the emulation check that enables hex dumps and stack traces, and
	 * the sink for AUDIO_INIT_FAILED and AUDIO_WRITE_FAILED.
	 */
	private ReaderState callback = null;
	private Thread t = null;
	/**
	 * Running flag: set only after playAudio has written the startup buffer, cleared by stop; the
	 * playback loop checks it between polls.
	 */
	private boolean flag = false;
	/**
	 * Held by the playback loop while it swaps the AudioTrack and writes nextBuffer or the tone.
	 */
	private Lock lock = new ReentrantLock();
	private AudioManager am = null;
	private AudioTrack at = null;
	/**
	 * Startup buffer built once in the constructor and written first by playAudio.
	 */
	private byte[] outBuffer = null;
	/**
	 * Pending buffer handed over by sendFrame and queueFrame; the playback loop plays it and sets
	 * it back to null.
	 */
	private byte[] nextBuffer = null;
	/**
	 * Tone table of 20000 stereo frames, used to size m_iBuffSize and to fill idle passes when
	 * padWithTone is set.
	 */
	private byte[] audioData1 = null;
	/**
	 * Two-byte payload of the startup frame; the constructor overwrites both bytes for one device
	 * model.
	 */
	private byte[] header = { (byte) 0xf1, (byte) 0x00 };
	/**
	 * Twice the AudioTrack minimum buffer, raised to at least 80000 bytes (twice the tone table);
	 * output buffers smaller than it are grown past it.
	 */
	private int m_iBuffSize;
	private int nSendFrameCnt = 0;
	private int maxVolume;
	private int savedVolume;

	/**
	 * The tone table and startup buffer are built here, before the AudioManager is fetched, and
	 * they read the static invertPhase and padWithTone at that moment.
	 */
	public AudioFskSender(ReaderState cb) {
		callback = cb;
		String model = Build.MODEL;
		// Model names match case-insensitively; this model gets its own header and fsk=1, which
		// only enlarges the startup buffer because fillOutputBuffer writes just the RFSK frame.
		if (model.equalsIgnoreCase("HUAWEI T8951")) {
			header[0] = (byte) 0x3D;
			header[1] = (byte) 0x01;
			buildAudioData(0, 1, 1);
		} else {
			buildAudioData(0, 0, 1);
		}

		am = callback.getAudioManager();
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Matching models get a BassBoost effect on every AudioTrack; GT-I9152 instead plays one
		// volume step below maximum. Both settings are static and stay set for later instances.
		if (model.equalsIgnoreCase("MI 2") || model.equalsIgnoreCase("MI 2S") || model.equalsIgnoreCase("MI 2A")
				|| model.equalsIgnoreCase("ZTE V988") || model.equalsIgnoreCase("MOTOROLA XT910")
				|| model.equalsIgnoreCase("HUAWEI P6-U06") || model.equalsIgnoreCase("HUAWEI MT1-U06")
				|| model.equalsIgnoreCase("HUAWEI MT1-T00") || model.equalsIgnoreCase("HUAWEI G520-5000")
				|| model.equalsIgnoreCase("HUAWEI D2-2010") || model.equalsIgnoreCase("HTC Z560E")
				|| model.equalsIgnoreCase("HTC X920E") || model.equalsIgnoreCase("HTC T329T")
				|| model.equalsIgnoreCase("HTC T329D") || model.equalsIgnoreCase("HTC T328W")
				|| model.equalsIgnoreCase("HTC T327W") || model.equalsIgnoreCase("HTC T327T")
				|| model.equalsIgnoreCase("HTC T327D") || model.equalsIgnoreCase("HTC T320E")
				|| model.equalsIgnoreCase("HTC S710D") || model.equalsIgnoreCase("HTC T528T")
				|| model.equalsIgnoreCase("HTC 606W")) {
			bassBoostEnabled = true;
		} else if (model.equalsIgnoreCase("GT-I9152")) {
			boostLevel = 1;
		}
	}

	// 写入前导波形：前两个周期为半幅，其余为满幅
	private int writePreamble(byte[] bytes, int i, int count) {
		// Each cycle is 20 stereo frames (40 bytes), 10 at each level, with the right channel
		// opposite the left unless invertPhase makes them equal. Returns the index after the last
		// byte, so count 200 advances i by 8000, the figure callers add to buffer sizes.
		int j, k;
		for (j = 0; j < count; j++) {
			for (k = 0; k < 10; k++) {
				if (j < 2) {
					bytes[i] = (byte) 0x40;
					i++;
					bytes[i] = (byte) ( (invertPhase)? 0x40 : 0xC0);
					i++;
				} else {
					bytes[i] = (byte) 0x00;
					i++;
					bytes[i] = (byte) ( (invertPhase)? 0x00 : 0xFF);
					i++;
				}
			}

			for (k = 0; k < 10; k++) {
				if (j < 2) {
					bytes[i] = (byte) 0xC0;
					i++;
					bytes[i] = (byte) ((invertPhase)?0xC0 : 0x40);
					i++;
				} else {
					bytes[i] = (byte) 0xFF;
					i++;
					bytes[i] = (byte) ((invertPhase)?0xFF : 0x00);
					i++;
				}
			}
		}

		return i;
	}

	// 写入一个位（5个采样对），返回写入的字节数
	private int writeBit(byte[] bytes, int i, int bit, boolean polarity, boolean invert) {
		// Any nonzero bit counts as 1. With polarity true and invert false, a 0 is the pair (0x00,
		// 0xFF) and a 1 is (0xFF, 0x00); polarity false swaps the levels and invert puts the left
		// value on both channels. The loop advances j twice per pass, covering j = 0, 2, 4, 6, 8.
		int high = 0, low = 0;
		if (polarity) {
			if (invert) {
				high = (bit == 0) ? 0x00 : 0xFF;
				low = (bit == 0) ? 0x00 : 0xFF;
			} else {
				high = (bit == 0) ? 0x00 : 0xFF;
				low = (bit == 0) ? 0xFF : 0x00;
			}
		} else {
			if (invert) {
				high = (bit == 0) ? 0xFF : 0x00;
				low = (bit == 0) ? 0xFF : 0x00;
			} else {
				high = (bit == 0) ? 0xFF : 0x00;
				low = (bit == 0) ? 0x00 : 0xFF;
			}
		}
		for (int j = 0; j < 10; j++) {
			bytes[j + i] = (byte) high;
			j++;
			bytes[j + i] = (byte) low;
		}
		return 10;
	}

	// FSK编码：1为两个长周期（15采样），0为三个短周期（10采样），高位在前
	private int writeFskBits(byte[] data, byte[] out, int i, boolean polarity,
			boolean invert) {
		// Both bit values take 60 stereo frames (120 bytes): a 1 is two 30-frame cycles (1600 Hz
		// at 48000 Hz) and a 0 three 20-frame cycles (2400 Hz). Each data byte therefore adds 960
		// bytes, the data.length * 8 * 12 * 10 term in the size formulas.
		int high = 0;
		int j, k, l, m;
		for (j = 0; j < data.length; j++) {
			for (k = 7; k >= 0; k--) {
				if ((data[j] >> k & 1) != 0) {
					m = 0;
					while (m < 2) {
						for (l = 0; l < 15; l++) {
							high = (polarity) ? 0x00 : 0xFF;
							out[i] = (byte) high;
							i++;
							out[i] = (byte) ((invert) ? high : ((high == 0x00) ? 0xFF : 0x00));
							i++;
						}

						for (l = 0; l < 15; l++) {
							high = (polarity) ? 0xFF : 0x00;
							out[i] = (byte) high;
							i++;
							out[i] = (byte) ((invert) ? high : ((high == 0x00) ? 0xFF : 0x00));
							i++;
						}
						m++;
					}
				} else {
					m = 0;
					while (m < 3) {
						for (l = 0; l < 10; l++) {
							high = (polarity) ? 0x00 : 0xFF;
							out[i] = (byte) high;
							i++;
							out[i] = (byte) ((invert) ? high : ((high == 0x00) ? 0xFF : 0x00));
							i++;
						}

						for (l = 0; l < 10; l++) {
							high = (polarity) ? 0xFF : 0x00;
							out[i] = (byte) high;
							i++;
							out[i] = (byte) ((invert) ? high : ((high == 0x00) ? 0xFF : 0x00));
							i++;
						}
						m++;
					}
				}
			}
		}
		return i;
	}

	/**
	 * Writes one frame as Manchester bit cells or as FSK starting at i and returns the new index.
	 * It first requires strictly more free bytes than the scheme needs; otherwise it prints a
	 * number and returns i unchanged, dropping the frame. A null frame is skipped the same way.
	 */
	private int encodeFrame(byte[] data, byte[] out, int i, boolean fsk, boolean polarity,
			boolean invert) {
		if (data == null) {
			return i;
		}
		int j, k;
		if (!fsk) {
			// Manchester
			byte[] encodeData = manchesterEncode(data);
			// Needed bytes: 16 lead cells plus 16 cells per coded byte (2n + 5 of them), 10 bytes
			// per cell, plus 400 for the closing tone; n = 7 needs (19 * 16 + 16) * 10 + 400 =
			// 3600. computeBufferSize adds 10 spare bytes so this strict test passes for an
			// exactly sized buffer.
			if ((out.length - i) > ((data.length * 2 + 5) * 16 + 16) * 2 * 5 + 400) {
				for (j = 0; j < 16; j++) {
					i += writeBit(out, i, 1, polarity, invert);
				}
				// Each coded byte becomes 16 cells: a 0 start cell, eight data cells least
				// significant bit first, an even-parity cell, then six 1 cells.
				for (j = 0; j < encodeData.length; j++) {
					i += writeBit(out, i, 0, polarity, invert);
					int sum = 0;
					int mask = 1;
					for (k = 0; k < 8; k++) {
						int bOne = encodeData[j] & mask;
						if (bOne != 0) {
							sum++;
						}
						i += writeBit(out, i, bOne, polarity, invert);
						mask <<= 1;
					}
					i += writeBit(out, i, (sum % 2 == 0) ? 0 : 1, polarity, invert);
					for (k = 0; k < 6; k++) {
						i += writeBit(out, i, 1, polarity, invert);
					}
				}
				// Closing tone of 10 cycles at 40 bytes each, the 400 in the size test.
				for (j = 0; j < 10; j++) {
					if (i >= out.length) {
						break;
					}
					for (k = 0; k < 10; k++) {
						if (i >= out.length) {
							break;
						}
						out[i] = (byte) 0x00;
						i++;
						out[i] = (byte) ((invert) ? 0x00 : 0xFF);
						i++;
					}
					for (k = 0; k < 10; k++) {
						if (i >= out.length) {
							break;
						}
						out[i] = (byte) 0xFF;
						i++;
						out[i] = (byte) ((invert) ? 0xFF : 0x00);
						i++;
					}
				}
				return i;
			}
			System.out.println("*************************"
					+ (((data.length * 2 + 5) * 16 + 16) * 2 * 5 + 400
					- out.length + i));
		} else {
			// Needed bytes: 960 per frame byte, plus 60 other bit times of 10 bytes (9 lead, 12
			// silent, 3 ones, 24 sync, 12 end) and the 400-byte tail; a 7-byte frame needs (672 +
			// 60) * 10 + 400 = 7720.
			if ((out.length - i) > (data.length * 8 * 12 + 60) * 2 * 5 + 400) {
				for (j = 0; j < 3; j++) {
					i += writeBit(out, i, 1, polarity, invert);
				}
				for (j = 0; j < 3; j++) {
					i += writeBit(out, i, 0, polarity, invert);
				}
				for (j = 0; j < 3; j++) {
					i += writeBit(out, i, 1, polarity, invert);
				}
				// Twelve bit times of 0x80, the midpoint of unsigned 8-bit PCM and so silence; k
				// steps by 2, giving 5 frames each.
				for (j = 0; j < 12; j++) {
					for (k = 0; k < 10; k += 2) {
						out[i] = (byte) 0x80;
						i++;
						out[i] = (byte) 0x80;
						i++;
					}
				}
				for (j = 0; j < 3; j++) {
					i += writeBit(out, i, 1, polarity, invert);
				}
				// 同步头：四组 000111
				for (j = 0; j < 4; j++) {
					for (k = 0; k < 3; k++) {
						i += writeBit(out, i, 0, polarity, invert);
					}
					for (k = 0; k < 3; k++) {
						i += writeBit(out, i, 1, polarity, invert);
					}
				}
				i = writeFskBits(data, out, i, polarity, invert);
				// 结束标志：两组 000111
				for (j = 0; j < 2; j++) {
					for (k = 0; k < 3; k++) {
						i += writeBit(out, i, 0, polarity, invert);
					}
					for (k = 0; k < 3; k++) {
						i += writeBit(out, i, 1, polarity, invert);
					}
				}
				j = 0;
				// Same 10-cycle tail as the Manchester path, written with per-pair bounds checks.
				while ((j < 10) && (i < out.length)) {
					k = 0;
					while ((k < 10) && (i < out.length)) {
						out[i] = (byte) 0x00;
						i++;
						out[i] = (byte) ((invert) ? 0x00 : 0xFF);
						i++;
						k++;
					}
					k = 0;
					while ((k < 10) && (i < out.length)) {
						out[i] = (byte) 0xFF;
						i++;
						out[i] = (byte) ((invert) ? 0xFF : 0x00);
						i++;
						k++;
					}
					j++;
				}
				return i;
			}
			System.out.println("***************************"
					+ ((data.length * 8 * 12 + 108) * 2 * 5 + 400 - out.length
					+ i));
		}
		return i;
	}

	// 音频播放
	final void playAudio() {
		// Setup replaces any old track with a 48000 Hz stereo 8-bit streaming track of m_iBuffSize
		// bytes, lowers the volume, attaches BassBoost when enabled (effect errors are ignored)
		// and writes the whole startup buffer. A setup exception reports AUDIO_INIT_FAILED and
		// returns before flag is set, so isRunning stays false.
		try {
			if (at != null) {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				at.stop();
				at.release();// 释放audiotrack资源
			}
			at = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, m_iBuffSize,
					AudioTrack.MODE_STREAM);// 创建audiotrack对象

			lowerVolume(boostLevel);
			
			if (bassBoostEnabled) {
				try {
					bassBoost = new BassBoost(0, at.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception ee) {
				}
			}
			
			at.play();
			at.write(outBuffer, 0, outBuffer.length);
			at.flush();
		} catch (Exception e) {
			if (callback.isEmulated()) {
				e.printStackTrace();
			}
			callback.reportError(ErrorType.AUDIO_INIT_FAILED);
			return;
		}

		// Each outer pass polls nextBuffer up to five times and sleeps 40 ms per empty poll, so an
		// idle pass lasts about 200 ms. The pass right after a played frame polls without sleeping
		// because m_bDataVoiceFlag is still true.
		flag = true;
		try {
			while(flag) {
				try {
					for( int i = 0; i < 5; i++) {
						if( flag == false ) {
							return;
						}
						if( nextBuffer == null )
						{
							if( !m_bDataVoiceFlag )
								Thread.sleep(40L);
							continue;
						}
						break;
					}
					lock.lock();
					int res = -1;
					try {
						if(nextBuffer != null )
						{
							if(bassBoostEnabled)
							{
								if( bassBoost != null)
								{
									bassBoost.release();
									bassBoost = null;
								}
							}
							
							// Every frame gets a new track sized to its buffer; the BassBoost is
							// released first and rebuilt on the new audio session.
							at.release();
							at = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_8BIT, nextBuffer.length,
									AudioTrack.MODE_STREAM);
							if(bassBoostEnabled)
							{
								try
								{
									bassBoost = new BassBoost(0, at.getAudioSessionId());
									bassBoost.setStrength((short) 1000);
									bassBoost.setEnabled(true);
								}
								catch(Exception ee)
								{
									
								}
							}
							
							at.play();
							res = at.write(nextBuffer, 0, nextBuffer.length);
							at.flush();
							// Clearing nextBuffer marks the frame as played, and m_bDataVoiceFlag
							// makes the next pass skip its sleeps.
							nextBuffer = null;
							m_bDataVoiceFlag = true;
						} else {
							// With padWithTone set, idle passes keep the line busy with the tone
							// table; otherwise nothing is written and res stays -1.
							if ( padWithTone ) {
								res = at.write(audioData1, 0,
										audioData1.length);
								at.flush();
							}
							m_bDataVoiceFlag = false;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					lock.unlock();
					// Only these two AudioTrack error codes end the loop; exceptions are printed
					// and the loop continues.
					if( res == AudioTrack.ERROR_INVALID_OPERATION
							|| res == AudioTrack.ERROR_BAD_VALUE ) {
						callback.reportError(ErrorType.AUDIO_WRITE_FAILED);
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} finally {
			// Runs however the loop ends (stop, write error or return) and puts back the volume
			// saved by lowerVolume.
			try {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				if (at.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
					at.pause();
				at.release();
			} catch (Exception e2) {
				System.err.println("unexcept audiotrack status!");
				e2.printStackTrace();
			}
			at = null;
			restoreVolume();
		}
	}

	/**
	 * Writes only when the volume differs from the saved value.
	 */
	private void restoreVolume()
	{
		// 恢复播放音量
		int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curVolume != savedVolume)
			am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}

	// 创建方波
	private void buildToneTable()
	{
		// Math.round(i / 10.0) % 2 picks the level, so frames 0 to 4 are low on the left, 5 to 14
		// high, 15 to 24 low, and so on. The result is a 20-frame period (2400 Hz at 48000 Hz)
		// after a shortened first half cycle.
		int sampleNumber = (int) Math.round(20000.0);
		int i;

		audioData1 = new byte[sampleNumber * 2];
		for (i = 0; i < sampleNumber; i++)
		{
			int j = i * 2;
			int who = (int) Math.round(i / 10.0) % 2;
			if (who == 0) {
				audioData1[j] = (byte) 0x00;
				j++;
				audioData1[j] = (byte) ((invertPhase) ? 0x00 : 0xFF);
			} else {
				audioData1[j] = (byte) 0xFF;
				j++;
				audioData1[j] = (byte) ((invertPhase) ? 0xFF : 0x00);
			}
		}
		smoothSamples(audioData1);
	}
	
	/**
	 * Softens every level change in the left channel by pulling both channels of the frames on
	 * each side of it halfway toward 0x80: 0x00 becomes 0x40 and 0xFF becomes 0xBF, while 0x80 is
	 * unchanged. The first frame is always softened, the frame after each softened pair is
	 * skipped, and the length must be even because q + 1 is written.
	 */
	private void smoothSamples(byte[] buf)
	{
		for (int q = 0; q < buf.length; q += 2) {

			// 去尖峰：拉平单个尖峰
			if (q < 2) {
				buf[0] = (byte)(((buf[0] & 0xff) + 128) / 2);
				buf[1] = (byte)(((buf[1] & 0xff) + 128) / 2);
				q += 2;
			} else if (buf[q] != buf[q - 2]) {
				buf[q-2] = (byte)(((buf[q-2] & 0xff) + 128) / 2);
				buf[q] = (byte)(((buf[q] & 0xff) + 128) / 2);
				buf[q-1] = (byte)(((buf[q-1] & 0xff) + 128) / 2);
				buf[q+1] = (byte)(((buf[q+1] & 0xff) + 128) / 2);
				q += 2;
			}
		}
	}

	/**
	 * Static encoding modes read by queueFrame and fillFrameBuffer: 1 or 2 sends one copy, 3 or 4
	 * two copies of opposite polarity, 0 none; rfskFlag is only tested for nonzero.
	 */
	private static int manchesterFlag = 0;
	private static int fskFlag = 0;
	private static int rfskFlag = 1;
	/**
	 * When true, the right channel takes the same level as the left instead of the opposite one.
	 */
	private static boolean invertPhase = false;
	/**
	 * Volume steps below maximum that lowerVolume applies.
	 */
	private static int boostLevel = 0;
	private static boolean bassBoostEnabled = false;
	private static boolean padWithTone = false;
	private static boolean m_bDataVoiceFlag = false;
	/**
	 * One effect object for all instances, rebuilt whenever the track is recreated.
	 */
	private static BassBoost bassBoost = null;
	
	/**
	 * The flags are static, so this changes the modes of every instance; the emulation check only
	 * controls the log line.
	 */
	public void setModes(int manchester, int fsk, int rfsk) {
		manchesterFlag = manchester;
		fskFlag = fsk;
		rfskFlag = rfsk;
		if(callback.isEmulated()) {
			System.out.println("CMD_MANCH_FLAG = " + manchesterFlag + " CMD_FSK_FLAG = " + fskFlag + " CMD_RFSK_FLAG = " + rfskFlag);
		}
	}
	
	/**
	 * pcmblob needs at least two bytes, and byte 1 is rewritten in place, so the caller's array
	 * ends up holding the last variant: flags | 0x40 for duplex, flags | 0x10 otherwise. Duplex
	 * sends one RFSK frame; otherwise four frame variants share one preamble.
	 */
	public void sendFrame(byte[] pcmblob, boolean duplex) {
		byte flags = pcmblob[1];
		byte[] buf;
		int outbuffer_size;
		if( duplex ) {
			pcmblob[1] = (byte) (flags | 0x40);
			byte[] data1 = buildFrame(pcmblob);
			int bufSize = computeBufferSize(data1, 0, 0, 1) + 8000;
			// Sizes below m_iBuffSize become the next multiple of 20 above it, e.g. 80000 gives
			// 80020; the 8000 covers the 200-cycle preamble.
			buf = new byte[(bufSize < m_iBuffSize) ? (m_iBuffSize / 20 + 1) * 20 : bufSize];
			outbuffer_size = writeRfskFrame(data1, buf, writePreamble(buf, 0, 200));
		} else {
			// Variants: flags | 0x30 goes as FSK with polarity false, flags | 0x20 as FSK with
			// polarity true, flags with 0x30 cleared as Manchester with polarity true, and flags |
			// 0x10 as Manchester with polarity false. Each size term matches one single-copy
			// encodeFrame call.
			pcmblob[1] = (byte) (flags | 0x30);
			byte[] data1 = buildFrame(pcmblob);
			int bufSize = computeBufferSize(data1, 0, 2, 0);
			
			pcmblob[1] = (byte) (flags | 0x20);
			byte[] data2 = buildFrame(pcmblob);
			bufSize += computeBufferSize(data2, 0, 1, 0);
			
			pcmblob[1] = (byte) (flags & ~0x30);
			byte[] data3 = buildFrame(pcmblob);
			bufSize += computeBufferSize(data3, 1, 0, 0);

			pcmblob[1] = (byte) (flags | 0x10);
			byte[] data4 = buildFrame(pcmblob);
			bufSize += computeBufferSize(data4, 2, 0, 0);
			
			bufSize += 8000;
			buf = new byte[(bufSize < m_iBuffSize) ? (m_iBuffSize / 20 + 1) * 20 : bufSize];
			
			outbuffer_size = encodeFrame(data1, buf, 
					writePreamble(buf, 0, 200), true, false, invertPhase);
			
			outbuffer_size = encodeFrame(data2, buf, 
					outbuffer_size, true, true, invertPhase);
			
			outbuffer_size = encodeFrame(data3, buf, 
					outbuffer_size, false, true, invertPhase);
			
			outbuffer_size = encodeFrame(data4, buf, 
					outbuffer_size, false, false, invertPhase);
		}
		
		// Padding writes byte pairs after checking only the first index; this stays in bounds
		// because every computed size and index here is even.
		if( padWithTone ) {
			int k;
			while( outbuffer_size < buf.length ) {
				for( k = 0; k < 10; k++ ) {
					if( outbuffer_size >= buf.length )
						break;
					buf[outbuffer_size] = (byte) 0x00;
					outbuffer_size++;
					buf[outbuffer_size] = (byte) ((invertPhase) ? 0x00 : 0xFF);
					outbuffer_size++;
				}
				for( k = 0; k < 10; k++ ) {
					if( outbuffer_size >= buf.length )
						break;
					buf[outbuffer_size] = (byte) 0xFF;
					outbuffer_size++;
					buf[outbuffer_size] = (byte) ((invertPhase) ? 0xFF : 0x00);
					outbuffer_size++;
				}
			}
		} else {
			// Without tone padding the rest is 0x80, silence in unsigned 8-bit PCM.
			for( ; outbuffer_size < buf.length; ++outbuffer_size )
			{ 
				buf[outbuffer_size] = (byte) 0x80;
			}
		}
		
		nextBuffer = buf;
		smoothSamples(nextBuffer);
	}
	
	/**
	 * Output is 2n + 5 bytes: two 0xBD bytes, bytes 2 to 4 left zero, then two coded bytes per
	 * input byte, most significant bit first; 0xA5 becomes 0x99 0x66.
	 */
	private byte[] manchesterEncode(byte[] frame) {
		byte[] encodeData = new byte[frame.length * 2 + 5];
		int n = 0;
		int i;
		while (n < 2) {
			encodeData[n] = (byte) 0xBD;
			n++;
		}

		// 每个数据位编码为两位：1 -> 10，0 -> 01
		for (i = 0; i < frame.length; i++) {
			int temp = ((frame[i] & 0x80) != 0) ? 0x80 : 0x40;
			temp |= ((frame[i] & 0x40) != 0) ? 0x20 : 0x10;
			temp |= ((frame[i] & 0x20) != 0) ? 0x08 : 0x04;
			temp |= ((frame[i] & 0x10) != 0) ? 0x02 : 0x01;
			
			encodeData[2*i+5] = (byte)(temp & 0xff);

			temp = ((frame[i] & 0x08) != 0) ? 0x80 : 0x40;
			temp |= ((frame[i] & 0x04) != 0) ? 0x20 : 0x10;
			temp |= ((frame[i] & 0x02) != 0) ? 0x08 : 0x04;
			temp |= ((frame[i] & 0x01) != 0) ? 0x02 : 0x01;

			encodeData[2*i+6] = (byte)(temp & 0xff);
		}
		
		if(callback.isEmulated())
		{
			System.out.println("Sending Manchester:");
	        for(int i2 = 0; i2 < encodeData.length; i2++)
	        {
	            System.out.printf("%02X", encodeData[i2]);
	        }
	        System.out.println();
		}
		return encodeData;
	}

	/**
	 * Layout is 0xA5, a 12-bit length (high nibble ORed with 0x60 in byte 1, low byte in byte 2),
	 * the payload, a checksum and 0x5A. A 2-byte payload gives A5 60 02 p0 p1 cs 5A, and lengths
	 * above 4095 lose their high bits. Checksum.compute runs while the checksum slot is still
	 * zero.
	 */
	private byte[] buildFrame(byte[] pcmblob)
	{
		byte[] frame = new byte[pcmblob.length + 5];
		frame[0] = (byte) 0xA5;
		frame[1] = (byte) (0x60 | ( ( pcmblob.length >> 8 ) & 0xf ));
		frame[2] = (byte) (pcmblob.length & 0xFF);
		System.arraycopy(pcmblob, 0, frame, 3, pcmblob.length);
		frame[frame.length - 2] = Checksum.compute(frame, 1, frame.length - 2);
		frame[frame.length - 1] = (byte) 0x5A;
		if(callback.isEmulated())
		{
			System.out.println("Sending:");
	        for(int i = 0; i < frame.length; i++)
	        {
	            System.out.printf("%02X", frame[i]);
	        }
	        System.out.println();
		}
		return frame;
	}
	
	/**
	 * Saves the current volume for restoreVolume, then sets maximum minus lev; lev 0 plays at full
	 * volume.
	 */
	private void lowerVolume(int lev) {
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - lev, 0);
	}
	
	/**
	 * Used by stop so the remaining playback is silent until playAudio's cleanup restores the
	 * volume.
	 */
	private void muteVolume()
	{
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}
	
	/**
	 * Returns the bytes the encoders write for one frame, excluding the preamble that callers add
	 * as 8000. mc and fsk of 1 or 2 mean one copy, 3 or 4 two copies, anything else none, each
	 * adding 10 spare bytes for encodeFrame's strict space test; rfsk 0 returns early.
	 */
	private int computeBufferSize(byte[] frame, int mc, int fsk, int rfsk) {
		int buffSize = 0;
		switch (mc)
		{
		case 1:
		case 2:
			buffSize += ((frame.length * 2 + 5) * 16 + 16) * 2 * 5 + 400;
			buffSize += 10;
			break;
		case 3:
		case 4:
			buffSize += (((frame.length * 2 + 5) * 16 + 16) * 2 * 5 + 400) * 2;
			buffSize += 10;
			break;
		default:
		}
		switch (fsk)
		{
		case 1:
		case 2:
			buffSize += (frame.length * 8 * 12 + 60) * 2 * 5 + 400;
			buffSize += 10;
			break;
		case 3:
		case 4:
			buffSize += ((frame.length * 8 * 12 + 60) * 2 * 5 + 400) * 2;
			buffSize += 10;
			break;
		default:
		}
		
		if (rfsk == 0) 
		{
			return buffSize;
		}
		else
		{
			int x1 = 0, x0 = 0;
			for (byte b : frame)
			{
				for (int i = 0; i < 8; i++)
				{
					byte bOne = (byte) ((b >> i) & 0x1);
					if (bOne != (byte) 0)
					{
						x1++;
					}
					else
					{
						x0++;
					}
				}
			}
			
			// Matches writeRfskBit, with 40 bytes per 0 and 28 per 1, plus 5120 for the 128 tail
			// cycles; the byte 0xA5 (four 1s, four 0s) adds (80 + 56) * 2 = 272.
			buffSize += (x0 * 20 + x1 * 14) * 2;
			buffSize += 5120;
		}
		return buffSize;
	}

	// 反向FSK：0 为 20 采样的周期，1 为 14 采样的周期
	private int writeRfskBit(byte[] bytes, int i, int bit, boolean polarity, boolean invert) {
		// A 0 is a 20-frame cycle (2400 Hz at 48000 Hz) and returns 40 bytes; a 1 is a 14-frame
		// cycle (about 3429 Hz) and returns 28. The second half writes the complement of each
		// first-half byte.
		int high, low;
		if (polarity) {
			high = 0x00;
			low = (invert) ? 0x00 : 0xFF;
		} else {
			high = 0xFF;
			low = (invert) ? 0xFF : 0x00;
		}
		if (bit == 0) {
			for (int j = 0; j < 20; j += 2) {
				bytes[i] = (byte) high;
				i++;
				bytes[i] = (byte) low;
				i++;
			}
			for (int j = 0; j < 20; j += 2) {
				bytes[i] = (byte) ((high == 0xFF) ? 0x00 : 0xFF);
				i++;
				bytes[i] = (byte) ((low == 0xFF) ? 0x00 : 0xFF);
				i++;
			}
			return 40;
		}
		for (int j = 0; j < 14; j += 2) {
			bytes[i] = (byte) high;
			i++;
			bytes[i] = (byte) low;
			i++;
		}
		for (int j = 0; j < 14; j += 2) {
			bytes[i] = (byte) ((high == 0xFF) ? 0x00 : 0xFF);
			i++;
			bytes[i] = (byte) ((low == 0xFF) ? 0x00 : 0xFF);
			i++;
		}
		return 28;
	}

	// 反向FSK编码帧（低位在前），末尾附加 128 个周期的方波
	private int writeRfskFrame(byte[] frame, byte[] buf, int i) {
		// Bits are written with polarity always true, and the buffer must have room for the RFSK
		// size from computeBufferSize, because no index is checked here.
		if (frame == null) {
			return i;
		}
		for (byte b : frame) {
			for (int j = 0; j < 8; j++) {
				i += ((byte) (b >> j & 1) != 0) ? writeRfskBit(buf, i, 1, true, invertPhase)
						: writeRfskBit(buf, i, 0, true, invertPhase);
			}
		}
		// 5120 bytes of tone, the constant in computeBufferSize.
		for (int j = 0; j < 128; j++) {
			for (int k = 0; k < 10; k++) {
				buf[i] = (byte) 0x00;
				i++;
				buf[i] = (byte) ((invertPhase) ? 0x00 : 0xFF);
				i++;
			}
			for (int k = 0; k < 10; k++) {
				buf[i] = (byte) 0xFF;
				i++;
				buf[i] = (byte) ((invertPhase) ? 0xFF : 0x00);
				i++;
			}
		}
		return i;
	}

	/**
	 * Writes the frame for each enabled scheme in the order Manchester, FSK, RFSK, each after its
	 * own 200-cycle preamble; modes 3 and 4 put two copies of opposite polarity behind one
	 * preamble. The rest is then padded with tone or 0x80 silence.
	 */
	private void fillFrameBuffer(byte[] frame, byte[] buf, int i) {
		if (manchesterFlag == 1) {
			i = encodeFrame(frame, buf, writePreamble(buf, i, 200), false, true, invertPhase);
		} else if (manchesterFlag == 2) {
			i = encodeFrame(frame, buf, writePreamble(buf, i, 200), false, false, invertPhase);
		} else if (manchesterFlag == 3) {
			i = encodeFrame(frame, buf,
					encodeFrame(frame, buf, writePreamble(buf, i, 200), false, true, invertPhase),
					false, false, invertPhase);
		} else if (manchesterFlag == 4) {
			i = encodeFrame(frame, buf,
					encodeFrame(frame, buf, writePreamble(buf, i, 200), false, false, invertPhase),
					false, true, invertPhase);
		}
		if (fskFlag == 1) {
			i = encodeFrame(frame, buf, writePreamble(buf, i, 200), true, true, invertPhase);
		} else if (fskFlag == 2) {
			i = encodeFrame(frame, buf, writePreamble(buf, i, 200), true, false, invertPhase);
		} else if (fskFlag == 3) {
			i = encodeFrame(frame, buf,
					encodeFrame(frame, buf, writePreamble(buf, i, 200), true, true, invertPhase),
					true, false, invertPhase);
		} else if (fskFlag == 4) {
			i = encodeFrame(frame, buf,
					encodeFrame(frame, buf, writePreamble(buf, i, 200), true, false, invertPhase),
					true, true, invertPhase);
		}
		if (rfskFlag != 0) {
			i = writeRfskFrame(frame, buf, writePreamble(buf, i, 200));
		}
		if (padWithTone) {
			while (i < buf.length) {
				for (int k = 0; k < 10 && i < buf.length; k++) {
					buf[i] = (byte) 0x00;
					i++;
					buf[i] = (byte) ((invertPhase) ? 0x00 : 0xFF);
					i++;
				}
				for (int k = 0; k < 10 && i < buf.length; k++) {
					buf[i] = (byte) 0xFF;
					i++;
					buf[i] = (byte) ((invertPhase) ? 0xFF : 0x00);
					i++;
				}
			}
			return;
		}
		for (; i < buf.length; i++) {
			buf[i] = (byte) 0x80;
		}
	}
	
	/**
	 * The tone table must exist first, since fillOutputBuffer sizes m_iBuffSize from its length.
	 */
	private void buildAudioData(int manchester, int fsk, int rfsk) {
		buildToneTable();
		fillOutputBuffer(manchester, fsk, rfsk);
	}
	
	/**
	 * Builds the startup buffer: the header frame as RFSK after a 200-cycle preamble, then padded
	 * and smoothed. manchester and fsk only enlarge the size estimate here.
	 */
	private void fillOutputBuffer(int manchester, int fsk, int rfsk)
	{
		byte[] frame = buildFrame(header);
		
		// With the 80000-byte floor from the tone table, a short header frame gives an 80020-byte
		// buffer when m_iBuffSize is exactly 80000.
		m_iBuffSize = AudioTrack.getMinBufferSize(48000,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
		m_iBuffSize = m_iBuffSize << 1;
		if (m_iBuffSize < audioData1.length * 2) {
			m_iBuffSize = audioData1.length * 2;
		}
		
		int bufSize = computeBufferSize(frame, manchester, fsk, rfsk) + 8000 + 10;
		
		// 创建播放所需数据buffer
		outBuffer = new byte[(bufSize < m_iBuffSize) ? (m_iBuffSize / 20 + 1) * 20 : bufSize];
		
		// Same waveform as writePreamble(outBuffer, 0, 200), with bounds checks added.
		int q = 0;
		for (int i = 0; i < 200 && q < outBuffer.length; i++) {
			for (int j = 0; j < 10; j++) {
				if (q >= outBuffer.length)
					break;
				if (i < 2) {
					outBuffer[q] = (byte) 0x40;
					q++;
					outBuffer[q] = (byte) ((invertPhase)? 0x40 : 0xC0);
					q++;
				} else {
					outBuffer[q] = (byte) 0x00;
					q++;
					outBuffer[q] = (byte) ((invertPhase) ? 0x00 : 0xFF);
					q++;
				}
			}
			for (int j = 0; j < 10; j++) {
				if (q >= outBuffer.length)
					break;
				if (i < 2) {
					outBuffer[q] = (byte) 0xC0;
					q++;
					outBuffer[q] = (byte) ((invertPhase)? 0xC0 : 0x40);
					q++;
				} else {
					outBuffer[q] = (byte) 0xFF;
					q++;
					outBuffer[q] = (byte) ((invertPhase)? 0xFF : 0x00);
					q++;
				}
			}
		}
		q = writeRfskFrame(frame, outBuffer, q);
		
		if( padWithTone ) {
			while (q < outBuffer.length) {
				for (int j = 0; j < 10; j++, q+=2) {
					if (q >= outBuffer.length)
						break;
					outBuffer[q] = 0;
					outBuffer[q+1] = (byte) ((invertPhase)? 0x00 : 0xFF);
				}
				
				for (int j = 0; j < 10; j++, q+=2) {
					if (q >= outBuffer.length)
						break;
					outBuffer[q] = (byte) 0xFF;
					outBuffer[q+1] = (byte) ((invertPhase)? 0xFF : 0x00);
				}
			}
		} else {
			for (; q < outBuffer.length; ++q) {
				outBuffer[q] = (byte) 0x80;
			}
		}
		
		smoothSamples(outBuffer);
	}

	/**
	 * Returns early only while flag is set, and flag turns true only inside playAudio after its
	 * setup.
	 */
	public void start() {
		if( isRunning() )
			return;
		t = new Thread(new SendWorker(this));//创建audiotrack线程（并开始播放）
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	/**
	 * Encodes with the current static modes into a new buffer, publishes it as nextBuffer and
	 * returns its length, raised as in sendFrame when below m_iBuffSize; the 8000 covers one
	 * preamble.
	 */
	public int queueFrame( byte[] frame ) {
		int bufSize = computeBufferSize(frame, manchesterFlag, fskFlag, rfskFlag) + 8000;
		
		if (bufSize < m_iBuffSize) {
			bufSize = (m_iBuffSize / 20 + 1) * 20;
		}

		byte[] buf = new byte[bufSize];
		fillFrameBuffer(frame, buf, 0);
		nextBuffer = buf;
		
		smoothSamples(nextBuffer);
		return bufSize;
	}
	
	/**
	 * Releases the BassBoost even when not running. When running it mutes the stream, clears flag
	 * and waits up to one second for the thread; the playback loop sees flag within one poll, and
	 * its cleanup restores the volume.
	 */
	public void stop() {
		synchronized (this) { 
			try {//关闭线程
				if( bassBoostEnabled ) {
					if( bassBoost != null)
						bassBoost.release();
				}
				if (!flag) {
					return;
				}
				muteVolume();
				flag = false;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				if( t.isAlive() )
					t.join(1000);
			} catch (Exception e) {
			}
		}
	}

	public boolean isRunning() {
		return flag;
	}
}
