/*
 * Binds a SmartPosService through the application's bindService and wraps the returned binder with
 * Stub.asInterface, so every call below goes through the ServiceProvider proxy rather than
 * straight to pos. Each test calls a module reached from provider and then checks two things: the
 * reply that came back through the proxy, and the state that pos recorded on its payment, printer,
 * psam, icCard or idCardReader fields. Since pos is an instance field, each test starts with no
 * cards inserted and nothing printed.
 */
package com.renletro.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import com.renletro.printer.PrintParams;
import com.start.smartpos.SmartPosService;

import device.IsoCard;
import device.SystemServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app binds the Start smart-POS service and uses its modules through the AIDL proxies. */
@RunWith(RobolectricTestRunner.class)
public class StartSmartPosServiceTest {
    /**
     * The service object itself; the tests reach into its module fields to arm cards and payments
     * and to read what was printed.
     */
    private final SmartPosService pos = new SmartPosService();
    private ServiceProvider provider;

    @Before
    public void bind() {
        // Registering pos under ACTION and PACKAGE is what lets the intent built below resolve to
        // it; without it bindService finds nothing and provider stays null.
        SystemServices.bind(SmartPosService.ACTION, SmartPosService.PACKAGE, pos);
        RuntimeEnvironment.getApplication().bindService(
                new Intent(SmartPosService.ACTION).setPackage(SmartPosService.PACKAGE), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // asInterface turns the raw binder into the proxy, so arguments and
                        // results are marshalled the same way a separate app would see them.
                        provider = Stub.asInterface(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // The connection callback is delivered asynchronously; idling here lets onServiceConnected
        // run and set provider before any test uses it.
        SystemServices.idle();
    }

    @Test
    public void paysPrintsAndTalksToCards() throws Exception {
        // The payment module is armed before pay is called; the reply is JSON whose code "00" and
        // amount 1500 are checked against the request.
        pos.payment.approveNextPayment();
        JSONObject paid = new JSONObject(provider.getPrintService().pay("{\"orderNo\":\"A1\",\"amount\":1500}"));
        assertEquals("00", paid.getString("code"));
        assertEquals(1500, paid.getLong("amount"));

        // Right alignment pads the text to the line width: 21 spaces plus the 11 characters of
        // "Total 15.00" make a 32-character line.
        assertEquals(0, provider.getCardReader().printText(new PrintParams(PrintParams.ALIGN_RIGHT, 1), "Total 15.00"));
        assertEquals(" ".repeat(21) + "Total 15.00", pos.printer.lines.get(0));

        // Slot 0 gets a card whose file 0015 holds CAFE, so the SELECT of that file followed by
        // READ BINARY returns the data with status 9000 appended.
        pos.psam.insert(0, new IsoCard("3B00").put("0015", "CAFE"));
        assertTrue(provider.getPosService().powerOn(0));
        // The SELECT reply is ignored; it only sets the current file for the read on the next
        // line.
        provider.getPosService().transmit(0, IsoCard.hex("00A40000020015"));
        assertEquals("CAFE9000", IsoCard.hex(provider.getPosService().transmit(0, IsoCard.hex("00B0000000"))));

        // This card has no files, so selecting 2FE2 returns only the status 6A82.
        pos.icCard.insert(new IsoCard("3B01"));
        assertTrue(provider.getCoreCallback().powerOn());
        assertEquals("6A82", IsoCard.hex(provider.getCoreCallback().transmit(IsoCard.hex("00A40000022FE2"))));
    }

    /** The optional parts of the parcels: no card gives no Bundle, a print without params, an image, a missing module. */
    @Test
    public void optionalValuesCrossTheBinder() throws Exception {
        // Before a card is placed the reply is null, which the proxy must carry as an absent
        // Bundle rather than an empty one.
        assertNull(provider.getMemoryService().readBasicInfo());
        Bundle card = new Bundle();
        card.putString("name", "测试");
        // The photo is passed as null, so only the text Bundle crosses and readPhoto below stays
        // null.
        pos.idCardReader.place(card, null);
        assertEquals("测试", provider.getMemoryService().readBasicInfo().getString("name"));
        assertNull(provider.getMemoryService().readPhoto());

        // Null params print the text as is, with no padding.
        assertEquals(0, provider.getCardReader().printText(null, "left"));
        assertEquals("left", pos.printer.lines.get(0));
        assertEquals(0, provider.getCardReader().printImage(null, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(8, pos.printer.images.get(0).getWidth());
        // A null bitmap is refused with -2, and nothing is added to the printer's images.
        assertEquals(-2, provider.getCardReader().printImage(null, null));

        // pos offers no security module, so the getter returns a null binder and the proxy gives
        // null.
        assertNull(provider.getSecurityService());
        // No IC card is inserted in this test, so transmit returns null instead of a status word.
        assertNull(provider.getCoreCallback().transmit(new byte[]{0, (byte) 0xA4, 0, 0}));
        assertNull(provider.getPosService().getAtr(1));
    }
}
