/*
 * Robolectric tests of BleHandler and Settings against the BLE reader stub, each driven through a
 * BleSession that queues listener events. They cover the one-time telemetry report on the first
 * connection, command framing and retries, and swipes in plain and triple-DES modes. They also
 * cover key loading, PIN blocks, MAC blocks, the APDU tunnel to an inserted card, and recovery
 * from a bad frame. Key tests first load TMK, then a sign-in of the PIN and MAC keys built by
 * underTmk.
 */
package com.symevan.ble;

import static org.junit.Assert.*;

import com.symevan.ResponseCodes;
import com.symevan.Settings;
import com.symevan.utils.StringUtils;

import device.symevan.Des;
import device.symevan.TelemetryServer;
import device.symevan.TestCard;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleHandlerTest {

    /**
     * Three double-length keys in hex: a master key, and the PIN and MAC keys that are loaded
     * under it.
     */
    static final String TMK = "11111111111111112222222222222222";
    static final String PIK = "0123456789abcdef0123456789abcdef";
    static final String MAK = "fedcba9876543210fedcba9876543210";

    /**
     * Builds a sign-in part for one key. It is the key encrypted under TMK with Des.ecb, then the
     * first 8 hex digits of the key's own encryption of eight zero bytes as a check value. For a
     * 16-byte key that makes 32 + 8 = 40 hex digits.
     */
    static String underTmk(String key) {
        byte[] k = StringUtils.convertHexToBytes(key);
        return StringUtils.convertBytesToHex(Des.ecb(true, StringUtils.convertHexToBytes(TMK), k))
                + StringUtils.convertBytesToHex(Des.ecb(true, k, new byte[8])).substring(0, 8);
    }

    @Test
    public void connectsByScanAndSendsTelemetryOncePerInstall() throws Exception {
        try (TelemetryServer server = new TelemetryServer()) {
            BleSession first = new BleSession();
            BleHandler.getApp(first.handler).setHost("127.0.0.1");
            BleHandler.getApp(first.handler).setPort(server.getPort());
            first.connect(false);
            // Waits up to 200 × 25 ms, about five seconds, for the handler to record in its
            // preferences that the report went out.
            for (int i = 0; i < 200 && !first.context.getSharedPreferences("BleHandler", 0).getBoolean("hasLoad", false); i++)
                Thread.sleep(25);
            Map<String, String> report = server.reports.get(0);
            // ".robolectric" is the device model that Robolectric reports.
            assertEquals(".robolectric", report.get("model"));
            assertTrue(report.get("releaseVersion").endsWith("(BLE)"));
            assertEquals("0", report.get("sampleRate"));

            // The second session shares the same preferences, now with hasLoad set. No new report
            // should arrive within the 300 ms wait.
            BleHandler.getApp(first.handler).commitServer();
            BleSession again = new BleSession();
            BleHandler.getApp(again.handler).setHost("127.0.0.1");
            BleHandler.getApp(again.handler).setPort(server.getPort());
            again.connect(false);
            Thread.sleep(300);
            assertEquals("no audio channel and no second first-connection", 1, server.reports.size());
        }
    }

    @Test
    public void framesCommandsAndRetriesRefusedOnes() throws Exception {
        BleSession s = new BleSession().connect(true);
        assertEquals("SYM-R1 FW 2.3", StringUtils.covertHexToASCII(s.handler.getDataWithCipherCode(ResponseCodes.GET_VERSION)));
        // The raw hex of the last frame the stub reader received, framing included.
        assertEquals("0202010102", s.ble.reader.lastFrame);
        int before = s.ble.reader.frames;
        // With 2 retries a refused command is sent 3 times, the first try plus two retries, which
        // the frame count below checks.
        s.handler.setRetryCount(2);
        assertEquals("no DUKPT key yet", ResponseCodes.FAILED, s.settings.getKSN());
        assertEquals(3, s.ble.reader.frames - before);
        assertTrue(s.settings.writeDUKPTKey(PIK, "ffff9876543210e00001"));
        assertEquals("ffff9876543210e00001", s.settings.getKSN());
        // formatSN pads the 8 hex digits with ff up to the 26 digits that are read back.
        assertTrue(s.settings.writeSN(s.settings.formatSN("53594d31")));
        assertEquals("53594d31ffffffffffffffffff", s.settings.getSN());
        // Mode 9 is refused, so writeMode returns false.
        assertFalse(s.settings.writeMode(9));
    }

    @Test
    public void swipeIsParsedInPlainAndTripleDesModes() throws Exception {
        BleSession s = new BleSession().connect(true);
        TestCard card = new TestCard("1234", true);
        // Both modes must give the same track data, PAN and expiry for the same card.
        for (int mode : new int[]{Settings.TYPE_PLAINTEXT, Settings.TYPE_3DES}) {
            // The mode is switched by sending the raw mode command.
            s.settings.getDataWithCipherCode(mode == Settings.TYPE_3DES ? ResponseCodes.MODE_3DES : ResponseCodes.MODE_PLAINTEXT);
            s.ble.reader.swipe(card);
            assertEquals("SWIPED", s.next());
            assertEquals(card.track1, s.handler.getTrack1Data());
            assertEquals(card.track2, s.handler.getTrack2Data());
            assertEquals(card.track3, s.handler.getTrack3Data());
            assertEquals(TestCard.PAN, s.handler.getMagPan());
            assertEquals("2812", s.handler.getMagExpDate());
        }
        // A card built with false gives a bad swipe, reported as MAGERR.
        s.ble.reader.swipe(new TestCard("1234", false));
        assertEquals("MAGERR", s.next());
    }

    @Test
    public void pinPadEntryGivesFormatZeroBlockUnderThePinKey() throws Exception {
        BleSession s = new BleSession().connect(true);
        assertTrue(s.settings.writeTMK(TMK));
        // The last 8 hex digits, the MAK's check value, are zeroed, so the sign-in is refused.
        assertFalse("wrong check value", s.settings.writeSignIn(underTmk(PIK) + underTmk(MAK).replaceAll(".{8}$", "00000000")));
        assertTrue(s.settings.writeSignIn(underTmk(PIK) + underTmk(MAK)));
        assertEquals("00", s.settings.blePinOpen(TestCard.PAN));
        s.ble.reader.type("1234", true);
        for (int i = 0; i < 4; i++)
            assertEquals(PinPadEvent.TYPE_KEY + ":2a", s.next());
        String[] pin = s.next().split(":");
        assertEquals(String.valueOf(PinPadEvent.TYPE_PIN), pin[0]);
        // Decrypting with PIK and XORing with the PAN block (0000 plus the 12 PAN digits before
        // the last) gives the plain format-0 block. It holds 0, the length 4, the PIN 1234, then f
        // padding.
        byte[] block = Des.ecb(false, StringUtils.convertHexToBytes(PIK), StringUtils.convertHexToBytes(pin[1]));
        byte[] pan = StringUtils.convertHexToBytes("0000" + TestCard.PAN.substring(3, 15));
        for (int i = 0; i < 8; i++)
            block[i] ^= pan[i];
        assertEquals("041234ffffffffff", StringUtils.convertBytesToHex(block));
        // The same PIN under the same key and PAN must give the same encrypted block again.
        s.ble.reader.type("1234", false);
        assertEquals(pin[1], s.settings.getEncryptedPIN(TestCard.PAN, ""));
    }

    @Test
    public void macBlockChainsTheInitialCodeIntoTheFirstBlock() throws Exception {
        BleSession s = new BleSession().connect(true);
        s.settings.writeTMK(TMK);
        s.settings.writeSignIn(underTmk(PIK) + underTmk(MAK));
        // 11 bytes of data still give a 16-hex-digit, 8-byte MAC.
        String plain = s.settings.getMacBlock("0102030405060708090a0b");
        assertEquals(16, plain.length());
        // The init code is XORed into the first block: 1122334455667788 ^ 1020304050607080 =
        // 0102030405060708, the same as 0000000000000000 ^ 0102030405060708.
        assertEquals(s.settings.getMacBlock("1122334455667788", "1020304050607080"),
                s.settings.getMacBlock("0000000000000000", "0102030405060708"));
        assertNotEquals(plain, s.settings.getMacBlock("0102030405060708090a0c"));
        // An init code of 2 bytes is not a whole 8-byte block, so null is returned.
        assertNull("init code not whole blocks", s.settings.getMacBlock("1122", "00"));
    }

    @Test
    public void apduTunnelReachesTheInsertedCard() throws Exception {
        BleSession s = new BleSession().connect(true);
        // With no card inserted, the reset fails.
        assertEquals(ResponseCodes.FAILED, s.settings.icReset());
        TestCard card = new TestCard("1234", true);
        s.ble.reader.insert(card);
        assertEquals("INSERTED", s.next());
        assertEquals(card.atr, s.settings.icReset());
        // A SELECT by AID must return data ending in the success status 9000. The unknown AID
        // below ends in 6a82.
        String fci = s.settings.getDataWithAPDU("00 a4 04 00 08 a0 00 00 03 33 01 01 01 00");
        assertTrue(fci, fci.startsWith("266f") && fci.endsWith("9000"));
        assertTrue(s.settings.getDataWithAPDU("00 a4 04 00 05 a0 00 00 00 04 00").endsWith("6a82"));
        s.ble.reader.remove();
        assertEquals("REMOVED", s.next());
    }

    @Test
    public void aFrameLongerThanItsLengthIsDroppedAndTheNextOneIsRead() throws Exception {
        BleSession s = new BleSession().connect(true);
        // Feeds one bad frame straight to the receive path. The insertion that follows must still
        // be reported, so the handler dropped the bad frame without losing sync.
        BleHandler.handleReceivedData(s.handler, "2502000000");
        s.ble.reader.insert(new TestCard("1234", true));
        assertEquals("INSERTED", s.next());
    }
}
