/*
 * Runs a card-reader SDK against BLE and USB readers created in the same process, with a local
 * telemetry server, a test card and an EMV kernel. Every listener pushes a line into the shared
 * events queue, and next() idles the Robolectric main looper before taking one, so each step
 * prints the event its action caused. The BLE part covers connect and telemetry, raw commands,
 * settings and keys, magstripe swipes in three modes, PIN pad input and MAC, an IC APDU tunnel and
 * an EMV transaction answered by Host. underTmk and underDukpt compute locally the key blocks
 * written and the plaintext behind reader output. The USB part reuses Settings over a UsbHandler,
 * and the run ends with a CrashHandler report.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.symevan.AudioCapabilityProvider;
import com.symevan.AudioDeviceProfile;
import com.symevan.CrashHandler;
import com.symevan.PcmAudioCapabilities;
import com.symevan.ResponseCodes;
import com.symevan.SamsungAudioProfile;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;
import com.symevan.ble.PinPadEvent;
import com.symevan.emv.EMVApp;
import com.symevan.emv.EMVCapk;
import com.symevan.emv.EMVListener;
import com.symevan.emv.EMVParam;
import com.symevan.emv.EMVResponse;
import com.symevan.emv.EMV_Param;
import com.symevan.emv.EMV_TransData;
import com.symevan.enums.CardDetected;
import com.symevan.usb.UsbHandler;
import com.symevan.utils.StringUtils;

import device.symevan.BleReader;
import device.symevan.Des;
import device.symevan.ProcessExit;
import device.symevan.TelemetryServer;
import device.symevan.TestCard;
import device.symevan.UsbReaderDevice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** symevan reader SDK against the stand-in readers (BLE and USB), test card, EMV kernel and telemetry server. */
public class SymevanExample {

    /**
     * Filled by Events, UsbEvents and the crash thread, and drained only by next(), so events are
     * read in the order they were added.
     */
    static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        System.out.println("== Audio tuning tables");
        // The same three getters are printed for each provider, including the test patterns as
        // nested arrays.
        for (AudioCapabilityProvider p : new AudioCapabilityProvider[]{new AudioDeviceProfile(), new SamsungAudioProfile(), new PcmAudioCapabilities()})
            System.out.println(p.getClass().getSimpleName() + ": primary " + Arrays.toString(p.getPrimarySampleRates())
                    + ", rates " + Arrays.toString(p.getSampleRates()) + ", patterns " + Arrays.deepToString(p.getTestPattern()));

        System.out.println("== BLE connect (scan, advertisement, GATT)");
        TelemetryServer telemetry = new TelemetryServer();
        BleReader ble = new BleReader(context);
        BleHandler handler = new BleHandler(context);
        // Host and port are set on the handler's app object before init(), pointing it at the
        // telemetry server just opened on this machine.
        BleHandler.getApp(handler).setHost("127.0.0.1");
        BleHandler.getApp(handler).setPort(telemetry.getPort());
        // The listener is added before init and advertise, so the connect event produced by them
        // lands in the queue.
        handler.addBleListener(new Events());
        System.out.println("init: " + handler.init());
        ble.advertise();
        System.out.println("event: " + next() + ", connected: " + handler.isConnected());

        System.out.println("== Telemetry (first connection of this install)");
        // Polls every 50 ms for at most 100 rounds (5 s), stopping as soon as the server has any
        // report.
        for (int i = 0; i < 100 && telemetry.reports.isEmpty(); i++)
            Thread.sleep(50);
        System.out.println("server got: " + telemetry.reports);
        System.out.println("status: " + BleHandler.getApp(handler).getStatus());

        System.out.println("== Raw command framing");
        // lastFrame is read after getDataWithCipherCode has run, because string concatenation
        // evaluates left to right.
        System.out.println("getDataWithCipherCode(\"" + ResponseCodes.GET_VERSION + "\") -> " + handler.getDataWithCipherCode(ResponseCodes.GET_VERSION)
                + " (frame on the wire: " + ble.reader.lastFrame + ")");
        System.out.println("lock (refused by this reader): " + handler.getDataWithCipherCode(ResponseCodes.LOCK));

