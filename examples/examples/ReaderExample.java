/*
 * Wires several ID-card and SIM reader engines to a local DecodeServer and runs one scenario per
 * printed heading. Readers built with the shared Handler post their results to the Inbox and each
 * such read is paired with an await(), while the drivers return their results directly. The
 * AppSettings singleton is pointed at the server before any reader is built, and the three
 * handler-based ID readers switch off automatic server choice and name the decode port themselves.
 * Device state set in one section, such as the build model, a presented card or a registered
 * system service, carries into the later ones.
 */
package examples;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;

import com.pos.sdk.card.PosCardManager;
import com.renletro.connect.NfcIdCardReader;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.AppSettings;
import com.renletro.reader.CardCallback;
import com.renletro.reader.CardReader;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.OtgReaderDriver;
import com.renletro.reader.ReadIDCardDriver;
import com.renletro.reader.ReaderDriver;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import cn.weipass.service.WeiposService;
import com.dralero.terminal.TestCard;
import com.start.smartpos.SmartPosService;
import device.DraleroTerminal;
import device.IdCard;
import device.IdReader;
import device.IsoCard;
import device.NfcTags;
import device.SystemServices;
import reader.DecodeServer;
import reader.Inbox;
import reader.ReaderDevices;
import sunrise.IDImageUtil;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.bluetooth.SRBtPosReader;
import sunrise.nfc.SRnfcCardReader;
import sunrise.pos.POSCardReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ID-card and SIM-card reader engines (sunrise, com.renletro.reader) against the stand-ins: the decode
 * server, management centre and report server on 127.0.0.1 ({@link DecodeServer}), a test person's ID card, a SIM
 * card, and readers on NFC, a POS terminal, Bluetooth, USB and a network link. The decode server licenses no app
 * key, so each read ends at its "not authorised" answer (7); the NFC section then hands the decoded card to the
 * reader's own completion path.
 */
public class ReaderExample {
    /**
     * KEY is handed to every handler-based reader and, through settings(), to every driver; MAC is
     * the single address at which all Bluetooth readers here are announced and registered.
     */
    static final String KEY = "YOUR_SUNRISE_APP_KEY", MAC = "00:11:22:33:44:55";
    /**
     * Both numbers are written onto the test SIMs through swapped(), the IMSI with a "809" prefix.
     */
    static final String IMSI = "460001234567890", ICCID = "89860012345678901234";
    /**
     * One Inbox and its Handler are shared by every handler-based reader, so await() returns the
     * next message from whichever reader posted it.
     */
    static final Inbox inbox = new Inbox();
    static final Handler handler = inbox.handler;
    /**
     * Only the three-argument callback prints; this listener is attached to the NFC and Bluetooth
     * readers and to the OTG driver.
     */
    static final IDecodeIDServerListener serverListener = new IDecodeIDServerListener() {
        public void getThisServer(String host, int port) {
        }

        public void getThisServer(String host, int port, int attempt) {
            System.out.println("  decode server " + host + ":" + port + ", attempt " + attempt);
        }
    };

