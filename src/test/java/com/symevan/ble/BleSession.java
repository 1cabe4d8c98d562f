/*
 * A test helper that builds a BleHandler, its Settings and the stub BLE reader on the Robolectric
 * application, and records listener callbacks as strings in a blocking queue. connect sets the
 * telemetry flag if asked, registers the listener, initialises the handler, has the stub
 * advertise, and waits for the "connected" event. Tests then read events one at a time with next.
 */
package com.symevan.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.symevan.Settings;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;

import device.symevan.BleReader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** A BleHandler connected to the stand-in BLE reader, with the listener events in a queue. */
public class BleSession implements BleListener {

    public final Context context = RuntimeEnvironment.getApplication();
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    public final BleReader ble = new BleReader(context);
    public final BleHandler handler = new BleHandler(context);
    /**
     * Settings wraps this same handler, so commands sent through either one reach the same reader.
     */
    public final Settings settings = new Settings(handler);

    /** @param reported whether this install already sent its telemetry (otherwise point it somewhere first) */
    public BleSession connect(boolean reported) throws InterruptedException {
        // Setting hasLoad before init means the handler sends no telemetry report on this
        // connection.
        if (reported)
            context.getSharedPreferences("BleHandler", Context.MODE_PRIVATE).edit().putBoolean("hasLoad", true).commit();
        handler.addBleListener(this);
        assertEquals(BleInitStatus.SUCCESS, handler.init());
        // The stub advertises only after init, so the scan started by init can find it.
        ble.advertise();
        assertEquals("connected", next());
        return this;
    }

    public String next() throws InterruptedException {
        // Runs the callbacks posted to the main looper, so listener events are queued before the
        // poll.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 10 s. On timeout it returns "(none)", so assertions fail with a readable
        // value instead of null.
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "(none)" : event;
    }

    @Override public void onCardDetected(CardDetected status) { events.add(status.name()); }
    @Override public void onFinishedDiscovery() { events.add("finished"); }
    @Override public void onDisconnect() { events.add("disconnected"); }
    @Override public void onConnected() { events.add("connected"); }
    /**
     * Parsed data is not queued; tests read it through the handler's getters.
     */
    @Override public void onParseData(String data) { }
    @Override public void onPinPad(PinPadEvent event) { events.add(event.getType() + ":" + event.getValue()); }
}