        System.out.println("== Reader settings and keys");
        Settings settings = new Settings(handler);
        System.out.println("version: " + StringUtils.covertHexToASCII(settings.getVersion()));
        // formatSN prepares the hex serial before it is written, and getSN reads it back in the
        // same line after writeSN.
        System.out.println("writeSN: " + settings.writeSN(settings.formatSN("53594d3132333435")) + ", SN: " + settings.getSN());
        // The battery level comes back as hex text and is parsed base 16, so "64" prints as 100%.
        System.out.println("battery: " + Integer.parseInt(settings.getBattery(), 16) + "%, KSN before a DUKPT key: " + settings.getKSN());
        String tmk = "11111111111111112222222222222222", pik = "0123456789abcdef0123456789abcdef", mak = "fedcba9876543210fedcba9876543210";
        // The sign-in data is the PIN key block followed by the MAC key block, each produced by
        // underTmk as 32 hex digits of key plus 8 of check value, 80 hex digits in all.
        System.out.println("writeTMK: " + settings.writeTMK(tmk) + ", writeSignIn: " + settings.writeSignIn(underTmk(tmk, pik) + underTmk(tmk, mak)));

        System.out.println("== BLE magstripe swipe");
        TestCard card = new TestCard("1234", true);
        // The same card is swiped once in plaintext mode and once in 3DES mode, and the same
        // handler getters are printed after each.
        for (int type : new int[]{Settings.TYPE_PLAINTEXT, Settings.TYPE_3DES}) {
            settings.writeMode(type);
            Thread.sleep(100);
            ble.reader.swipe(card);
            System.out.println("mode " + type + ": " + next() + " pan " + handler.getMagPan() + " exp " + handler.getMagExpDate()
                    + "\n  track1 " + handler.getTrack1Data() + "\n  track2 " + handler.getTrack2Data() + "\n  track3 " + handler.getTrack3Data());
        }
        ble.reader.swipe(new TestCard("1234", false));
        System.out.println("unreadable stripe: " + next());

        System.out.println("== BLE PIN pad events, PIN entry, MAC");
        // The test card's PAN is passed in when the PIN pad is opened.
        System.out.println("blePinOpen: " + settings.blePinOpen(TestCard.PAN));
        ble.reader.type("1234", true);
        // Reads exactly five events after four digits; any further events stay queued and would be
        // returned by a later next() call.
        for (int i = 0; i < 5; i++)
            System.out.println("  " + next());
        ble.reader.type("1234", false);
        System.out.println("getEncryptedPIN: " + settings.getEncryptedPIN(TestCard.PAN, ""));
        System.out.println("getMacBlock: " + settings.getMacBlock("0102030405060708090a0b0c0d0e0f10"));

        System.out.println("== DUKPT keys and KSNs, a swipe and a PIN block in DUKPT mode");
        String ipek = "6ac292faa1315b4d858ab3a3d7d5933a", ksn = "ffff9876543210e00001";
        System.out.println("writeDUKPTKey: " + settings.writeDUKPTKey(ipek, ksn) + ", KSN: " + settings.getKSN());
        // A second DUKPT key, the PIN key value above, is written with the next KSN, then the
        // encrypt KSN is read back.
        System.out.println("writeSecondDUKPTKey: " + settings.writeSecondDUKPTKey(pik, "ffff9876543210e00002") + ", encrypt KSN: " + settings.getEncryptKSN());
        settings.writeMode(Settings.TYPE_DUKPT);
        Thread.sleep(100);
        ble.reader.swipe(card);
        // getKSN() is read after the swipe, and that KSN is used with the IPEK to decrypt the
        // swipe data locally.
        System.out.println("swipe: " + next() + " " + handler.getMagAllData() + "\n  under the key from KSN " + settings.getKSN() + ": "
                + StringUtils.covertHexToASCII(underDukpt(ipek, settings.getKSN(), handler.getMagAllData())).trim());
        System.out.println("pinOpen(PIN_TYPE_DUKPT): " + settings.pinOpen(Settings.PIN_TYPE_DUKPT));
        ble.reader.type("1234", true);
        // The first four events are dropped and the fifth, the PIN block event, is kept.
        for (int i = 0; i < 4; i++)
            next();
        String block = next();
        // The event text ends with the block value, so its last 16 hex digits are decrypted under
        // the key derived from the first KSN written.
        System.out.println(block + "\n  under the key from the KSN (PIN block XOR PAN field): " + underDukpt(ipek, ksn, block.substring(block.length() - 16)));

