/*
 * Runs two SDK paths from one main method: an audio-jack card reader, then a terminal whose K21
 * module is an NlManager object. audio() links Robolectric's audio shadows to an Me11Reader, so
 * that audio SwiperController plays reaches the reader and audio it records comes from the reader.
 * SwiperListener and K21 status callbacks push lines into the shared events queue, which await()
 * drains by prefix. main then gives the SDK a ContextWrapper that returns the NlManager for
 * "k21_service", checks the raw K21 link, and connects a DeviceManager. It then drives the LCD,
 * PIN and printer modules in turn, reading the NlManager back to show screen contents and printed
 * lines.
 */
package examples;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.newland.NlManager;
import android.os.Handler;

import com.newland.audio.Me11Reader;
import com.newland.audio.decode.SwiperController;
import com.newland.k21.Command;
import com.newland.k21.K21Device;
import com.newland.k21.Protocol;
import com.newland.k21.Response2;
import com.newland.k21.StatusListener;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.renletro.swiper.SwiperListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** com.newland: audio-jack reader (ME11 stand-in) and the N900's K21 (NlManager stand-in) */
public class NewlandExample {
	/**
	 * Shared by the audio listener, the K21 timeout listener and await(). It is an unbounded
	 * queue, so producers on any thread never block when adding.
	 */
	static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public static void main(String[] args) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		audio(app);
		final NlManager k21 = new NlManager();
		// Only the "k21_service" name is answered with the NlManager; every other service name
		// falls through to the application context.
		Context terminal = new ContextWrapper(app) {
			public Object getSystemService(String name) {
				return "k21_service".equals(name) ? k21 : super.getSystemService(name);
			}
		};
		// The raw link is opened and closed on its own before DeviceManager.init, which gets the
		// same wrapper context.
		k21Link(terminal);
		DeviceManager manager = ConnUtils.getDeviceManager();
		manager.init(terminal, "com.newland.me.K21Driver", new NSConnV100ConnParams(),
				new DeviceEventListener<ConnectionCloseEvent>() {
					public void onEvent(ConnectionCloseEvent event, Handler handler) {
						System.out.println("connection closed");
					}

					public Handler getUIHandler() {
						// No UI handler is supplied.
						return null;
					}
				});
		manager.connect();
		System.out.println("terminal: " + manager.getDevice().getDeviceInfo().getPID());
		// Each module is fetched by ModuleType and cast to the interface its helper expects; the
		// same NlManager is passed along so each helper can read what the terminal received.
		lcd((LCD) manager.getDevice().getStandardModule(ModuleType.COMMON_LCD), k21);
		pin((K21Pininput) manager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT), k21);
		print((Printer) manager.getDevice().getStandardModule(ModuleType.COMMON_PRINTER), k21);
		manager.disconnect();
	}

	static void audio(Context app) throws Exception {
		// The reader is built from 8 bytes given in hex; the listener and record source below are
		// its only links to the app's audio.
		final Me11Reader reader = new Me11Reader(ISOUtils.hex2byte("FFFF000012340001"));
		// Every PCM buffer the app plays through AudioTrack is handed to the reader.
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> reader.hear(pcm));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read fills the app's record buffer from the reader and returns the count the
			// reader reports.
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				return reader.speak(buf, off, n);
			}
		});
		// The reader is plugged in before SwiperController is created.
		reader.plug(app, true);
		SwiperController swiper = new SwiperController(app, new SwiperListener() {
			public void onWaitingForDevice() { events.add("waiting for the reader"); }
			public void onError(int code, String message) { events.add("error " + code + " " + message); }
			public void onDataReceived(byte[] data, int resent) { events.add("received " + ISOUtils.hexString(data) + " (" + new String(data).replaceAll("\\p{Cntrl}", ".") + ")"); }
			public void onEnd() { events.add("end"); }
			public void onDeviceCancelled() { events.add("reader unplugged"); }
			public void onSessionCleared() { events.add("session cleared"); }
			public void onRecording() { events.add("reader ready (KSN told)"); }
			public void onFailure() { events.add("reader did not answer"); }
			public void onSendTimeout(int resent) { events.add("send timeout after " + resent + " resends"); }
		});
		System.out.println("== audio-jack reader session");
		swiper.stop(); // the SDK's stop() begins a session
		// Two prefixes are matched in order, and every event printed along the way is shown,
		// including ones that match neither.
		await("waiting", "reader ready");
		System.out.println("state " + swiper.getState());
		// The payload is a zero byte followed by the four ASCII letters of "ping".
		swiper.sendData(new byte[] { 0, 'p', 'i', 'n', 'g' });
		await("received");
		System.out.println("== audio swipe, decoded from FSK and from Manchester");
		reader.swipe(";6222020200112233445=2512?".getBytes());
		await("received");
		// The second swipe is sent after switching the reader to Manchester coding; both swipes
		// should end in a "received" event.
		reader.setManchester(true);
		reader.swipe(";6222020200998877665=2706?".getBytes());
		await("received");
		System.out.println("== reader stops answering, then is unplugged");
		// With the reader silent, the send below can only end in the controller's send-timeout
		// callback.
		reader.setAnswering(false);
		swiper.sendData(new byte[] { 0, 'h', 'i' });
		await("send timeout");
		reader.plug(app, false);
		// The unplug is followed by an idle of the main looper, so work posted by plug(app, false)
		// runs before its events are awaited.
		ShadowLooper.idleMainLooper();
		await("reader unplugged", "session cleared");
		swiper.close();
		// Resets ShadowAudioTrack's static state, which holds the data listener added at the top
		// of this method.
		ShadowAudioTrack.resetTest();
	}

	/**
	 * For each prefix in turn, takes events one by one and prints each, waiting up to 15 s for
	 * every event. It stops at the first event starting with the prefix; after a 15 s gap it
	 * prints a note and moves on to the next prefix, leaving that one unmatched.
	 */
	static void await(String... starts) throws InterruptedException {
		for (String s : starts) {
			String e;
			do {
				e = events.poll(15, TimeUnit.SECONDS);
				System.out.println(e == null ? "(nothing within 15 s)" : e);
			} while (e != null && !e.startsWith(s));
		}
	}

	static void k21Link(Context terminal) throws Exception {
		System.out.println("== K21 link");
		// The checksum computed over the init frame is printed next to byte 8 of that frame so the
		// two values can be compared.
		System.out.printf("init frame checksum %02X (frame ends %02X)%n",
				Protocol.computeChecksum(Protocol.CMD_INIT_FRAME), Protocol.CMD_INIT_FRAME[8]);
		K21Device k21 = K21Device.getInstance(terminal);
		k21.connect();
		System.out.println("state " + k21.getState());
		// No listener is passed for this command; the answer's result code and data are read from
		// the returned Response2.
		Response2 r = k21.sendCommand(new Command(Protocol.CMD_INIT_FRAME), null);
		System.out.println("init answer " + r.getResultCode() + " " + ISOUtils.hexString(r.getData()));
		// The one-second limit is well under the 15 s await() allows per event, and the listener's
		// event starts with "K21", the prefix awaited next.
		k21.setTimeout(1, TimeUnit.SECONDS, new StatusListener() {
			public void onTimeout() {
				events.add("K21 wait time ran out");
			}
		});
		await("K21");
		k21.disconnect();
		System.out.println("state after disconnect " + k21.getState());
	}

	static void lcd(LCD lcd, NlManager k21) {
		System.out.println("== LCD");
		lcd.clearScreen();
		lcd.draw("Hotel check-in");
		// The first draw happened under the default flush type. From here on, drawing waits for
		// flush(), so the screen read before the flush lacks the room line and the rule.
		lcd.setFlushType(FlushType.MANUAL);
		lcd.setCursorPosition(new Point(0, 32));
		lcd.draw("Room 101");
		lcd.draw(new PicLine(new Point(0, 60), new Point(127, 60)));
		System.out.println("before flush " + k21.getScreen() + ", cursor " + lcd.getCursorPosition());
		lcd.flush();
		System.out.println("after flush  " + k21.getScreen());
		System.out.println("font " + lcd.getFontSize() + ", class " + lcd.getLCDClass());
		lcd.setFlushType(FlushType.AUTO);
		// The key is queued before showMenu is called, and the chosen Menu is printed from
		// showMenu's return value.
		k21.pressKeys("2");
		Menu m = lcd.showMenu(new MenuRoot("Pay by", new Menu("Cash"), new Menu("Card")), 10, TimeUnit.SECONDS);
		System.out.println("menu shown " + k21.getScreen() + ", chosen " + m);
	}

	static void pin(K21Pininput pin, NlManager k21) throws Exception {
		System.out.println("== PIN, keys and MAC");
		byte[] mainKey = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
		// The 16-byte main key is loaded straight into slot 1. Both working keys below are sent
		// encrypted under it by des3, so the terminal must hold this key to recover them.
		k21.loadMainKey(1, mainKey);
		byte[] pinKey = ISOUtils.hex2byte("11111111111111112222222222222222");
		byte[] macKey = ISOUtils.hex2byte("3333333333333333444444444444444F");
		// Loaded into slot 1, the PIN key's check value is kept and passed to
		// startStandardPinInput below; the MAC key goes into slot 2.
		byte[] kcv = pin.loadWorkingKey(WorkingKeyType.PININPUT, 1, 1, des3(mainKey, pinKey), null);
		System.out.println("PIN key loaded, check value " + ISOUtils.hexString(kcv));
		pin.loadWorkingKey(WorkingKeyType.MAC, 1, 2, des3(mainKey, macKey), null);
		// Six digits and then E are queued before PIN entry starts; the event reports the entered
		// length and the PIN block.
		k21.pressKeys("123456E");
		PinInputEvent e = pin.startStandardPinInput(new WorkingKey(1), KeyManageType.MKSK,
				AccountInputType.USE_ACCOUNT, "6222020200112233445", 12, kcv, true, "Enter PIN", 30, TimeUnit.SECONDS);
		System.out.println("screen " + k21.getScreen() + "; PIN of " + e.getInputLen() + " digits, block "
				+ ISOUtils.hexString(e.getPinBlock()));
		byte[] data = "0200 6222020200112233445 000000010000".getBytes();
		System.out.println("MAC X9.19 " + ISOUtils.hexString(pin.calcMac(MacAlgorithm.X919, KeyManageType.MKSK,
				new WorkingKey(2), data, null).getMac()));
		// 3000 zero bytes are MACed with the same slot-2 key, this time with X9.9.
		System.out.println("MAC X9.9 of 3000 bytes (3 blocks) " + ISOUtils.hexString(pin.calcMac(MacAlgorithm.X99,
				KeyManageType.MKSK, new WorkingKey(2), new byte[3000], null).getMac()));
		System.out.println("random keyboard " + new String(pin.loadRandomKeyboard("5038729164".getBytes())));
		// Concatenation order makes the first delete run and its result be captured before the
		// second delete of the same slot.
		System.out.println("delete MAC key 2: " + pin.deleteWorkingKey(WorkingKeyType.MAC, 2) + ", again: "
				+ pin.deleteWorkingKey(WorkingKeyType.MAC, 2));
	}

	/**
	 * Expands a 16-byte double-length key to the 24-byte K1 K2 K1 form: bytes 0–15, then bytes 0–7
	 * again. With NoPadding the data length must be a multiple of 8, which the 16-byte working
	 * keys are, giving two ECB blocks.
	 */
	static byte[] des3(byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	static void print(Printer printer, NlManager k21) {
		System.out.println("== printer");
		printer.init();
		System.out.println("status " + printer.getStatus() + ", text: "
				+ printer.print("Welcome Hotel\nRoom 101  2 nights\nTotal 398.00", 5, TimeUnit.SECONDS));
		Bitmap b = Bitmap.createBitmap(24, 7, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int x = 0; x < 24; x++) {
			for (int y = 0; y < 7; y++) {
				// A pixel is black in columns 0, 7, 8, 15, 16 and 23 and along row 3. That makes 6
				// × 7 = 42 column pixels plus the 18 other pixels of row 3, 60 black pixels in
				// all.
				if (x % 8 == 0 || x % 8 == 7 || y == 3) {
					b.setPixel(x, y, Color.BLACK);
				}
			}
		}
		System.out.println("bitmap: " + printer.print(0, b, 5, TimeUnit.SECONDS));
		// Lists the lines the NlManager recorded for both the text job and the bitmap job.
		for (String line : k21.getPrinted()) {
			System.out.println("  | " + line);
		}
	}
}
