package com.symevan;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the reader handlers: command retries and timeout, debug flag, listeners, and the audio channel
 * values reported with the telemetry. The audio-jack transport (an FSK modem on the headset jack) is not part
 * of this code, so the base handler has no channel: it is never connected, its audio channel is neither
 * readable nor writable and was never tuned (all values 0), and a command gets no answer. {@code BleHandler}
 * and {@code UsbHandler} bring their transports and override all of this.
 */
public class SwipeHandler {

    protected final Context context;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private int retryCount = 1;
    private int timeout = 3000;
    private boolean debug;

    public SwipeHandler(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isPowerOn() {
        return isConnected();
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public int getPowerFrequency() {
        return 0;
    }

    public int getPowerChannel() {
        return 0;
    }

    public short getDefaultCommandSignal() {
        return 0;
    }

    public short getOtherCommandSignal() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    /** Sends a command; the base handler has no transport, so it is dropped. */
    public void writeCipherCode(String cipherCode) {
        if (debug)
            Log.d("SwipeHandler", "no reader transport, command dropped: " + cipherCode);
    }

    /** Sends a command and waits for the answer; null when no reader answers. */
    public String getDataWithCipherCode(String cipherCode) {
        writeCipherCode(cipherCode);
        return null;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    /** An answer or event from the reader, handed to the listeners. */
    public void onParseData(String data) {
        for (SwipeListener listener : new ArrayList<>(listeners))
            listener.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
    }

    public void unregisterReceiver() {
        // the base handler registers no receiver
    }

    public void onDestroy() {
        listeners.clear();
    }
}
