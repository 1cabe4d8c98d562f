package com.renletro.connect;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.IsoCard;

import static org.junit.Assert.assertEquals;

/** The SIM scripts read the card's IMSI and ICCID from its files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimCardManagerTest {
    private final IsoCard sim = new IsoCard("3B00").put("3F00", "").put("2FE2", "98680021436587092143")
            .put("7F20", "").put("6F07", "084906002143658709");
    private final SimCardManager manager = new SimCardManager(new CardChannel() {
        public byte[] transmitCard(byte[] apdu) {
            return sim.process(apdu);
        }

        public void cardPowerOff() {
            sim.reset();
        }
    });

    @Test
    public void readsImsiAndIccid() {
        assertEquals("460001234567890", manager.readCardImsi());
        assertEquals("98680021436587092143", manager.readMobileCardInfo());
        assertEquals("89860012345678901234", manager.queryUsimNumber());
    }

    /** A card without the ICCID file gives no card number. */
    @Test
    public void noIccidFile() {
        sim.put("2FE2", "");
        assertEquals("", manager.queryUsimNumber());
        assertEquals("", manager.readMobileCardInfo());
    }

    /** The reader lost while the card waits for GET RESPONSE: the write gives its empty failure result. */
    @Test
    public void readerLostAtGetResponse() {
        assertEquals("", lostAfterOneReply().writeMobileCard("00B0000010"));
        assertEquals("", lostAfterOneReply().writeMobileCardSichuan("00B0000010"));
    }

    /** A slot whose card answers "61 10" (more data) once, and then the reader is gone. */
    private static SimCardManager lostAfterOneReply() {
        return new SimCardManager(new CardChannel() {
            private boolean answered;

            public byte[] transmitCard(byte[] apdu) {
                if (answered)
                    throw new IllegalStateException("reader disconnected");
                answered = true;
                return IsoCard.hex("6110");
            }

            public void cardPowerOff() {
            }
        });
    }
}
