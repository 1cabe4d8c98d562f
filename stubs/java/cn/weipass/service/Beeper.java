package cn.weipass.service;

import android.os.IBinder;

import com.renletro.beep.BeepServiceStub;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WangPOS buzzer: keeps each beep it sounded (on/off times); -1 for a beep it cannot sound. */
public class Beeper extends BeepServiceStub {
    public final List<String> sounded = new ArrayList<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int beep() {
        return beep(100, 0);
    }

    @Override
    public int beep(int onMs, int offMs) {
        if (onMs <= 0 || offMs < 0)
            return -1;
        sounded.add(onMs + " ms on, " + offMs + " ms off");
        return 0;
    }
}