        System.out.println("== IC card / APDU tunnel");
        ble.reader.insert(card);
        System.out.println("event: " + next());
        System.out.println("icReset (ATR): " + settings.icReset());
        // A SELECT by name (P1 04) of the 8-byte AID with Le 00, sent as spaced hex text.
        System.out.println("SELECT: " + settings.getDataWithAPDU("00 a4 04 00 08 a0 00 00 03 33 01 01 01 00"));
        System.out.println("icRandom: " + settings.icRandom());

        System.out.println("== EMV transaction (kernel: libJNIEMV.so stand-in)");
        EMVCapk capk = new EMVCapk("A000000333", (byte) 1, "c696034213d7d8546984579d1d0f0ea519cff8deffc429354cf3a871a6f7183f1228da5c7470c055387100cb935a712c4e2864df5d64ba93fe7e63e71f25b1e5f5298575ebe1c63aa617706917911dc2a75ac28b251c7ef40f2365912490b939bca2124a30a28f54402c34aeca331ab67e1e79b285dd5771b5d9ff79ea630b75", "03", null);
        // The checksum is computed by the kernel and stored back on the CAPK before addCapk, so
        // the parameters handed to kernelInit carry it.
        capk.setCheckSum(handler.getCapkCheckSum(capk));
        System.out.println("CAPK checksum (kernel): " + capk.getCheckSum());
        EMVParam param = new EMVParam(Settings.SLOT_IC, false, new EMV_Param("e0f800", "6000f0a001", "22", "0156"),
                new EMV_TransData(12345, 0, "00", "0156"))
                .addApp(new EMVApp(TestCard.AID, 10000, "0000000000", "0000008000", "0000000000")).addCapk(capk);
        // kernelInit and addEMVListener come before icReset and process, so Host is in place when
        // the kernel asks for an application, PIN and online answer.
        handler.kernelInit(param);
        handler.addEMVListener(new Host());
        System.out.println("icReset: " + handler.icReset());
        int status = handler.process();
        // Tags read after the run: 95, 9F34, 9F27 and 9F41; the card's own remaining PIN tries are
        // read from the TestCard.
        System.out.println("process: " + status + " " + handler.getMessage() + ", PAN " + handler.getIcPan() + ", seq " + handler.getIcSeq()
                + "\n  TVR " + handler.getTLVData(0x95) + ", CVM results " + handler.getTLVData(0x9f34) + ", CID " + handler.getTLVData(0x9f27)
                + ", counter 9F41 " + handler.getTLVData(0x9f41) + ", card PIN tries " + card.getPinTries()
                + "\n  field 55: " + handler.getField55());
        // The card is powered off and removed before onDestroy, so the removal event is still
        // delivered to the listener.
        handler.icOff();
        ble.reader.remove();
        System.out.println("event: " + next());
        handler.onDestroy();

        System.out.println("== USB connect (VID 0x0801 PID 0x0005)");
        UsbReaderDevice usb = new UsbReaderDevice();
        UsbHandler usbHandler = new UsbHandler(context);
        usbHandler.addSwipeListener(new UsbEvents());
        // The device is plugged in before connect; the two events that follow are printed
        // together.
        usb.plugIn(context, true);
        System.out.println("connect: " + usbHandler.connect() + ", connected: " + usbHandler.isConnected());
        System.out.println("events: " + next() + ", " + next());
        // Settings is built on the USB handler here, so the same version command goes over USB.
        System.out.println("version over USB: " + StringUtils.covertHexToASCII(new Settings(usbHandler).getVersion()));
        usb.reader.insert(card);
        System.out.println("event: " + next());
        usb.reader.remove();
        System.out.println("event: " + next());
        usb.unplug(context);
        System.out.println("event: " + next());
        usbHandler.onDestroy();
        // Closed only after both BLE and USB parts are done.
        telemetry.close();