    public static void main(String[] args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server is built with the key AppSettings already holds; its HTTP, management and
        // decode ports are all used below.
        DecodeServer server = new DecodeServer(AppSettings.INSTANCE.getKey()).account("tyrz-default", "");
        // These singleton settings are changed before any reader or manager is created and are not
        // reset for the rest of main().
        AppSettings.INSTANCE.hostAddresses.put("127.0.0.1:" + server.httpPort, "127.0.0.1");
        AppSettings.defaultPort = server.httpPort;
        IdCard card = IdCard.sample();
        NfcAdapter nfc = ReaderDevices.nfc();

        System.out.println("== decode-server administration");
        ReaderManagerService manager = ReaderManagerService.iniManager(app);
        manager.intManagerHost("127.0.0.1", server.managePort).intManagerAccess("tyrz-default", "");
        // String concatenation evaluates left to right, so getService(true) has run before
        // servers() is printed, and the cast on the next line relies on that list holding at least
        // one ReaderServerInfo.
        System.out.println("server list: " + manager.getService(true) + " " + manager.servers());
        ReaderServerInfo first = (ReaderServerInfo) manager.servers().get(0);
        System.out.println("fastest: " + manager.fastServer() + ", delay " + first.priority() + " ms, probe "
                + (manager.checkServerNetWork(first, 2) >= 0 ? "answered" : "failed"));
        // A one-line log is written to the app's files directory and uploaded; server.files shows
        // the keys the centre received.
        File log = new File(app.getFilesDir(), "reader.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("read 1: -4\n");
        }
        System.out.println("upload: " + manager.upload(log) + ", centre has " + server.files.keySet());
        // The credentials are replaced with an unknown account, and the no-argument getService()
        // shows what that account gets.
        manager.intManagerAccess("someone", "wrong");
        System.out.println("server list for an unknown account: " + manager.getService());

        System.out.println("== ID card on the phone's NFC");
        SRnfcCardReader nfcReader = new SRnfcCardReader(handler, activity, KEY);
        // Automatic server choice is switched off and the local decode port named directly; the
        // POS and Bluetooth readers below repeat the same pair.
        nfcReader.enableAutoServer(false);
        nfcReader.setTheServer("127.0.0.1", server.decodePort);
        nfcReader.setDecodeServerListener(serverListener);
        // The system-NFC callback starts an ID read only for tags isNFC() accepts.
        nfcReader.EnableSystemNFCMessage(tag -> {
            if (nfcReader.isNFC(tag))
                nfcReader.readIDCard();
        });
        shadowOf(nfc).dispatchTagDiscovered(NfcTags.idCard(card));
        // The first await() takes the reader's own answer; card.decoded() is then handed to
        // parseCardData, whose result is the second message.
        print(await());
        new NfcIdCardReader(nfcReader).parseCardData(card.decoded());
        print(await());

        System.out.println("== ID card on a POS terminal's NFC (华智融 NEW9220)");
        // The model is set before POSCardReader is built; it stays NEW9220 until the SIM section
        // resets it, so the first sims() call still runs under it.
        ShadowBuild.setModel("NEW9220");
        POSCardReader pos = new POSCardReader(handler, activity, KEY);
        pos.enableAutoServer(false);
        pos.setTheServer("127.0.0.1", server.decodePort);
        // openReader registers the callback first; the card is presented only afterwards, and the
        // callback starts readCardWithIntent.
        System.out.println("POS reader: " + pos.isEnable + ", looking: " + pos.openReader(tag -> pos.readCardWithIntent()));
        PosCardManager.getDefault().present(card);
        print(await());
        // Closing the reader and removing the card leaves the card manager empty for the following
        // sections.
        pos.closeReader();
        PosCardManager.getDefault().remove();

        System.out.println("== ID card on a Bluetooth reader");
        IdReader btReader = new IdReader("S7E2A1003F", 4.05f).put(card).insert(sim());
        // Each Bluetooth connection in this program, whether registerBlueCard,
        // ReaderDriver.connect or registerBluePos, is preceded by its own bluetooth() announcement
        // of the reader at MAC.
        ReaderDevices.bluetooth(btReader, MAC);
        SRBluetoothCardReader bt = new SRBluetoothCardReader(handler, activity, KEY);
        bt.enableAutoServer(false);
        bt.isAutoDServer(false);
        bt.setTheServer("127.0.0.1", server.decodePort);
        bt.setDecodeServerListener(serverListener);
        System.out.println("device " + bt.getDeviceId() + ", SDK " + bt.getSoftVersion() + ", registered: " + bt.registerBlueCard(MAC));
        bt.readCard();
        print(await());
        ReaderDevices.bluetooth(btReader, MAC);
        ReaderDriver driver = new ReaderDriver("SN", printer(), null, null, settings(server));
        System.out.println("connect " + driver.connect(MAC) + "; version " + driver.readVersion() + ", reader "
                + driver.readCardNumber() + ", battery " + Math.round(driver.readBattery() * 100) + "%");
        // The SIM sits in the Bluetooth reader alongside the ID card; 2FE2 is the file sim() fills
        // with the swapped ICCID.
        System.out.println("SIM in the slot: ATR " + hex(driver.powerOn()) + ", SELECT 2FE2 -> "
                + hex(driver.transmitCard(IsoCard.hex("A0A40000022FE2"))));

        System.out.println("== ID card on a USB-OTG reader");
        ReaderDevices.usb();
        // The third argument answers false for every attempt; ReadIDCardDriver below gets the
        // same.
        OtgReaderDriver otg = new OtgReaderDriver(app, printer(), null, attempt -> false, settings(server));
        otg.setServerListener(serverListener);
        System.out.println("activate " + otg.activate());
        ReaderDevices.serveUsb(new IdReader("S7E2B2004A", 3.9f).put(card), otg);
        System.out.println("USB maker " + otg.getUsbManufacturer() + ", supported " + otg.isSupportedDevice()
                + ", reader " + otg.readCardId() + ", battery " + Math.round(otg.readBattery() * 100) + "%");
        // The decode server's read count is taken before the read, so the printed difference is
        // the number of requests this read made.
        int reads = server.reads.size();
        System.out.println("read: " + otg.readWithTimeout(20000) + " (the decode server was asked "
                + (server.reads.size() - reads) + " time(s) and refused the app key)");

        System.out.println("== ID card on a reader over a network link");
        IdReader netReader = new IdReader("S7E2C3005B", 4.1f).put(card);
        // listen() yields the port the network reader accepts on; the socket's two streams become
        // the driver's CardReader, and the socket is closed only after closeReader().
        Socket link = new Socket("127.0.0.1", netReader.listen());
        ReadIDCardDriver generic = new ReadIDCardDriver(printer(), null, attempt -> false, settings(server),
                new CardReader(link.getInputStream(), link.getOutputStream()));
        System.out.println("open " + generic.openReader() + ", reader " + generic.getReaderName() + ", hardware "
                + generic.readHardwareVersion());
        System.out.println("read: " + generic.readId(20000));
        generic.closeReader();
        link.close();

        System.out.println("== result reporting");
        ManagerInfo info = settings(server).appid(app.getPackageName());
        info.deviceSn(ReaderUtil.getDeviceId2(app));
        ReaderUtil.uploadResult(-4, info);
        ReaderUtil.sendDecodeLog(-4, info, "127.0.0.1", server.decodePort, "20250101120000");
        // Polls up to 100 times at 20 ms, about two seconds, for a decode log to reach the server
        // before the lists are printed.
        for (int i = 0; i < 100 && server.logs.isEmpty(); i++)
            Thread.sleep(20);
        for (Object r : server.results)
            System.out.println("report: " + r);
        System.out.println("decode log: " + server.logs);

        System.out.println("== SIM card on the phone's card readers");
        // No card is presented and the model is still NEW9220 here; each later call first
        // configures one more device, and earlier ones stay in place except the presented SIM,
        // removed after its own section.
        sims(activity, "Landi (no card handle)");
        ShadowBuild.setModel("");
        PosCardManager.getDefault().present(posSim());
        sims(activity, "Shengben");
        PosCardManager.getDefault().remove();
        ShadowBuild.setManufacturer("ITEPS");
        ShadowBuild.setModel("1000");
        SmartPosService start = new SmartPosService();
        start.icCard.insert(sim());
        SystemServices.bind(SmartPosService.ACTION, SmartPosService.PACKAGE, start);
        sims(activity, "Shida");
        DraleroTerminal dralero = DraleroTerminal.install();
        // This card holds the same four files as sim(), written as binaries from hex-decoded
        // bytes, under a different ATR.
        dralero.iccard.slot.insert(new TestCard(IsoCard.hex("3B00")).binary(0x3F00, new byte[0])
                .binary(0x2FE2, IsoCard.hex(swapped(ICCID))).binary(0x7F20, new byte[0])
                .binary(0x6F07, IsoCard.hex(swapped("809" + IMSI))));
        sims(activity, "Shengteng");
        WeiposService wpos = new WeiposService(app.getFilesDir());
        wpos.psam.insert(0, sim());
        SystemServices.add(WeiposService.NAME, wpos);
        sims(activity, "WangPOS");

        System.out.println("== SIM writer over Bluetooth");
        SRBtPosReader writer = new SRBtPosReader(app);
        IdReader btWriter = new IdReader("S7E2D4006C", 4.0f).insert(sim());
        ReaderDevices.bluetooth(btWriter, MAC);
        System.out.println("registered " + writer.registerBluePos(MAC) + ", ICCID " + writer.queryUsimNo());
        ReaderDevices.bluetooth(btWriter, MAC);
        writer.registerBluePos(MAC);
        IDReadCardInfo simInfo = writer.readCardInfo();
        System.out.println("card info: code " + simInfo.retCode + ", type " + simInfo.CARDTYPE + ", ICCID " + simInfo.ICCID);
        ReaderDevices.bluetooth(btWriter, MAC);
        writer.registerBluePos(MAC);
        System.out.println("write IMSI 460009876543210 and SMS centre: " + writer.writeSimCard("460009876543210", "8613800100500"));

        System.out.println("== Mifare Classic on the phone's NFC");
        Intent tapped = new Intent().putExtra(NfcAdapter.EXTRA_TAG, NfcTags.mifareClassic(IsoCard.hex("A1B2C3D4")));
        // With four blocks per sector on this card type, block 9 lies in sector 2 and block 12 in
        // sector 3, the one the label calls not opened.
        System.out.println("write block 9: " + nfcReader.doMifareClassicCard(tapped, SRnfcCardReader.WRITE_MIFARECARD, 9,
                "00112233445566778899AABBCCDDEEFF"));
        System.out.println("read block 9: " + nfcReader.doMifareClassicCard(tapped, SRnfcCardReader.READ_MIFARECARD, 9, null));
        System.out.println("read block 12 (sector 3, not opened): " + nfcReader.doMifareClassicCard(tapped, SRnfcCardReader.READ_MIFARECARD, 12, null));

        System.out.println("== ID-card photo");
        Bitmap photo = IDImageUtil.dealIDImage(card.photo());
        // getPixel returns ARGB, so >>> 24 isolates the alpha and & 0xFFFFFF the RGB, printed as
        // six hex digits.
        System.out.printf("photo %dx%d, corner alpha %d, centre #%06X%n", photo.getWidth(), photo.getHeight(),
                photo.getPixel(0, 0) >>> 24, photo.getPixel(51, 60) & 0xFFFFFF);
        System.out.println("as BMP bytes: " + IDImageUtil.dealIDImageToByteArray(card.photo()).length);
        IdentityCardZ parsed = new IdentityCardZ();
        parsed.name = card.name;
        parsed.avatar = card.photo();
        // Only the name and photo are set on the card object passed in; the result is cast to
        // Bitmap.
        Bitmap face = (Bitmap) IDImageUtil.makeIDImage(activity, parsed);
        System.out.println("card image " + face.getWidth() + "x" + face.getHeight());
    }

