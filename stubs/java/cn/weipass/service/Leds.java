package cn.weipass.service;

import android.os.IBinder;

import com.renletro.led.LedLightBinder;

/** Stand-in for the WangPOS indicator LEDs 1 to 4 (blue, yellow, green, red): keeps which are lit. */
public class Leds extends LedLightBinder {
    private final boolean[] lit = new boolean[4];

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setLed(int led, boolean on) {
        if (led >= 1 && led <= lit.length)
            lit[led - 1] = on;
    }

    @Override
    public boolean isLedOn(int led, int reserved1, int reserved2) {
        return led >= 1 && led <= lit.length && lit[led - 1];
    }
}
