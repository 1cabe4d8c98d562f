/*
 * Robolectric tests of the EMVHandler transaction flow with a scripted Host listener. One runs
 * over a BLE session to the stub reader and one over a handler whose reader answers in spaced hex.
 * run sets up the kernel with fixed terminal parameters and one application, registers the
 * listener, resets the card, then processes. The tests check the result code, the message, the
 * order of listener calls and selected tags.
 */
package com.symevan.emv;

import static org.junit.Assert.*;

import com.symevan.Settings;
import com.symevan.ble.BleSession;
import com.symevan.utils.StringUtils;

import device.symevan.Reader;
import device.symevan.TestCard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EMVHandlerTest {

    /** The cardholder types {@code pins} in turn; the host answers with {@code arc} (null: unreachable). */
    static class Host implements EMVListener {
        final List<String> seen = new ArrayList<>();
        final String[] pins;
        final String arc;
        /**
         * The index of the next PIN to hand out; more PIN requests than pins throws.
         */
        int typed;

        Host(String arc, String... pins) {
            this.arc = arc;
            this.pins = pins;
        }

        public int onSelectApp(List apps) { return 0; }
        public boolean onReadData() { return true; }
        /**
         * Records the PIN type and the retries left, as "pin 1/3", then hands out the next
         * scripted PIN.
         */
        public String onReadPin(int type, int retry) { seen.add("pin " + type + "/" + retry); return pins[typed++]; }
        public EMVResponse onSubmitData() {
            seen.add("online");
            // The arc "3030" counts as an online approval and any other arc as a denial; with a
            // null arc no response is returned.
            return arc == null ? null : new EMVResponse("3030".equals(arc) ? EMVConstants.ONLINE_APPROVE : EMVConstants.ONLINE_DENIAL, arc, null, null);
        }
        public void onConfirmData() { seen.add("confirm"); }
        public void onReversalData() { seen.add("reversal"); }
    }

    /**
     * The amount is the only input that changes between tests; the terminal parameters and the
     * single application are fixed.
     */
    static EMVParam param(long amount) {
        return new EMVParam(Settings.SLOT_IC, false, new EMV_Param("e0f800", "6000f0a001", "22", "0156"),
                new EMV_TransData(amount, 0, "00", "0156"))
                .addApp(new EMVApp(TestCard.AID, 10000, "0000000000", "0000008000", "0000000000"));
    }

    /**
     * The order matters: kernelInit before the listener and reset, and process only after a reset
     * that returned an answer.
     */
    private static int run(EMVHandler handler, long amount, Host host) {
        handler.kernelInit(param(amount));
        handler.addEMVListener(host);
        assertNotNull(handler.icReset());
        return handler.process();
    }

    @Test
    public void transactionOverBleIsApprovedOnline() throws Exception {
        BleSession s = new BleSession().connect(true);
        TestCard card = new TestCard("1234", true);
        s.ble.reader.insert(card);
        Host host = new Host("3030", "1234");
        assertEquals(EMVConstants.STATUS_OK, run(s.handler, 12345, host));
        assertEquals("Txn Online Approved!", s.handler.getMessage());
        assertEquals("[pin 1/3, online, confirm]", host.seen.toString());
        assertEquals(TestCard.PAN, s.handler.getIcPan());
        assertEquals("40", s.handler.getTLVData(0x9f27));
        assertEquals("410302", s.handler.getTLVData(0x9f34));
        assertTrue(s.handler.getField55().contains("9f2701409f1008"));
    }

    @Test
    public void declinesOnlineApprovesOfflineAndRetriesTheWrongPin() throws Exception {
        BleSession s = new BleSession().connect(true);
        TestCard card = new TestCard("1234", true);
        s.ble.reader.insert(card);

        Host declined = new Host("3035", "1234");
        assertEquals(EMVConstants.EMV_DENIAL, run(s.handler, 12345, declined));
        assertEquals("Txn Online Declined!", s.handler.getMessage());
        assertEquals("[pin 1/3, online]", declined.seen.toString());
        // The first listener is removed so the second run's calls reach only the new host.
        s.handler.removeEMVListener(declined);

        Host offline = new Host("3030", "9999", "1234");
        // At amount 500 the transaction is approved offline with no online call. The wrong PIN
        // 9999 drops the retries from 3 to 2, and the correct PIN then restores the card's tries
        // to 3.
        assertEquals(EMVConstants.STATUS_OK, run(s.handler, 500, offline));
        assertEquals("Trans Approved!", s.handler.getMessage());
        assertEquals("[pin 1/3, pin 1/2, confirm]", offline.seen.toString());
        assertEquals(3, card.getPinTries());
    }

    /** The audio-jack reader answers in spaced hex, the form EMVHandler.icReset reads the reset counter in. */
    static class SpacedReaderHandler extends EMVHandler {
        private String answer;
        /**
         * Each answer frame becomes hex with its first 2 bytes (4 hex digits) dropped and the rest
         * split into pairs. For example, hex 01020a0b becomes "0a 0b".
         */
        final Reader reader = new Reader(frame -> answer = StringUtils.convertBytesToHex(frame).substring(4).replaceAll("..", "$0 ").trim());

        SpacedReaderHandler() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override public boolean isConnected() { return true; }

        /**
         * Frames a command as 02, the command bytes, then the XOR of those bytes. Command 01 02
         * becomes 02 01 02 03.
         */
        @Override
        public String getDataWithCipherCode(String command) {
            byte[] code = StringUtils.convertHexToBytes(command);
            byte[] frame = new byte[code.length + 2];
            frame[0] = 2;
            System.arraycopy(code, 0, frame, 1, code.length);
            for (byte b : code)
                frame[frame.length - 1] ^= b;
            reader.receive(frame, frame.length);
            return answer;
        }
    }

    @Test
    public void resetCounterFromTheReaderNumbersTheTransaction() {
        SpacedReaderHandler handler = new SpacedReaderHandler();
        handler.reader.insert(new TestCard("1234", true));
        // 256 resets here plus the one in run make 257. The counter reads 01 01 00 00, low byte
        // first 0x0101 = 257, and 9f41 holds it as the digits 0257.
        for (int i = 0; i < 256; i++)
            new Settings(handler).icReset();
        assertEquals(EMVConstants.STATUS_OK, run(handler, 12345, new Host("3030", "1234")));
        assertEquals("reader counter 01 01 00 00", "0257", handler.getTLVData(0x9f41));
    }
}
