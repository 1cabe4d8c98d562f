package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the POS terminal's accessory service (buzzer, LEDs, contactless RF registers).
 * It keeps what it is told: the RF register groups 0x3D (type A) and 0x3E (type B), the beeps and the LEDs.
 */
public class PosAccessoryManager {
    private static PosAccessoryManager instance;
    private final Map<Integer, Map<Integer, Integer>> rf = new TreeMap<>();
    public int beeps, ledsOn, ledsFlashing;

    private PosAccessoryManager() {
        for (int group : new int[]{0x3D, 0x3E}) {
            Map<Integer, Integer> regs = new TreeMap<>();
            regs.put(0x26, 0x3F);
            regs.put(0x27, 0xF4); // the factory setting of the RF driver strength
            rf.put(group, regs);
        }
    }

    public static synchronized PosAccessoryManager getDefault() {
        if (instance == null) instance = new PosAccessoryManager();
        return instance;
    }

    /** Answers every register group as E1 { 3D {reg value ...} 3E {reg value ...} }. */
    public int getRFRegister(byte[] query, PosByteArray out) {
        ByteArrayOutputStream groups = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Map<Integer, Integer>> g : rf.entrySet()) {
            ByteArrayOutputStream pairs = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Integer> r : g.getValue().entrySet()) {
                pairs.write(r.getKey());
                pairs.write(r.getValue());
            }
            byte[] tlv = PosTlv.encode(g.getKey(), pairs.toByteArray());
            groups.write(tlv, 0, tlv.length);
        }
        byte[] all = PosTlv.encode(0xE1, groups.toByteArray());
        out.set(all, 0, all.length);
        return 0;
    }

    public int setRFRegister(int group, byte register, int value) {
        Map<Integer, Integer> regs = rf.get(group);
        if (regs == null) return -1;
        regs.put(register & 0xFF, value & 0xFF);
        return 0;
    }

    public int setBeep(boolean on, int frequency, int millis) {
        if (on) beeps++;
        return 0;
    }

    public int setLed(int mask, boolean on) {
        ledsOn = on ? ledsOn | mask : ledsOn & ~mask;
        ledsFlashing &= ~mask;
        return 0;
    }

    public int setLedFlash(int mask, int onMillis, int offMillis) {
        ledsFlashing |= mask;
        return 0;
    }
}