        System.out.println("== Crash report");
        // Armed before the crash thread starts and disarmed at the end. Inside the thread, a
        // SecurityException from uncaughtException is turned into an event instead of ending the
        // thread.
        ProcessExit.arm();
        Thread crashed = new Thread(() -> {
            try {
                new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("reader state lost"));
            } catch (SecurityException e) {
                events.add("process ended: " + e.getMessage());
            }
        });
        crashed.start();
        // Polls every 50 ms for up to 5 s until the CrashHandler tag has a log entry; only the
        // first line of that entry is printed.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("CrashHandler").isEmpty(); i++)
            Thread.sleep(50);
        System.out.println("report: " + ShadowLog.getLogsForTag("CrashHandler").get(0).msg.split("\n")[0]);
        crashed.interrupt();
        System.out.println(next() + ", killed: " + org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));
        ProcessExit.disarm();
    }

    static String underTmk(String tmk, String key) {
        // Encrypts the key under the TMK with ECB. It then encrypts an 8-byte zero block under the
        // key itself and keeps the first 8 hex digits as a check value, so a 16-byte key yields 32
        // + 8 = 40 hex digits.
        byte[] k = StringUtils.convertHexToBytes(key);
        return StringUtils.convertBytesToHex(Des.ecb(true, StringUtils.convertHexToBytes(tmk), k))
                + StringUtils.convertBytesToHex(Des.ecb(true, k, new byte[8])).substring(0, 8);
    }

    /** Decrypts with the key the reader takes from a DUKPT key and KSN. */
    static String underDukpt(String key, String ksn, String data) {
        // The KSN is padded with 12 zero hex digits; a 20-digit KSN becomes 16 bytes, which are
        // encrypted under the given key to form the working key that then decrypts the data.
        byte[] k = Des.ecb(true, StringUtils.convertHexToBytes(key), StringUtils.convertHexToBytes(ksn + "000000000000"));
        return StringUtils.convertBytesToHex(Des.ecb(false, k, StringUtils.convertHexToBytes(data)));
    }

    static String next() throws InterruptedException {
        // Idling the main looper first runs callbacks already posted to it; the poll then waits up
        // to 10 s, and "(no event)" marks a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "(no event)" : event;
    }

    /**
     * Each callback turns into one event line, except onParseData, which is ignored.
     */
    static class Events implements BleListener {
        public void onCardDetected(CardDetected status) { events.add("card " + status); }
        public void onFinishedDiscovery() { events.add("discovery finished"); }
        public void onDisconnect() { events.add("disconnected"); }
        public void onConnected() { events.add("connected"); }
        public void onParseData(String data) { }
        /**
         * PIN-type events are labelled as PIN blocks; every other type is labelled as a key.
         */
        public void onPinPad(PinPadEvent e) { events.add("pin pad " + (e.getType() == PinPadEvent.TYPE_PIN ? "PIN block " : "key ") + e.getValue()); }
    }

    static class UsbEvents implements SwipeListener {
        public void onConnected(SwipeEvent e) { events.add("connected: " + e.getValue()); }
        public void onDisconnected(SwipeEvent e) { events.add("disconnected: " + e.getValue()); }
        public void onStarted(SwipeEvent e) { events.add("started: " + e.getValue()); }
        public void onStopped(SwipeEvent e) { events.add("stopped: " + e.getValue()); }
        public void onParseData(SwipeEvent e) { }
        /**
         * Any type other than TYPE_IC_INSERTED is reported as removed.
         */
        public void onICDetected(SwipeEvent e) { events.add("IC " + (e.getType() == SwipeEvent.TYPE_IC_INSERTED ? "inserted" : "removed") + " " + e.getValue()); }
    }

    /** The cardholder and the acquirer host: picks the first application, types the PIN, approves online. */
    static class Host implements EMVListener {
        /**
         * Always picks index 0, the first application offered.
         */
        public int onSelectApp(List apps) { System.out.println("  apps: " + apps); return 0; }
        public boolean onReadData() { return true; }
        /**
         * Every PIN request, whatever its type or retry count, is answered with 1234.
         */
        public String onReadPin(int type, int retry) { System.out.println("  PIN asked, type " + type + ", tries " + retry); return "1234"; }
        /**
         * Every online request gets the same response, with code 0 and "3030" and no further data.
         */
        public EMVResponse onSubmitData() { System.out.println("  online request"); return new EMVResponse(0, "3030", null, null); }
        public void onConfirmData() { System.out.println("  confirmed"); }
        public void onReversalData() { System.out.println("  reversal"); }
    }
}
