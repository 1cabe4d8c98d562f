/*
 * Runs the Bluetooth ID-card reader and the Bluetooth SIM writer against readers simulated through
 * ReaderDevices at one address. The card reader reports through Messages on inbox.handler, which
 * inbox.next waits for; the SIM writer answers its query directly.
 */
package sunrise.bluetooth;

import android.app.Application;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.IdCard;
import device.IdReader;
import device.IsoCard;
import reader.DecodeServer;
import reader.Inbox;
import reader.ReaderDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothReadersTest {
    /**
     * A well-formed address under which ReaderDevices registers the simulated reader; text that is
     * not an address is refused, as noReader shows.
     */
    static final String MAC = "00:11:22:33:44:55";
    private final Inbox inbox = new Inbox();

    /** The app's Bluetooth reader reads the card in the reader's field up to the app-key check. */
    @Test
    public void readsAnIdCard() throws Exception {
        // Local DecodeServer made with "k"; its reads list holds the requests the reader sent,
        // checked at the end.
        DecodeServer server = new DecodeServer("k");
        ReaderDevices.bluetooth(new IdReader("S7E2A1003F", 4.05f).put(IdCard.sample()), MAC);
        SRBluetoothCardReader bt = new SRBluetoothCardReader(inbox.handler, RuntimeEnvironment.getApplication(), "YOUR_SUNRISE_APP_KEY");
        bt.enableAutoServer(false);
        bt.setTheServer("127.0.0.1", server.decodePort);
        assertTrue(bt.registerBlueCard(MAC));
        bt.readCard();
        // Waits for the reader's next message, with a limit of 20000.
        Message m = inbox.next(20000);
        assertEquals(7, m.what);
        assertEquals(-11, m.arg1);
        assertEquals(1, server.reads.get(0).getInt("CONNECT_METHOD"));
    }

    /** No reader answers at the address: the read reports -1 (no reader). */
    @Test
    public void noReader() throws Exception {
        SRBluetoothCardReader bt = new SRBluetoothCardReader(inbox.handler, RuntimeEnvironment.getApplication(), "k");
        // An address that is not a MAC is refused; reading anyway still reports through the
        // handler.
        assertFalse(bt.registerBlueCard("not a MAC"));
        bt.readCard();
        assertEquals(-1, inbox.next(10000).what);
    }

    /** The Bluetooth SIM writer reads the SIM card's ICCID from the reader's slot. */
    @Test
    public void simWriterReadsTheIccid() throws Exception {
        ReaderDevices.bluetooth(new IdReader("S7E2D4006C", 4f).insert(new IsoCard("3B00").put("3F00", "")
                .put("2FE2", "98680021436587092143")), MAC);
        SRBtPosReader writer = new SRBtPosReader(RuntimeEnvironment.getApplication());
        assertTrue(writer.registerBluePos(MAC));
        // The card's 2FE2 entry holds the digits with each pair swapped and queryUsimNo swaps them
        // back, so 98 68 00 21 reads as 89 86 00 12.
        assertEquals("89860012345678901234", writer.queryUsimNo());
    }
}
