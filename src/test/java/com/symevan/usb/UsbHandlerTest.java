/*
 * Robolectric tests of UsbHandler against a USB reader stub plugged in and out of the application
 * context. Connect and card events reach this test through the SwipeListener callbacks, which
 * queue them as strings read one at a time by next. The tests cover connecting and talking to the
 * reader, card insertion and removal, and the codes returned when no device is present or
 * permission is missing. Each test ends with onDestroy on its handler.
 */
package com.symevan.usb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.utils.StringUtils;

import device.symevan.TestCard;
import device.symevan.UsbReaderDevice;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbHandlerTest implements SwipeListener {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * One stub per test instance; plugIn and unplug act on the given context.
     */
    private final UsbReaderDevice usb = new UsbReaderDevice();

    /**
     * Runs posted main-looper callbacks, then waits up to 5 s. It returns "(none)" on timeout
     * instead of null.
     */
    private String next() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        String event = events.poll(5, TimeUnit.SECONDS);
        return event == null ? "(none)" : event;
    }

    @Test
    public void connectsAndTalksToTheReader() throws Exception {
        UsbHandler handler = new UsbHandler(context);
        handler.addSwipeListener(this);
        // true grants permission; plugging in with false makes connect fail with USB_STATUS_ERR
        // below.
        usb.plugIn(context, true);
        assertEquals(USBConstants.USB_STATUS_OK, handler.connect());
        assertEquals("connected", next());
        assertEquals("started", next());
        // Connecting again while connected returns USB_HAS_CONNECTED, with no new events.
        assertEquals(USBConstants.USB_HAS_CONNECTED, handler.connect());
        assertEquals("SYM-R1 FW 2.3", StringUtils.covertHexToASCII(new Settings(handler).getVersion()));
        usb.unplug(context);
        assertEquals("disconnected", next());
        handler.onDestroy();
    }

    @Test
    public void reportsCardInsertionAndRemovalAfterAnAnswer() throws Exception {
        UsbHandler handler = new UsbHandler(context);
        handler.addSwipeListener(this);
        usb.plugIn(context, true);
        handler.connect();
        // Drains the "connected" and "started" events so the next event read is the card event.
        next();
        next();
        // A version request is answered before the card is inserted.
        assertNotNull(new Settings(handler).getVersion());
        usb.reader.insert(new TestCard("1234", true));
        assertEquals("IC " + SwipeEvent.TYPE_IC_INSERTED, next());
        usb.reader.remove();
        assertEquals("IC " + SwipeEvent.TYPE_IC_REMOVED, next());
        handler.onDestroy();
    }

    @Test
    public void connectFailsWithoutDeviceOrPermission() {
        UsbHandler handler = new UsbHandler(context);
        assertEquals(USBConstants.USB_NO_USB_DEVICE, handler.connect());
        usb.plugIn(context, false);
        assertEquals(USBConstants.USB_STATUS_ERR, handler.connect());
        // After the refused connect the handler's interface state is 0.
        assertEquals(0, UsbHandler.getInterfaceState(handler));
        handler.onDestroy();
    }

    @Override public void onConnected(SwipeEvent e) { events.add("connected"); }
    @Override public void onDisconnected(SwipeEvent e) { events.add("disconnected"); }
    @Override public void onStarted(SwipeEvent e) { events.add("started"); }
    @Override public void onStopped(SwipeEvent e) { events.add("stopped"); }
    @Override public void onParseData(SwipeEvent e) { }
    /**
     * IC events carry their type, so insertion and removal are told apart in the queue.
     */
    @Override public void onICDetected(SwipeEvent e) { events.add("IC " + e.getType()); }
}