    /** The SIM card of the examples: ICCID and IMSI (in the card's nibble-swapped coding). */
    static IsoCard sim() {
        // Directories 3F00 and 7F20 carry empty contents, while 2FE2 and 6F07 hold the swapped
        // ICCID and the "809"-prefixed IMSI.
        return new IsoCard("3B9F95801FC78031E073FE211B63E208")
                .put("3F00", "").put("2FE2", swapped(ICCID)).put("7F20", "").put("6F07", swapped("809" + IMSI));
    }

    static PosCardManager.Card posSim() {
        IsoCard c = sim();
        // Adapts the SIM to the card-manager interface as a contactless card; exchange() forwards
        // every APDU to the IsoCard.
        return new PosCardManager.Card() {
            public int getType() {
                return PosCardManager.CARD_PICC;
            }

            public byte[] getAtr() {
                return c.getAtr();
            }

            public byte[] exchange(byte[] apdu) {
                return c.process(apdu);
            }
        };
    }

    /**
     * Swaps the characters of each pair, so "8986" becomes "9868"; an odd trailing character is
     * dropped, as "123" gives "21".
     */
    static String swapped(String digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < digits.length(); i += 2)
            b.append(digits.charAt(i + 1)).append(digits.charAt(i));
        return b.toString();
    }

    static void sims(Activity activity, String terminal) {
        SRnfcCardReader r = new SRnfcCardReader(handler, activity, KEY);
        // Pending system-service work is run after the reader is built and before it is queried.
        SystemServices.idle();
        IDReadCardInfo info = r.readICCardInfo();
        // Each reader performs the same four operations in this order, the last a write of a new
        // IMSI and SMS-centre number.
        System.out.println(terminal + ": IMSI " + r.readSimCardIMSI() + ", ICCID " + r.readMobileCardICCID()
                + ", card info " + info.retCode + "/" + info.CARDTYPE + "/" + info.ICCID
                + ", write IMSI and SMS centre: " + r.writeSimCard("460009876543210", "8613800100500"));
    }

    /** The reader settings: the app key, the decode server, no management centre. */
    static ManagerInfo settings(DecodeServer server) {
        return new ManagerInfo().accessAccount("tyrz-default").accessPassword("").authorise(true).key(KEY)
                .setServer(new ReaderServerInfo().host("127.0.0.1").port(server.decodePort));
    }

    static CardCallback printer() {
        return new CardCallback() {
            public void idInfoText(byte[] text) {
            }

            public void idImage(byte[] photo) {
            }

            public void idInfo(IdentityCardZ c) {
                System.out.println("  card: " + c.name + " " + c.cardNo);
            }
        };
    }

    /**
     * Waits up to 30 seconds for the next handler message; print() reports a null result as no
     * answer.
     */
    static Message await() throws InterruptedException {
        return inbox.next(30000);
    }

    static void print(Message m) {
        if (m == null) {
            System.out.println("no answer");
        } else if (m.what == 0) {
            IdentityCardZ c = (IdentityCardZ) m.obj;
            System.out.println("read: " + c.name + ", " + c.sex + ", " + c.ethnicity + ", born " + c.birthPrim + ", "
                    + c.address + ", " + c.cardNo + ", " + c.authority + ", valid " + c.periodPrim + ", photo "
                    + c.avatar.length + " bytes, DN " + c.dn);
        } else {
            System.out.println("error " + m.what + ": " + m.obj);
        }
    }

    static String hex(byte[] b) {
        return b == null ? "null" : IsoCard.hex(b);
    }
}
