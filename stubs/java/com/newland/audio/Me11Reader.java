package com.newland.audio;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ME11 audio-jack card reader plugged into the phone's headset jack. What the phone plays goes to
 * {@link #hear} (48 kHz 8-bit stereo as AudioTrack gets it; frames in reverse FSK: one cycle a bit, 20 samples for
 * 0 and 14 for 1, low bit first, after a preamble of 20-sample cycles). What the reader says comes out of
 * {@link #speak} into the phone's microphone: each byte as eight bits high bit first and an even parity bit, then
 * six trailing zeros, in FSK (one cycle a bit: 20 samples for 0, 14 for 1, after 40 zero cycles) or Manchester
 * (10-sample bits, rising middle edge 0, falling 1, after 32 zeros). Frames: A5, flags|length high, length low, body,
 * XOR of the bytes between A5 and it, 5A.
 * <p>
 * The reader answers the session start (body F1) with the modes it hears (40: reverse FSK), confirms the mode the
 * phone picked (F2) and tells its KSN (3A, key version 1, 8 bytes). Commands (body 11, command, data; sent in one or
 * more packets, flags 80 = more follow, 10 = toggle) are acknowledged and replied to with flags 40: command 00 echoes
 * its data after a 00 status, any other command gets FF (unknown). A swipe sends the card's data unasked (body 11,
 * data).
 */
public class Me11Reader {
	private static final int AMPLITUDE = 12000;
	private static final int GAP = 3000;
	private final byte[] ksn;
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private short[] mic = new short[0];
	private int micPos;
	private boolean manchester;
	private boolean answering = true;
	/** the phone's toggle bit; -1 or the bit of a swipe frame waiting for its acknowledgement */
	private boolean toggle;
	private int swipeBit = -1;

	public Me11Reader(byte[] ksn) {
		this.ksn = ksn;
	}

