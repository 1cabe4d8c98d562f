/*
 * Tests POSCardReader on a terminal whose model is faked through ShadowBuild. They cover an ID
 * card presented to the simulated PosCardManager and read up to the app-key check, sync reads that
 * return their own result, and the absence of a reader on other models. Each reader asks only one
 * local DecodeServer, so the tests can count its requests, and the tests take result code 7 as the
 * read stopping at that check. PosCardManager.getDefault is shared, so the card is removed and the
 * manager closed after each test.
 */
package sunrise.pos;

import android.app.Activity;
import android.app.Application;
import android.os.Message;

import com.pos.sdk.card.PosCardManager;
import com.renletro.connect.NfcIdCardReader;
import com.renletro.icardreader.model.IdentityCardZ;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import device.IdCard;
import reader.DecodeServer;
import reader.Inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class POSCardReaderTest {
    private final Inbox inbox = new Inbox();

    @After
    public void takeCardAway() {
        // Removing the card before closing leaves no card present for the next test.
        PosCardManager.getDefault().remove();
        PosCardManager.getDefault().close();
    }

    /** the reader of a 华智融 terminal, asking only this decode server */
    private POSCardReader terminalReader(DecodeServer server) {
        // The model has to be set before the reader is built, because otherTerminalsHaveNoReader
        // shows the constructor decides isEnable from it.
        ShadowBuild.setModel("NEW9220");
        POSCardReader pos = new POSCardReader(inbox.handler, Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_SUNRISE_APP_KEY");
        // With automatic server choice off, only the server set on the next line is asked, which
        // is what lets readsTheCardOnTheTerminal expect exactly one request.
        pos.enableAutoServer(false);
        pos.setTheServer("127.0.0.1", server.decodePort);
        return pos;
    }

    /** An ID card tapped on a 华智融 terminal is read through its card service up to the app-key check. */
    @Test
    public void readsTheCardOnTheTerminal() throws Exception {
        DecodeServer server = new DecodeServer("k");
        POSCardReader pos = terminalReader(server);
        assertTrue(pos.isEnable);
        // Each tag the reader reports starts an asynchronous read, whose result arrives in the
        // inbox.
        assertTrue(pos.openReader(tag -> pos.readCardWithIntent()));
        final IdCard card = IdCard.sample();
        PosCardManager.getDefault().present(card);
        Message m = inbox.next(20000);
        assertEquals(7, m.what);
        assertEquals(1, server.reads.size());

        // Parsing the decoded card data directly posts an IdentityCardZ to the inbox without going
        // through the server.
        new NfcIdCardReader(pos).parseCardData(card.decoded());
        assertEquals("110101199003074514", ((IdentityCardZ) inbox.next(5000).obj).cardNo);
    }

    /** A refused sync read after a read card returns its own failure, and a read without decryption does not outlast itself. */
    @Test
    public void eachSyncReadReturnsItsOwnResult() throws Exception {
        POSCardReader pos = terminalReader(new DecodeServer("k"));
        // The callback is empty so that presenting the card starts no asynchronous read to race
        // the sync read below.
        pos.openReader(tag -> { });
        final IdCard card = IdCard.sample();
        PosCardManager.getDefault().present(card);
        // The earlier successful parse must not leak into the sync read, which has to report 7
        // with no card number.
        new NfcIdCardReader(pos).parseCardData(card.decoded());
        IdentityCardZ c = pos.readCardSyncWithoutDecrypt();
        assertEquals(7, c.resCode);
        assertNull(c.cardNo);
        // readCardSyncWithoutDecrypt must restore the photo-decryption setting once it returns.
        assertTrue(pos.getManagerInfo().isDecryptPhoto());
    }

    @Test
    public void otherTerminalsHaveNoReader() {
        ShadowBuild.setModel("Pixel 8");
        assertFalse(new POSCardReader(inbox.handler, Robolectric.buildActivity(Activity.class).get(), "k").isEnable);
    }
}
