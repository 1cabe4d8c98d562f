/*
 * Checks that SRnfcCardReader reads the IMSI and ICCID of a SIM card in the K21 IC-card slot. The
 * reader gets the K21 through a Context whose "k21_service" system service is an NlManager.
 * NlManager.insertCard hands the card's ATR and IsoCard.process to that manager, so every APDU the
 * reader sends over the K21 link is answered from the IsoCard's files.
 */
package sunrise.newlandpos;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.newland.NlManager;

import com.newland.k21.K21Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.IsoCard;
import reader.Inbox;
import sunrise.nfc.SRnfcCardReader;

import static org.junit.Assert.assertEquals;

/** On a Newland N-series terminal: the SIM card in its IC-card slot, reached through the K21 module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewLandPosCardReaderTest {
    private final NlManager k21 = new NlManager();

    /**
     * Runs both before and after each test, so a K21Device held in the static field by another
     * test is never reused here.
     */
    @Before
    @After
    public void forgetTheTerminal() {
        ReflectionHelpers.setStaticField(K21Device.class, "instance", null);
    }

    @Test
    public void readsTheSimCard() {
        // 2FE2 holds the ICCID and 7F20/6F07 the IMSI file; 3F00 and 7F20 are empty directory
        // entries.
        IsoCard sim = new IsoCard("3B00").put("3F00", "").put("2FE2", "98680021436587092143")
                .put("7F20", "").put("6F07", "084906002143658709");
        k21.insertCard(sim.getAtr(), sim::process);
        // Only "k21_service" is redirected to the manager; every other service name still reaches
        // the Robolectric application.
        Context terminal = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return "k21_service".equals(name) ? k21 : super.getSystemService(name);
            }
        };
        SRnfcCardReader reader = new SRnfcCardReader(new Inbox().handler, terminal, "k");
        assertEquals("460001234567890", reader.readSimCardIMSI());
        // The ICCID is expected exactly as stored in 2FE2.
        assertEquals("98680021436587092143", reader.readMobileCardICCID());
        reader.stopCheckCard();
    }
}