	/** plugs the reader in (true) or out: the phone's sticky headset broadcast */
	public void plug(Context context, boolean in) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
		i.putExtra("state", in ? 1 : 0);
		i.putExtra("microphone", in ? 1 : 0);
		i.putExtra("name", "ME11");
		context.sendStickyBroadcast(i);
	}

	public synchronized void setManchester(boolean manchester) {
		this.manchester = manchester;
	}

	/** false: the reader hears nothing (flat battery) */
	public synchronized void setAnswering(boolean answering) {
		this.answering = answering;
	}

	public synchronized void swipe(byte[] track) {
		swipeBit = toggle ? 1 : 0;
		send(toggle ? 0x10 : 0x00, join((byte) 0x11, track));
	}

	public synchronized void hear(byte[] pcm) {
		byte[] f = demodulate(pcm);
		if (f == null || !answering) {
			return;
		}
		int flags = f[1] & 0xf0;
		byte[] body = Arrays.copyOfRange(f, 3, f.length - 2);
		if (body[0] == (byte) 0xF1) {
			send(0, new byte[] { (byte) 0xF1, 0x40 });
		} else if (body[0] == (byte) 0xF2) {
			send(0, new byte[] { (byte) 0xF2, (byte) (body[1] & 0x70) });
			send(0, join((byte) 0x3A, join((byte) 1, ksn)));
		} else if (body[0] == 0x11 && (flags & 0x60) == 0x20) {
			if (swipeBit >= 0) {
				toggle = swipeBit == 0;
				swipeBit = -1;
			}
		} else if (body[0] == 0x11) {
			command.write(body, 1, body.length - 1);
			int bit = flags & 0x10;
			if ((flags & 0x80) != 0) {
				send(0x20 | bit, new byte[] { 0x11 });
				return;
			}
			byte[] c = command.toByteArray();
			command.reset();
			byte[] reply = c.length > 0 && c[0] == 0 ? c : new byte[] { (byte) 0xFF };
			send(0x40 | bit, join((byte) 0x11, reply));
			toggle = bit == 0;
		}
	}

	/** the microphone's next samples, as fast as a 44.1 kHz microphone gives them: what the reader says, else silence */
	public int speak(short[] out, int off, int n) {
		synchronized (this) {
			int k = Math.min(n, mic.length - micPos);
			System.arraycopy(mic, micPos, out, off, k);
			Arrays.fill(out, off + k, off + n, (short) 0);
			micPos += k;
		}
		try {
			Thread.sleep(n * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return n;
	}

	private void send(int flags, byte[] body) {
		short[] s = modulate(frame(flags, body), manchester);
		short[] m = Arrays.copyOf(Arrays.copyOfRange(mic, micPos, mic.length), mic.length - micPos + s.length + GAP);
		System.arraycopy(s, 0, m, mic.length - micPos, s.length);
		mic = m;
		micPos = 0;
	}

	private static byte[] join(byte first, byte[] rest) {
		byte[] b = new byte[rest.length + 1];
		b[0] = first;
		System.arraycopy(rest, 0, b, 1, rest.length);
		return b;
	}

	public static byte[] frame(int flags, byte[] body) {
		byte[] f = new byte[body.length + 5];
		f[0] = (byte) 0xA5;
		f[1] = (byte) (flags | body.length >> 8 & 0xf);
		f[2] = (byte) body.length;
		System.arraycopy(body, 0, f, 3, body.length);
		for (int i = 1; i < f.length - 2; i++) {
			f[f.length - 2] ^= f[i];
		}
		f[f.length - 1] = 0x5A;
		return f;
	}

	/** the frame in what the phone played (left channel), or null */
	public static byte[] demodulate(byte[] pcm) {
		List<Integer> periods = new ArrayList<Integer>();
		int last = 0;
		int lastFall = -1;
		for (int i = 0; i < pcm.length; i += 2) {
			int v = (pcm[i] & 0xff) - 128;
			if (last > 0 && v < 0) {
				if (lastFall >= 0) {
					periods.add((i - lastFall) / 2);
				}
				lastFall = i;
			}
			last = v == 0 ? last : v;
		}
		byte[] f = null;
		int start = 0;
		while (start < periods.size() && periods.get(start) > 17) {
			start++;
		}
		for (int n = 0, bit = 0; start + bit < periods.size() && (f == null || n < f.length); bit++) {
			if (bit % 8 == 0) {
				n = bit / 8;
				if (n == 3) {
					f = Arrays.copyOf(f, ((f[1] & 0xf) << 8 | f[2] & 0xff) + 5);
				} else if (f == null) {
					f = new byte[3];
				}
				if (n >= f.length) {
					break;
				}
			}
			if (periods.get(start + bit) <= 17) {
				f[n] |= 1 << bit % 8;
			}
		}
		return f == null || f.length < 5 || f[0] != (byte) 0xA5 || f[f.length - 1] != 0x5A
				|| !Arrays.equals(f, frame(f[1] & 0xf0, Arrays.copyOfRange(f, 3, f.length - 2))) ? null : f;
	}

	/** the reader's signal for a frame, in FSK or Manchester */
	public static short[] modulate(byte[] frame, boolean manchester) {
		List<Integer> bits = new ArrayList<Integer>();
		for (int i = 0; i < (manchester ? 32 : 40); i++) {
			bits.add(0);
		}
		for (byte b : frame) {
			int ones = 0;
			for (int k = 7; k >= 0; k--) {
				ones += b >> k & 1;
				bits.add(b >> k & 1);
			}
			bits.add(ones % 2);
		}
		for (int i = 0; i < 6; i++) {
			bits.add(0);
		}
		short[] s = new short[bits.size() * 20];
		int n = 0;
		for (int bit : bits) {
			int half = manchester ? 5 : bit == 0 ? 10 : 7;
			int first = manchester && bit == 0 ? -AMPLITUDE : AMPLITUDE;
			for (int i = 0; i < 2 * half; i++) {
				s[n++] = (short) (i < half ? first : -first);
			}
		}
		return Arrays.copyOf(s, n);
	}
}
