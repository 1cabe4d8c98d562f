package android.newland;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.LocalSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Newland terminal ROM's NlManager (system service "k21_service") and the K21 secure processor
 * behind it, with its LCD, printer, PIN pad, key store and IC card reader. Code reaches it through a Context whose
 * getSystemService("k21_service") returns it.
 * <p>
 * Link: control bytes A0 hi lo (wait time in seconds), A1 (clear it), A2 (cancel the running command), A7 (state),
 * FE (disconnect); A0 and A7 are answered with a state byte, A4 idle or A6 busy; A8 is sent when the wait time runs
 * out. Commands are frames 02 len(2) payload 03 xor, payload = command (2) '/' parameters; the answer payload is
 * command (2) '/' answer code (2 digits) fields, "08" for intermediate answers. Fields are packed as the SDK packs
 * them: one byte (flags, enums), four bytes (ints), two-byte length and bytes (strings in GBK, byte arrays).
 * <p>
 * The K21 keeps what is shown on its screen, the lines printed on its paper, the keys pressed on its pad (fed with
 * {@link #pressKeys}: digits, E enter, C cancel), the main keys injected with {@link #loadMainKey} and the working
 * keys loaded under them; it computes PIN blocks (ISO 9564 format 0) and MACs with those keys.
 */
public class NlManager {
	private static final Charset GBK = Charset.forName("GBK");
	private int status;
	private final List<String> screen = new ArrayList<String>();
	private final List<String> drawn = new ArrayList<String>();
	private final List<String> printed = new ArrayList<String>();
	private final LinkedBlockingQueue<Character> keys = new LinkedBlockingQueue<Character>();
	private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	private final Map<String, byte[]> workingKeys = new HashMap<String, byte[]>();
	private final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
	private boolean autoFlush = true;
	private int cursorX, cursorY;
	private String menu;
	private byte[] keyboard;
	private ByteArrayOutputStream macData = new ByteArrayOutputStream();
	private boolean paper = true;
	private byte[] cardAtr;
	private CardApplet card;
	private boolean cardPowered;
	private Link link;

	/** an IC card's answers to APDUs */
	public interface CardApplet {
		byte[] transmit(byte[] apdu);
	}

	/** 0 ready, -1 K21 not reachable, -2 security attack (tamper) detected */
	public int getK21Status() {
		return status;
	}

	public void setK21Status(int status) {
		this.status = status;
	}

	public synchronized LocalSocket connect(Context context) {
		if (link != null) {
			link.close();
		}
		link = new Link();
		return link.socket;
	}

	public void loadMainKey(int index, byte[] key) {
		mainKeys.put(index, key);
	}

	public void pressKeys(String pressed) {
		for (char c : pressed.toCharArray()) {
			keys.add(c);
		}
	}

	public synchronized List<String> getScreen() {
		return new ArrayList<String>(screen);
	}

	public synchronized List<String> getPrinted() {
		return new ArrayList<String>(printed);
	}

	public void setPaper(boolean paper) {
		this.paper = paper;
	}

	public void insertCard(byte[] atr, CardApplet card) {
		this.cardAtr = atr;
		this.card = card;
	}

	/** one connection: the socket's two streams and the worker that runs commands one at a time */
	private class Link implements Runnable {
		final LinkedBlockingQueue<Byte> toHost = new LinkedBlockingQueue<Byte>();
		final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
		final Thread worker = new Thread(this, "K21");
		volatile boolean open = true, busy, cancelled;
		Timer waitTimer;
		final LocalSocket socket = new LocalSocket() {
			public InputStream getInputStream() {
				return in;
			}

			public OutputStream getOutputStream() {
				return out;
			}

			public void close() {
				Link.this.close();
			}
		};
		final InputStream in = new InputStream() {
			public int available() {
				return toHost.size();
			}

			public int read() {
				Byte b = toHost.poll();
				return b == null ? -1 : b & 0xff;
			}

			public int read(byte[] b, int off, int len) {
				int n = Math.min(len, toHost.size());
				for (int i = 0; i < n; i++) {
					b[off + i] = toHost.poll();
				}
				return n;
			}
		};
		final OutputStream out = new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				receive(Arrays.copyOfRange(b, off, off + len));
			}
		};

		Link() {
			worker.setDaemon(true);
			worker.start();
		}

		void send(byte... bytes) {
			for (byte b : bytes) {
				toHost.add(b);
			}
		}

		void receive(byte[] d) {
			int c = d[0] & 0xff;
			if (c == 0x02) {
				frames.add(d);
			} else if (c == 0xA0) {
				stopWaitTimer();
				waitTimer = new Timer(true);
				waitTimer.schedule(new TimerTask() {
					public void run() {
						send((byte) 0xA8);
					}
				}, ((d[1] & 0xff) << 8 | (d[2] & 0xff)) * 1000L);
				send(state());
			} else if (c == 0xA1) {
				stopWaitTimer();
			} else if (c == 0xA2) {
				cancelled = busy;
			} else if (c == 0xA7) {
				send(state());
			} else if (c == 0xFE) {
				close();
			}
		}

		byte state() {
			return busy ? (byte) 0xA6 : (byte) 0xA4;
		}

		void stopWaitTimer() {
			if (waitTimer != null) {
				waitTimer.cancel();
			}
		}

		void close() {
			open = false;
			cancelled = busy;
			stopWaitTimer();
			worker.interrupt();
		}

		public void run() {
			try {
				while (open) {
					byte[] f = frames.take();
					int n = (f[1] & 0xff) << 8 | (f[2] & 0xff);
					if (f.length != n + 5 || f[n + 3] != 0x03 || xor(f) != f[n + 4]) {
						continue;
					}
					busy = true;
					cancelled = false;
					ByteBuffer p = ByteBuffer.wrap(f, 3, n);
					int code = p.getShort() & 0xffff;
					p.get();
					try {
						execute(code, p);
					} finally {
						busy = false;
					}
				}
			} catch (InterruptedException e) {
				// link closed
			}
		}

		/** sends an answer frame unless the command was cancelled */
		void answer(int code, String answerCode, Object... fields) {
			if (cancelled) {
				return;
			}
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			p.write(code >> 8);
			p.write(code);
			p.write('/');
			p.write(answerCode.charAt(0));
			p.write(answerCode.charAt(1));
			for (Object o : fields) {
				if (o instanceof Integer) {
					p.write(ByteBuffer.allocate(4).putInt((Integer) o).array(), 0, 4);
				} else if (o instanceof byte[] || o instanceof String) {
					byte[] b = o instanceof String ? ((String) o).getBytes(GBK) : (byte[]) o;
					p.write(b.length >> 8);
					p.write(b.length);
					p.write(b, 0, b.length);
				} else {
					p.write((Byte) o);
				}
			}
			byte[] payload = p.toByteArray();
			byte[] f = new byte[payload.length + 5];
			f[0] = 0x02;
			f[1] = (byte) (payload.length >> 8);
			f[2] = (byte) payload.length;
			System.arraycopy(payload, 0, f, 3, payload.length);
			f[f.length - 2] = 0x03;
			f[f.length - 1] = xor(f);
			send(f);
		}

		/**
		 * next key pressed, or null on timeout or cancel; wait[0] counts the 50 ms waits left (counted, since
		 * Robolectric gives classes of android packages its own clock)
		 */
		Character key(int[] wait) throws InterruptedException {
			while (!cancelled && wait[0]-- > 0) {
				Character k = keys.poll(50, TimeUnit.MILLISECONDS);
				if (k != null) {
					return k;
				}
			}
			return null;
		}

		void execute(int code, ByteBuffer p) throws InterruptedException {
			synchronized (NlManager.this) {
				if (code >= 0x1A00 && code < 0x1B00 && lcd(code, p)) {
					return;
				}
			}
			switch (code) {
			case 0x1D08:
				answer(code, "00", "N900");
				break;
			case 0x1A10:
			case 0x1A13:
				runMenu(code, p);
				break;
			case 0x1C01:
			case 0x1C02:
				pinInput(code, p);
				break;
			default:
				synchronized (NlManager.this) {
					if (!printer(code, p) && !keyStore(code, p) && !iccard(code, p)) {
						answer(code, "99");
					}
				}
			}
		}

		boolean lcd(int code, ByteBuffer p) {
			switch (code) {
			case 0x1A01:
				drawn.clear();
				cursorX = cursorY = 0;
				break;
			case 0x1A02:
				settings.put(code, (int) p.get());
				break;
			case 0x1A03:
				draw(str(p));
				break;
			case 0x1A04:
				final String text = str(p);
				draw(text);
				new Timer(true).schedule(new TimerTask() {
					public void run() {
						synchronized (NlManager.this) {
							drawn.remove(text);
							screen.remove(text);
						}
					}
				}, p.getInt() * 1000L);
				break;
			case 0x1A05:
				Object at = "(" + p.getInt() + "," + p.getInt() + ")";
				draw("bitmap " + p.getInt() + "x" + p.getInt() + " at " + at);
				break;
			case 0x1A06:
				draw("line (" + p.getInt() + "," + p.getInt() + ")-(" + p.getInt() + "," + p.getInt() + ")");
				break;
			case 0x1A07:
				draw("rectangle at (" + p.getInt() + "," + p.getInt() + ") " + p.getInt() + "x" + p.getInt());
				break;
			case 0x1A08:
				screen.clear();
				screen.addAll(drawn);
				break;
			case 0x1A09:
				answer(code, "00", cursorX, cursorY);
				return true;
			case 0x1A0A:
				cursorX = p.getInt();
				cursorY = p.getInt();
				break;
			case 0x1A0B:
				answer(code, "00", (byte) 1);
				return true;
			case 0x1A0C:
				answer(code, "00", (byte) 0);
				return true;
			case 0x1A0E:
				autoFlush = p.get() == 0;
				break;
			case 0x1A0D:
			case 0x1A0F:
				settings.put(code, (int) p.get());
				break;
			case 0x1A11:
			case 0x1A12:
				p.getInt();
				String m = str(p);
				menu = m.contains("\n") ? m : null;
				answer(code, menu == null ? "01" : "00");
				return true;
			default:
				return false;
			}
			answer(code, "00");
			return true;
		}

		/** text drawn at the cursor; the cursor moves to the next 16-dot line */
		void draw(String item) {
			drawn.add(item);
			cursorX = 0;
			cursorY += 16;
			if (autoFlush) {
				screen.clear();
				screen.addAll(drawn);
			}
		}

		/** shows a menu and waits for the number of an item: 0x1A10 answers its index, 0x1A13 its title */
		void runMenu(int code, ByteBuffer p) throws InterruptedException {
			int[] wait = { p.getInt() * 20 };
			String m;
			synchronized (NlManager.this) {
				m = code == 0x1A10 ? str(p) : menu;
				if (m == null) {
					answer(code, "01");
					return;
				}
				String[] items = m.split("\n");
				drawn.clear();
				for (int i = 0; i < items.length; i++) {
					draw(i == 0 ? items[0] : i + "." + items[i]);
				}
			}
			String[] items = m.split("\n");
			for (Character k = key(wait); k != null; k = key(wait)) {
				if (k == 'C') {
					answer(code, code == 0x1A10 ? "06" : "02");
					return;
				}
				int i = k - '0';
				if (i >= 1 && i < items.length) {
					if (code == 0x1A10) {
						answer(code, "00", (byte) (i - 1));
					} else {
						answer(code, "00", items[i]);
					}
					return;
				}
			}
			answer(code, "12");
		}

		void pinInput(int code, ByteBuffer p) throws InterruptedException {
			int index = p.getInt();
			boolean fixed = p.get() == 1 || code == 0x1C02;
			boolean useAccount = p.get() == 0;
			String account = str(p);
			p.getInt();
			bytes(p);
			boolean enter = p.get() == 0;
			String prompt = str(p);
			int[] wait = { p.getInt() * 20 };
			byte[] checkValue = bytes(p);
			byte[] key;
			synchronized (NlManager.this) {
				key = fixed ? mainKeys.get(index) : workingKeys.get(0 + ":" + index);
				if (key == null || checkValue.length > 0 && !Arrays.equals(checkValue, kcv(key, checkValue.length))) {
					answer(code, "11");
					return;
				}
				drawn.clear();
				draw(prompt);
			}
			StringBuilder pin = new StringBuilder();
			for (Character k = key(wait); k != null; k = key(wait)) {
				if (k == 'C') {
					answer(code, "06");
					return;
				}
				if (k == 'E' && enter && pin.length() >= 4 || k >= '0' && k <= '9' && pin.length() < 12) {
					if (k != 'E') {
						pin.append(keyboard == null ? k : (char) keyboard[k - '0']);
						answer(code, "08", (byte) pin.length());
					}
					if (k == 'E' || !enter && pin.length() == 6) {
						answer(code, "00", (byte) pin.length(), pinBlock(key, pin.toString(), useAccount ? account : ""),
								new byte[0]);
						return;
					}
				}
			}
			answer(code, "12");
		}

		boolean printer(int code, ByteBuffer p) {
			switch (code) {
			case 0x1B01:
			case 0x1B22:
			case 0x1B23:
				int type = p.get();
				byte[] data = bytes(p);
				if (!paper) {
					answer(code, "02");
					return true;
				}
				if (type == 0x4D) {
					printRows(data);
				} else {
					for (String line : new String(data, GBK).split("\n")) {
						// script lines "*text <align> <text>" print their text, the others set up the printer
						if (type == 0x5A || line.startsWith("*text ")) {
							printed.add(type == 0x5A ? line : line.substring(8));
						}
					}
				}
				break;
			case 0x1B21:
				Bitmap b = BitmapFactory.decodeFile(new String(bytes(p), GBK));
				if (b == null || !paper) {
					answer(code, paper ? "03" : "02");
					return true;
				}
				for (int y = 0; y < b.getHeight(); y++) {
					StringBuilder row = new StringBuilder();
					for (int x = 0; x < b.getWidth(); x++) {
						int c = b.getPixel(x, y);
						row.append(((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) / 3 < 128 ? '#' : '.');
					}
					printed.add(row.toString());
				}
				break;
			case 0x1B06:
				answer(code, "00", (byte) (paper ? 0 : 1));
				return true;
			case 0x1B07:
				settings.clear();
				break;
			case 0x1B08:
				int unit = p.get();
				int n = p.getInt();
				for (int i = 0; i < (unit == 0 ? n : n / 24); i++) {
					printed.add("");
				}
				break;
			case 0x1B02:
			case 0x1B03:
			case 0x1B09:
				settings.put(code, p.getInt());
				break;
			case 0x1B04:
			case 0x1B05:
				settings.put(code, (int) p.get());
				break;
			default:
				return false;
			}
			answer(code, "00");
			return true;
		}

		/** bitmap rows: BCD width, BCD line count, BCD start position, then (width+7)/8 bytes a row */
		void printRows(byte[] d) {
			int width = bcd(d[0]) * 100 + bcd(d[1]);
			int lines = bcd(d[2]) * 100 + bcd(d[3]);
			int rowBytes = (width + 7) / 8;
			for (int y = 0; y < lines; y++) {
				StringBuilder row = new StringBuilder();
				for (int x = 0; x < width; x++) {
					row.append((d[6 + y * rowBytes + x / 8] >> (7 - x % 8) & 1) == 1 ? '#' : '.');
				}
				printed.add(row.toString());
			}
		}

		boolean keyStore(int code, ByteBuffer p) {
			switch (code) {
			case 0x1C03: {
				p.get();
				int type = p.get();
				byte[] main = mainKeys.get(p.getInt());
				int index = p.getInt();
				byte[] cipher = bytes(p);
				byte[] check = bytes(p);
				if (main == null) {
					answer(code, "01");
					return true;
				}
				byte[] key = des3(main, cipher, Cipher.DECRYPT_MODE);
				byte[] kcv = kcv(key, 4);
				if (check.length > 0 && !Arrays.equals(Arrays.copyOf(kcv, check.length), check)) {
					answer(code, "02");
					return true;
				}
				workingKeys.put(type + ":" + index, key);
				answer(code, "00", kcv);
				return true;
			}
			case 0x1C04: {
				byte[] layout = bytes(p);
				byte[] sorted = layout.clone();
				Arrays.sort(sorted);
				if (!Arrays.equals(sorted, "0123456789".getBytes())) {
					answer(code, "11");
					return true;
				}
				keyboard = layout;
				answer(code, "00", layout);
				return true;
			}
			case 0x1C05: {
				int what = p.get();
				int type = p.get();
				int index = p.getInt();
				boolean found = what == 0 ? !workingKeys.isEmpty()
						: what == 1 ? !mainKeys.isEmpty() || !workingKeys.isEmpty()
								: what == 2 ? mainKeys.remove(index) != null
										: workingKeys.remove(type + ":" + index) != null;
				if (what <= 1) {
					workingKeys.clear();
				}
				if (what == 1) {
					mainKeys.clear();
				}
				answer(code, found ? "00" : "01");
				return true;
			}
			case 0x1C06: {
				int block = p.get();
				int algorithm = p.get();
				boolean fixed = p.get() == 1;
				int index = p.getInt();
				byte[] key = fixed ? mainKeys.get(index) : workingKeys.get(1 + ":" + index);
				if (key == null) {
					answer(code, "01");
					return true;
				}
				if (block == 0 || block == 3) {
					macData = new ByteArrayOutputStream();
				}
				byte[] data = bytes(p);
				macData.write(data, 0, data.length);
				answer(code, "00", block < 2 ? new byte[0] : mac(key, macData.toByteArray(), algorithm == 1),
						new byte[0]);
				return true;
			}
			default:
				return false;
			}
		}

		boolean iccard(int code, ByteBuffer p) {
			if (code < 0x1E01 || code > 0x1E03) {
				return false;
			}
			p.get();
			p.get();
			if (card == null) {
				answer(code, "01");
			} else if (code == 0x1E01) {
				cardPowered = true;
				answer(code, "00", cardAtr);
			} else if (code == 0x1E02) {
				cardPowered = false;
				answer(code, "00", new byte[0]);
			} else {
				answer(code, cardPowered ? "00" : "02", cardPowered ? card.transmit(bytes(p)) : new byte[0]);
			}
			return true;
		}
	}

	private static byte xor(byte[] f) {
		byte x = 0;
		for (int i = 1; i < f.length - 1; i++) {
			x ^= f[i];
		}
		return x;
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0xf) * 10 + (b & 0xf);
	}

	private static byte[] bytes(ByteBuffer p) {
		byte[] b = new byte[p.getShort() & 0xffff];
		p.get(b);
		return b;
	}

	private static String str(ByteBuffer p) {
		return new String(bytes(p), GBK);
	}

	/** two-key triple DES (ECB) with a 16-byte key */
	static byte[] des3(byte[] key, byte[] data, int mode) {
		try {
			byte[] k = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] des(byte[] key, byte[] block, int mode) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "DES"));
			return c.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** key check value: the first bytes of the key's encryption of zeros */
	static byte[] kcv(byte[] key, int length) {
		return Arrays.copyOf(des3(key, new byte[8], Cipher.ENCRYPT_MODE), length);
	}

	/** ISO 9564 format 0 PIN block, encrypted with the key */
	static byte[] pinBlock(byte[] key, String pin, String account) {
		StringBuilder field = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
		while (field.length() < 16) {
			field.append('F');
		}
		String digits = account.length() > 1 ? account.substring(0, account.length() - 1) : "";
		String pan = "0000000000000000" + digits;
		pan = digits.isEmpty() ? "0000000000000000" : "0000" + pan.substring(pan.length() - 12);
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) (Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16)
					^ Integer.parseInt(pan.substring(2 * i, 2 * i + 2), 16));
		}
		return des3(key, block, Cipher.ENCRYPT_MODE);
	}

	/**
	 * MAC over the data padded with zeros to whole blocks: X9.9 CBC with the triple DES key, or X9.19 (CBC with the
	 * left half, the last block decrypted with the right half and encrypted with the left)
	 */
	static byte[] mac(byte[] key, byte[] data, boolean x919) {
		byte[] left = Arrays.copyOf(key, 8);
		byte[] chain = new byte[8];
		for (int off = 0; off < Math.max(data.length, 1); off += 8) {
			for (int i = 0; i < 8 && off + i < data.length; i++) {
				chain[i] ^= data[off + i];
			}
			chain = x919 ? des(left, chain, Cipher.ENCRYPT_MODE) : des3(key, chain, Cipher.ENCRYPT_MODE);
		}
		if (x919) {
			chain = des(left, des(Arrays.copyOfRange(key, 8, 16), chain, Cipher.DECRYPT_MODE), Cipher.ENCRYPT_MODE);
		}
		return chain;
	}
}
