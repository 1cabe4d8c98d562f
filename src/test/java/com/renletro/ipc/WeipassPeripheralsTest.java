/*
 * Builds a WeiposService over the app cache directory and, for each peripheral, gets a binder by
 * its service name and wraps it with the client proxy's asInterface. Each check compares a reply
 * from the proxy with the state recorded on wui's beeper, magnetic and psam fields, or with data
 * the service calls back through a registered BizCallbackStub.
 */
package com.renletro.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renletro.beep.BeepServiceStub;
import com.renletro.beep.IBeepService;
import com.renletro.led.LedLightBinder;
import com.renletro.led.LedLightService;
import com.renletro.magnetic.MagneticBinder;
import com.renletro.magnetic.MagneticService;
import com.renletro.sam.PsamBinder;
import com.renletro.sam.PsamResponse;
import com.renletro.sam.PsamService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.weipass.service.WeiposService;
import device.IsoCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WangPOS peripheral stubs answer their clients' proxies. */
@RunWith(RobolectricTestRunner.class)
public class WeipassPeripheralsTest {
    private final WeiposService wui = new WeiposService(RuntimeEnvironment.getApplication().getCacheDir());

    @Test
    public void peripheralsAnswerTheirClients() throws Exception {
        IBeepService beep = BeepServiceStub.asInterface(wui.getService("service_beep"));
        assertEquals(0, beep.beep(150, 50));
        // A negative duration is refused with -1 and not recorded, so sounded holds only the first
        // beep.
        assertEquals(-1, beep.beep(-5, 0));
        assertEquals(List.of("150 ms on, 50 ms off"), wui.beeper.sounded);

        LedLightService leds = LedLightBinder.asInterface(wui.getService("service_led"));
        // Only LED 2 is switched on; LED 1 keeps reporting off.
        leds.setLed(2, true);
        assertTrue(leds.isLedOn(2, 0, 0));
        assertFalse(leds.isLedOn(1, 0, 0));

        MagneticService magnetic = MagneticBinder.asInterface(wui.getService("service_magnetic"));
        wui.magnetic.swipe(null, ";4111111111111111=3012?", null);
        // The swipe is already recorded, but track data comes back only after init; before init
        // readBlock returns null.
        assertNull(magnetic.readBlock((byte) 2));
        magnetic.init("swipe");
        assertEquals(";4111111111111111=3012?", new String(magnetic.readBlock((byte) 2), StandardCharsets.US_ASCII));

        PsamService psam = PsamBinder.asInterface(wui.getService("service_psam"));
        // With no card in a selected slot, transmit returns null rather than a response.
        assertNull(psam.transmit(IsoCard.hex("0084000008")));
        wui.psam.insert(1, new IsoCard("3B04").put("0015", "77"));
        // The slot is set and file 0015 selected before the read, so READ BINARY returns 77 as
        // data and 0x9000 separately in sw.
        psam.setSlot((byte) 1);
        psam.selectFile("0015");
        PsamResponse read = psam.transmit(IsoCard.hex("00B0000000"));
        assertEquals("77", IsoCard.hex(read.data));
        assertEquals(0x9000, read.sw);
    }

    /** The data channel's register and existence query reach the service and answer back. */
    @Test
    public void dataChannelRegistersAndDelivers() throws Exception {
        BizManager channel = BizManagerStub.asInterface(wui.getService("service_biz"));
        List<String> received = new ArrayList<>();
        // The callback is registered under "com.example.a", so only that id is reported as
        // existing.
        channel.register("com.example.a", new BizCallbackStub() {
            @Override
            public void onData(byte[] data) {
                received.add(new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }
        });
        assertTrue(channel.isBizExistedBySid("com.example.a"));
        assertFalse(channel.isBizExistedBySid("com.example.b"));
        // invoke delivers the bytes to onData of the matching callback; onMessage is not called,
        // so received holds just "hi".
        channel.invoke("com.example.a", "hi".getBytes(StandardCharsets.UTF_8), null);
        assertEquals(List.of("hi"), received);
    }
}
