/*
 * Drives the terminal driver stack against a simulated secure module, an NlManager handed out as
 * the k21_service system service of a wrapped context. The tests cover the link protocol and its
 * timeout, the LCD and menus, and PIN entry, whose blocks are decrypted here with the JCE and
 * checked against ISO format 0. They also recompute MAC results the same way, and check IC card
 * power and APDU exchange plus printing of text and bitmaps. Each module lookup runs a fresh init
 * and connect of the device manager, and the manager is disconnected after every test.
 */
package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.newland.NlManager;
import android.os.Handler;

import com.newland.k21.Command;
import com.newland.k21.K21Device;
import com.newland.k21.Protocol;
import com.newland.k21.Response2;
import com.newland.k21.ResultCode2;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.DeviceType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class K21TerminalTest {
	/**
	 * Test master key, loaded into slot 1 of every new simulated module; the working keys below
	 * are sent encrypted under it.
	 */
	private static final byte[] MAIN_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] PIN_KEY = ISOUtils.hex2byte("11111111111111112222222222222222");
	private static final byte[] MAC_KEY = ISOUtils.hex2byte("3333333333333333444444444444444F");
	/** the terminal the K21 device singleton keeps: it asks this field for its k21_service */
	private static NlManager k21;
	/**
	 * Created once and reused, because its getSystemService reads the static k21 field at call
	 * time and so always reaches the module made for the current test.
	 */
	private static Context terminal;
	private final DeviceManager manager = ConnUtils.getDeviceManager();

	@Before
	public void connect() {
		// A new simulated module for each test, so keys, screen, paper and status do not carry
		// over.
		k21 = new NlManager();
		k21.loadMainKey(1, MAIN_KEY);
		if (terminal == null) {
			terminal = new ContextWrapper(RuntimeEnvironment.getApplication()) {
				public Object getSystemService(String name) {
					return "k21_service".equals(name) ? k21 : super.getSystemService(name);
				}
			};
		}
	}

	private Object module(ModuleType type) {
		// Init and connect run on each lookup, so each test gets its module from a new connection.
		manager.init(terminal, "com.newland.me.K21Driver", new NSConnV100ConnParams(), null);
		manager.connect();
		return manager.getDevice().getStandardModule(type);
	}

	@After
	public void disconnect() {
		manager.disconnect();
	}

	/**
	 * Helper for expected values. A 16-byte key is stretched to 24 bytes as K1 K2 K1 for two-key
	 * triple DES, CBC gets a zero 8-byte IV, and the algorithm name before the slash names the key
	 * type.
	 */
	private static byte[] crypt(String algorithm, byte[] key, byte[] data, int mode) throws Exception {
		Cipher c = Cipher.getInstance(algorithm);
		String name = algorithm.substring(0, algorithm.indexOf('/'));
		if (key.length == 16) {
			key = Arrays.copyOf(key, 24);
			// Copying bytes 0 to 7 into 16 to 23 makes the third DES key equal the first.
			System.arraycopy(key, 0, key, 16, 8);
		}
		if (algorithm.contains("CBC")) {
			c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(new byte[8]));
		} else {
			c.init(mode, new SecretKeySpec(key, name));
		}
		return c.doFinal(data);
	}

	/**
	 * The last 8-byte block, which holds the MAC after a CBC encryption.
	 */
	private static byte[] lastBlock(byte[] b) {
		return Arrays.copyOfRange(b, b.length - 8, b.length);
	}

	@Test
	public void k21Link() throws Exception {
		// The checksums of the two fixed frames are pinned at 0x3C and 0xE3, so a change to the
		// checksum routine shows up here.
		assertEquals(0x3C, Protocol.computeChecksum(Protocol.CMD_INIT_FRAME) & 0xff);
		assertEquals(0xE3, Protocol.computeChecksum(Protocol.CMD_CONFIG_FRAME) & 0xff);
		K21Device device = K21Device.getInstance(terminal);
		device.connect();
		assertEquals(com.newland.k21.DeviceState.PREPARED, device.getState());
		Response2 r = device.sendCommand(new Command(Protocol.CMD_INIT_FRAME), null);
		assertEquals(ResultCode2.SUCCESS, r.getResultCode());
		// Bytes 7 to 10 of the init reply carry the four-character model name.
		assertEquals("N900", new String(r.getData(), 7, 4));
		final LinkedBlockingQueue<String> timeouts = new LinkedBlockingQueue<String>();
		// A one-second timeout must fire its callback within the three-second poll.
		device.setTimeout(1, TimeUnit.SECONDS, () -> timeouts.add("timeout"));
		assertEquals("timeout", timeouts.poll(3, TimeUnit.SECONDS));
		device.disconnect();
		assertFalse(device.isConnected());
		// a K21 that detected tampering refuses the link
		k21.setK21Status(Protocol.STATUS_SECURITY_ATTACK);
		try {
			module(ModuleType.COMMON_LCD);
			fail();
		} catch (DeviceRTException e) {
			assertTrue(e.getMessage().contains("security attack"));
		}
	}

	/**
	 * Clearing one timeout must not stop a later one from being armed.
	 */
	@Test
	public void timeoutCanBeSetAgainAfterItWasCleared() throws Exception {
		K21Device device = K21Device.getInstance(terminal);
		device.connect();
		try {
			final LinkedBlockingQueue<String> timeouts = new LinkedBlockingQueue<String>();
			device.setTimeout(5, TimeUnit.SECONDS, () -> timeouts.add("first"));
			// The first timeout would fire after five seconds, beyond the three-second poll, so
			// only second can arrive in time.
			device.clearTimeout();
			device.setTimeout(1, TimeUnit.SECONDS, () -> timeouts.add("second"));
			assertEquals("second", timeouts.poll(3, TimeUnit.SECONDS));
		} finally {
			device.disconnect();
		}
	}

	@Test
	public void lcd() {
		LCD lcd = (LCD) module(ModuleType.COMMON_LCD);
		lcd.clearScreen();
		lcd.draw("Room 101");
		lcd.setCursorPosition(new Point(8, 40));
		assertEquals(8, lcd.getCursorPosition().getX());
		// The drawn text is the only screen content; the cursor move adds nothing to it.
		assertEquals(Arrays.asList("Room 101"), k21.getScreen());
		// The queued keys answer the menu shown next, which is expected to return its second
		// entry.
		k21.pressKeys("x2");
		Menu chosen = lcd.showMenu(new MenuRoot("Pay by", new Menu("Cash"), new Menu("Card")), 5, TimeUnit.SECONDS);
		assertEquals("Card", chosen.getTitle());
		// Menu entries are numbered from 1 under the title.
		assertEquals(Arrays.asList("Pay by", "1.Cash", "2.Card"), k21.getScreen());
		try {
			// With no menu loaded, launchMenu throws rather than waiting.
			lcd.launchMenu(1, TimeUnit.SECONDS);
			fail("no menu loaded");
		} catch (DeviceRTException e) {
			assertTrue(e.getMessage().contains("no menu"));
		}
		k21.pressKeys("C");
		// The cancel key makes showMenu return null.
		assertNull(lcd.showMenu(new MenuRoot("Pay by", new Menu("Cash")), 5, TimeUnit.SECONDS));
	}

	@Test
	public void pinInput() throws Exception {
		K21Pininput pin = (K21Pininput) module(ModuleType.COMMON_PININPUT);
		// The PIN key goes in encrypted under the main key with two-key triple DES ECB, and the
		// check value returned for it is passed to the PIN entry below.
		byte[] kcv = pin.loadWorkingKey(WorkingKeyType.PININPUT, 1, 1, crypt("DESede/ECB/NoPadding", MAIN_KEY,
				PIN_KEY, Cipher.ENCRYPT_MODE), null);
		// The queued keys give the PIN 1234 for the entry below.
		k21.pressKeys("1234E");
		PinInputEvent e = pin.startStandardPinInput(new WorkingKey(1), KeyManageType.MKSK,
				AccountInputType.USE_ACCOUNT, "6222020200112233445", 12, kcv, true, "PIN", 10, TimeUnit.SECONDS);
		// Decrypting with the PIN key and XORing with the account field gives the clear block. The
		// account field is 0000 followed by the 12 PAN digits just before its last digit.
		byte[] block = crypt("DESede/ECB/NoPadding", PIN_KEY, e.getPinBlock(), Cipher.DECRYPT_MODE);
		byte[] pan = ISOUtils.hex2byte("0000020011223344");
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		// Format 0 block: length 04, the digits 1234, then F fill.
		assertEquals("041234FFFFFFFFFF", ISOUtils.hexString(block));
		// the listener form reports every digit, then the block; a fixed key is the main key itself
		final LinkedBlockingQueue<PinInputEvent> events = new LinkedBlockingQueue<PinInputEvent>();
		k21.pressKeys("987654");
		// With a FIXED key the block is encrypted under main key 1 itself, as the decryption below
		// checks.
		pin.startStandardPinInput("PIN", new WorkingKey(1), KeyManageType.FIXED, AccountInputType.UNUSE_ACCOUNT, null,
				0, null, null, PinConfirmType.DISABLE_ENTER, 10, TimeUnit.SECONDS, null, null,
				new DeviceEventListener<PinInputEvent>() {
					public void onEvent(PinInputEvent event, Handler handler) {
						events.add(event);
					}

					public Handler getUIHandler() {
						return null;
					}
				});
		for (int i = 1; i <= 6; i++) {
			// Notify codes 1 to 6 come one per entered digit, before a final event carries the
			// block.
			assertEquals(i, events.poll(5, TimeUnit.SECONDS).getNotifyCode());
		}
		byte[] fixed = events.poll(5, TimeUnit.SECONDS).getPinBlock();
		// The fixed block has no account XOR: 06 for six digits, then 987654, then F fill.
		assertEquals("06987654FFFFFFFF",
				ISOUtils.hexString(crypt("DESede/ECB/NoPadding", MAIN_KEY, fixed, Cipher.DECRYPT_MODE)));
		// cancel key: no PIN
		k21.pressKeys("12C");
		// With 12 followed by cancel, the blocking call returns null and no PIN.
		assertNull(pin.startStandardPinInput(new WorkingKey(1), KeyManageType.MKSK, AccountInputType.UNUSE_ACCOUNT,
				null, 0, null, true, "PIN", 10, TimeUnit.SECONDS));
	}

	@Test
	public void macAndKeys() throws Exception {
		K21Pininput pin = (K21Pininput) module(ModuleType.COMMON_PININPUT);
		byte[] cipherKey = crypt("DESede/ECB/NoPadding", MAIN_KEY, MAC_KEY, Cipher.ENCRYPT_MODE);
		try {
			// A check value that does not match the key is rejected with answer code 02.
			pin.loadWorkingKey(WorkingKeyType.MAC, 1, 2, cipherKey, new byte[] { 1, 2, 3, 4 });
			fail("check value does not match");
		} catch (DeviceRTException e) {
			assertTrue(e.getMessage().contains("AnswerCode = 02"));
		}
		pin.loadWorkingKey(WorkingKeyType.MAC, 1, 2, cipherKey, null);
		// The data is 40 bytes, five whole DES blocks, so the copy to 40 adds no padding.
		byte[] data = "0200 6222020200112233445 000000010000...".getBytes();
		byte[] padded = Arrays.copyOf(data, 40);
		byte[] left = Arrays.copyOf(MAC_KEY, 8);
		// Expected X9.19 MAC: single-DES CBC with the left key half, then the last block is
		// decrypted with the right half and encrypted again with the left.
		byte[] x919 = crypt("DES/ECB/NoPadding", left, crypt("DES/ECB/NoPadding", Arrays.copyOfRange(MAC_KEY, 8, 16),
				lastBlock(crypt("DES/CBC/NoPadding", left, padded, Cipher.ENCRYPT_MODE)), Cipher.DECRYPT_MODE),
				Cipher.ENCRYPT_MODE);
		assertArrayEquals(x919, pin.calcMac(MacAlgorithm.X919, KeyManageType.MKSK, new WorkingKey(2), data, null)
				.getMac());
		// longer than one block of 1024 bytes: sent in three parts
		byte[] big = new byte[2600];
		// A nonzero final byte makes the tail count, so a dropped or reordered part would change
		// the MAC.
		big[2599] = 7;
		// X99 is expected to equal the last block of triple-DES CBC under the whole 16-byte key
		// over all 2600 bytes, which is 325 blocks and needs no padding.
		assertArrayEquals(lastBlock(crypt("DESede/CBC/NoPadding", MAC_KEY, big, Cipher.ENCRYPT_MODE)),
				pin.calcMac(MacAlgorithm.X99, KeyManageType.MKSK, new WorkingKey(2), big, null).getMac());
		assertTrue(pin.deleteWorkingKey(WorkingKeyType.MAC, 2));
		// Deleting the same key a second time reports false.
		assertFalse(pin.deleteWorkingKey(WorkingKeyType.MAC, 2));
	}

	@Test
	public void icCardForSunrise() {
		ICCardModule reader = (ICCardModule) module(ModuleType.COMMON_ICCARDREADER);
		try {
			// Without a card, power-on fails with a message containing 01.
			reader.powerOn(ICCardSlot.IC1, ICCardType.CPUCARD);
			fail("no card");
		} catch (DeviceRTException e) {
			assertTrue(e.getMessage().contains("01"));
		}
		// The simulated card answers each APDU with its INS byte followed by 90 00, so a SELECT
		// with INS A4 gets A4 90 00.
		k21.insertCard(new byte[] { 0x3B, 0x02 }, apdu -> new byte[] { apdu[1], (byte) 0x90, 0 });
		assertArrayEquals(new byte[] { 0x3B, 0x02 }, reader.powerOn(ICCardSlot.IC1, ICCardType.CPUCARD));
		assertArrayEquals(new byte[] { (byte) 0xA4, (byte) 0x90, 0 }, reader.call(ICCardSlot.IC1, ICCardType.CPUCARD,
				new byte[] { 0, (byte) 0xA4, 4, 0 }, 5, TimeUnit.SECONDS));
		reader.powerOff(ICCardSlot.IC1, ICCardType.CPUCARD);
	}

	@Test
	public void print() {
		Printer printer = (Printer) module(ModuleType.COMMON_PRINTER);
		assertEquals(DeviceType.N900, manager.getDevice().getDeviceInfo().getPID());
		assertEquals(PrinterResult.SUCCESS, printer.print("Room 101\nTotal 398.00", 5, TimeUnit.SECONDS));
		Bitmap b = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.setPixel(0, 0, Color.BLACK);
		// Dark grey is expected to print as a dot just like black, while white stays blank; each
		// printed row shows one # or . per pixel.
		b.setPixel(9, 1, Color.DKGRAY);
		assertEquals(PrinterResult.SUCCESS, printer.print(0, b, 5, TimeUnit.SECONDS));
		List<String> paper = k21.getPrinted();
		assertEquals(Arrays.asList("Room 101", "Total 398.00", "#.........", ".........#"), paper);
		k21.setPaper(false);
		// Without paper, printing returns a general error and the status then reports out of
		// paper.
		assertEquals(PrinterResult.GENERAL_ERROR, printer.print("x", 5, TimeUnit.SECONDS));
		assertEquals(PrinterStatus.OUTOF_PAPER, printer.getStatus());
	}
}
