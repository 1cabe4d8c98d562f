package com.pos.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the POS terminal SDK's BER-TLV reader: walks the objects of a buffer one by one.
 * The static helpers at the end are the stand-in's own, shared by its EMV kernel and test card.
 */
public class PosTlv {
    private final byte[] buf;
    private int tag = -1, valOff, valLen, next;

    public PosTlv(byte[] data) {
        buf = data == null ? new byte[0] : data;
        parse(0);
    }

    private void parse(int at) {
        tag = -1;
        while (at < buf.length && (buf[at] == 0 || buf[at] == (byte) 0xFF)) at++; // padding between objects
        if (at >= buf.length) return;
        int t = buf[at++] & 0xFF;
        if ((t & 0x1F) == 0x1F) {
            do {
                if (at >= buf.length) return;
                t = (t << 8) | (buf[at] & 0xFF);
            } while ((buf[at++] & 0x80) != 0);
        }
        if (at >= buf.length) return;
        int l = buf[at++] & 0xFF;
        if (l > 0x80) {
            int n = l & 0x7F;
            l = 0;
            for (int i = 0; i < n; i++) {
                if (at >= buf.length) return;
                l = (l << 8) | (buf[at++] & 0xFF);
            }
        }
        if (at + l > buf.length) return;
        tag = t;
        valOff = at;
        valLen = l;
        next = at + l;
    }

    public boolean isValidObject() {
        return tag != -1;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        byte[] v = new byte[valLen];
        System.arraycopy(buf, valOff, v, 0, valLen);
        return v;
    }

    public void nextObject() {
        if (tag != -1) parse(next);
    }

    /** First object with this tag, searched through constructed objects; null when absent. */
    public static byte[] find(byte[] data, int tag) {
        for (PosTlv t = new PosTlv(data); t.isValidObject(); t.nextObject()) {
            if (t.getTag() == tag) return t.getData();
            if (constructed(t.getTag())) {
                byte[] v = find(t.getData(), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Every primitive object below data, depth first, as {tag, value} pairs. */
    public static List<Object[]> flatten(byte[] data, List<Object[]> out) {
        for (PosTlv t = new PosTlv(data); t.isValidObject(); t.nextObject()) {
            if (constructed(t.getTag())) flatten(t.getData(), out);
            else out.add(new Object[]{t.getTag(), t.getData()});
        }
        return out;
    }

    static boolean constructed(int tag) {
        int first = tag;
        while (first > 0xFF) first >>= 8;
        return (first & 0x20) != 0;
    }

    public static byte[] encode(int tag, byte[]... values) {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        for (byte[] x : values) v.write(x, 0, x.length);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int s = 24; s >= 0; s -= 8) if ((tag >> s) != 0 || s == 0) o.write(tag >> s);
        int n = v.size();
        if (n > 0xFF) o.write(new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n}, 0, 3);
        else if (n > 0x7F) o.write(new byte[]{(byte) 0x81, (byte) n}, 0, 2);
        else o.write(n);
        o.write(v.toByteArray(), 0, n);
        return o.toByteArray();
    }

    /** A data object list (tag, length pairs) as {tag, length} entries. */
    public static List<int[]> dol(byte[] dol) {
        List<int[]> out = new ArrayList<>();
        int i = 0;
        while (dol != null && i < dol.length) {
            int t = dol[i++] & 0xFF;
            if ((t & 0x1F) == 0x1F) {
                do t = (t << 8) | (dol[i] & 0xFF); while ((dol[i++] & 0x80) != 0 && i < dol.length);
            }
            if (i >= dol.length) break;
            out.add(new int[]{t, dol[i++] & 0xFF});
        }
        return out;
    }

    public static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
