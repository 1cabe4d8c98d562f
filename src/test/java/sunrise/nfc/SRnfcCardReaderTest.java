package sunrise.nfc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Message;

import com.renletro.connect.NfcIdCardReader;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ReaderManagerService;
import com.start.smartpos.SmartPosService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import device.IdCard;
import device.IsoCard;
import device.NfcTags;
import device.SystemServices;
import reader.DecodeServer;
import reader.Inbox;
import reader.ReaderDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SRnfcCardReaderTest {
    private final Inbox inbox = new Inbox();
    private final IdCard card = IdCard.sample();
    private Activity activity;
    private NfcAdapter nfc;

    @Before
    public void phone() {
        nfc = ReaderDevices.nfc();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SRnfcCardReader reader(int decodePort) {
        SRnfcCardReader r = new SRnfcCardReader(inbox.handler, activity, "YOUR_SUNRISE_APP_KEY");
        r.enableAutoServer(false);
        r.setTheServer("127.0.0.1", decodePort);
        return r;
    }

    /** a port that nothing listens on */
    private static int closedPort() throws java.io.IOException {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    /** The card is read over NFC up to the decode server, which refuses the app key; decoded data reaches the app. */
    @Test
    public void readsTheCardUpToTheAppKeyCheck() throws Exception {
        DecodeServer server = new DecodeServer("k");
        SRnfcCardReader r = reader(server.decodePort);
        r.EnableSystemNFCMessage(tag -> {
            if (r.isNFC(tag))
                r.readIDCard();
        });
        shadowOf(nfc).dispatchTagDiscovered(NfcTags.idCard(card));
        Message m = inbox.next(20000);
        assertEquals(7, m.what);
        assertEquals("NFC手机应用未授权", m.obj);
        assertEquals(IsoCard.hex(card.serial()) + "9000", server.reads.get(0).getString("OPEN"));

        new NfcIdCardReader(r).parseCardData(card.decoded());
        IdentityCardZ c = (IdentityCardZ) inbox.next(5000).obj;
        assertEquals("张三 男 汉族 110101199003074514 北京市公安局东城分局 2015.06.01-2035.06.01 1024",
                c.name + " " + c.sex + " " + c.ethnicity + " " + c.cardNo + " " + c.authority + " " + c.periodPrim + " " + c.avatar.length);
        assertEquals(IsoCard.hex(card.serial()) + "0000000000000000", c.dn);
    }

    /** A read starts at the decode server saved by the last good read (index 1), not at the first. */
    @Test
    public void aReadStartsAtTheSavedServer() throws Exception {
        DecodeServer first = new DecodeServer("k"), saved = new DecodeServer("k");
        SRnfcCardReader r = reader(first.decodePort);
        r.setTheServer("127.0.0.1", first.decodePort, "127.0.0.1", saved.decodePort);
        ReaderManagerService.getManager().saveServerIndex(1);
        r.isNFC(NfcTags.idCard(card));
        r.readIDCard();
        assertEquals(7, inbox.next(20000).what);
        ReaderManagerService.getManager().saveServerIndex(0);
        assertEquals("0 1", first.reads.size() + " " + saved.reads.size());
    }

    /** readCardSync wakes when the read ends (it waited on a lock nothing notified), and an unreachable server is -9. */
    @Test
    public void readCardSyncReturnsWhenTheReadEnds() throws Exception {
        SRnfcCardReader r = reader(closedPort());
        r.isNFC(NfcTags.idCard(card));
        long start = System.currentTimeMillis();
        IdentityCardZ c = r.readCardSync();
        assertTrue(System.currentTimeMillis() - start < 8000);
        assertEquals(-9, c.resCode);
    }

    /** A failed sync read after a read card returns its own failure, and a read without decryption does not outlast itself. */
    @Test
    public void eachSyncReadReturnsItsOwnResult() throws Exception {
        SRnfcCardReader r = reader(closedPort());
        new NfcIdCardReader(r).parseCardData(card.decoded());
        r.isNFC(NfcTags.idCard(card));
        IdentityCardZ c = r.readCardSyncWithoutDecrypt();
        assertEquals(-9, c.resCode);
        assertNull(c.cardNo);
        assertTrue(r.getManagerInfo().isDecryptPhoto());
    }

    /** A Mifare Classic block is written and read back in sector 2; other sectors stay closed. */
    @Test
    public void mifareClassicBlocks() {
        SRnfcCardReader r = reader(1);
        Intent tapped = new Intent().putExtra(NfcAdapter.EXTRA_TAG, NfcTags.mifareClassic(IsoCard.hex("A1B2C3D4")));
        assertEquals("00112233445566778899AABBCCDDEEFF", r.doMifareClassicCard(tapped, SRnfcCardReader.WRITE_MIFARECARD, 10,
                "00112233445566778899aabbccddeeff"));
        assertEquals("00112233445566778899AABBCCDDEEFF", r.doMifareClassicCard(tapped, SRnfcCardReader.READ_MIFARECARD, 10, null));
        assertEquals(SRnfcCardReader.MIFARECARD_ERROR_DATAEXCEPTION, r.doMifareClassicCard(tapped, SRnfcCardReader.READ_MIFARECARD, 4, null));
    }

    /** On the Shida terminal: the IMSI and the ICCID come from their own files (they were swapped). */
    @Test
    public void shidaSimCard() {
        ShadowBuild.setManufacturer("ITEPS");
        ShadowBuild.setModel("1000");
        SmartPosService start = new SmartPosService();
        start.icCard.insert(new IsoCard("3B00").put("3F00", "").put("2FE2", "98680021436587092143")
                .put("7F20", "").put("6F07", "084906002143658709"));
        SystemServices.bind(SmartPosService.ACTION, SmartPosService.PACKAGE, start);
        SRnfcCardReader r = reader(1);
        SystemServices.idle();
        assertEquals("460001234567890", r.readSimCardIMSI());
        assertEquals("98680021436587092143", r.readMobileCardICCID());
        assertEquals("89860012345678901234", r.readICCardInfo().ICCID);
    }
}
