package com.pos.sdk.card;

import static com.pos.sdk.utils.PosTlv.encode;
import static com.pos.sdk.utils.PosTlv.hex;

import com.pos.sdk.utils.PosTlv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a UnionPay PBOC 3.0 bank card, contact (CARD_IC) or contactless (CARD_PICC).
 * It answers SELECT, GET PROCESSING OPTIONS, READ RECORD, GET DATA and GENERATE AC from its files:
 * a payment system directory (PSE / PPSE), one ADF per application with its records, the electronic-cash
 * data objects and a transaction log. The ATC counts every GPO; cryptograms are an HMAC of the card key over
 * the terminal's data; an approved transaction is written to the log; a qPBOC card decides offline or online
 * at GPO and lowers its electronic-cash balance when it approves offline.
 */
public class TestCard implements PosCardManager.Card {
    static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F21039F4E14";
    static final String LOG_FORMAT = "9A039F21039F02069F03069F1A025F2A029F4E149C019F3602";
    private final int type;
    private final Map<String, byte[]> files = new LinkedHashMap<>();   // DF name (hex) -> FCI
    private final Map<Integer, byte[]> records = new HashMap<>();      // sfi << 8 | record -> record
    private final Map<Integer, byte[]> data = new HashMap<>();         // GET DATA objects
    private final Map<String, byte[][]> gpo = new HashMap<>();         // AID -> {AIP, AFL, track 2, key}
    private final List<byte[]> log = new ArrayList<>(), directory = new ArrayList<>();
    private byte[][] app;        // the selected application's GPO data
    private Map<Integer, byte[]> terminal = new HashMap<>(); // what the terminal sent in the PDOL and CDOL1
    private int atc = 0x0010, acCount, firstCid;

    public TestCard(int type) {
        this.type = type;
    }

    /** The sample card: a debit and a credit application, 100.00 yuan of electronic cash, one log entry. */
    public static TestCard unionPay(int type) {
        TestCard c = new TestCard(type);
        c.application("A000000333010101", "UnionPay Debit", 1, 2, "6212345678901234", "ZHANG/SAN");
        c.application("A000000333010102", "UnionPay Credit", 2, 3, "6225881234567890", "ZHANG/SAN");
        c.data.put(0x9F79, hex("000000010000"));
        c.data.put(0x9F77, hex("000000100000"));
        c.data.put(0x9F51, hex("0156"));
        c.data.put(0x9F13, hex("000F"));
        c.data.put(0x9F17, hex("03"));
        c.data.put(0x9F4F, hex(LOG_FORMAT));
        c.log.add(cat(hex("251105" + "101530" + "000000001500" + "000000000000" + "0156" + "0156"),
                String.format("%-20s", "Shop 12").getBytes(), hex("00" + "000F")));
        return c;
    }

    /** One application: its directory entry, its ADF and the two records its AFL names (SFI sfi, 1 and 2). */
    public void application(String aid, String label, int priority, int sfi, String pan, String name) {
        directory.add(encode(0x61, encode(0x4F, hex(aid)), encode(0x50, label.getBytes()), encode(0x87, new byte[]{(byte) priority})));
        byte[] entries = cat(directory.toArray(new byte[0][]));
        records.put(1 << 8 | 1, encode(0x70, entries));
        files.put(str("1PAY.SYS.DDF01".getBytes()), encode(0x6F, encode(0x84, "1PAY.SYS.DDF01".getBytes()), encode(0xA5, encode(0x88, new byte[]{1}))));
        files.put(str("2PAY.SYS.DDF01".getBytes()), encode(0x6F, encode(0x84, "2PAY.SYS.DDF01".getBytes()), encode(0xA5, encode(0xBF0C, entries))));
        files.put(aid, encode(0x6F, encode(0x84, hex(aid)), encode(0xA5, encode(0x50, label.getBytes()),
                encode(0x87, new byte[]{(byte) priority}), encode(0x9F38, hex(PDOL)), encode(0x5F2D, "zhen".getBytes()),
                encode(0xBF0C, encode(0x9F4D, new byte[]{0x0B, 0x0A})))));
        String t2 = pan + "D3012220100000000";
        byte[] track2 = hex(t2.length() % 2 == 0 ? t2 : t2 + "F");
        records.put(sfi << 8 | 1, encode(0x70, encode(0x57, track2), encode(0x5F20, name.getBytes())));
        records.put(sfi << 8 | 2, encode(0x70, encode(0x5A, hex(pan)), encode(0x5F24, hex("301231")), encode(0x5F25, hex("200101")),
                encode(0x5F34, hex("01")), encode(0x9F07, hex("FF00")), encode(0x9F08, hex("0030")), encode(0x8C, hex(CDOL1)),
                encode(0x8D, hex("8A02910A95059F3704")), encode(0x8E, hex("00000000000000001E031F00")),
                encode(0x9F0D, hex("D86004A800")), encode(0x9F0E, hex("0010000000")), encode(0x9F0F, hex("D86804F800")),
                encode(0x5F28, hex("0156")), encode(0x9F42, hex("0156"))));
        byte[] key = Arrays.copyOf(sha256(pan.getBytes()), 16);
        gpo.put(aid, new byte[][]{hex("1C00"), new byte[]{(byte) (sfi << 3), 1, 2, 0}, track2, key});
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public byte[] getAtr() {
        return hex("3B6C00000A3B2E4255505051455630");
    }

    @Override
    public byte[] exchange(byte[] apdu) {
        if (apdu.length < 4) return sw(0x6700);
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] body = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch (ins) {
            case 0xA4: return select(body, p2);
            case 0xA8: return processingOptions(body);
            case 0xB2: return readRecord(p1, p2 >> 3);
            case 0xCA: return getData(p1 << 8 | p2);
            case 0xAE: return generateAc(p1 & 0xC0, body);
            default: return sw(0x6D00);
        }
    }

    private byte[] select(byte[] name, int p2) {
        String want = str(name);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            if (f.getKey().startsWith(want) && (p2 & 0x02) == 0) {
                app = gpo.get(f.getKey());
                return ok(f.getValue());
            }
        }
        return sw(0x6A82);
    }

    private byte[] processingOptions(byte[] body) {
        if (app == null || body.length < 2 || body[0] != (byte) 0x83) return sw(0x6985);
        terminal = split(PDOL, Arrays.copyOfRange(body, 2, body.length));
        atc++;
        acCount = 0;
        byte[] ttq = terminal.get(0x9F66);
        if (type != PosCardManager.CARD_PICC || ttq == null || (ttq[0] & 0x20) == 0) {
            return ok(encode(0x80, app[0], app[1]));
        }
        // qPBOC: offline only when no online cryptogram is asked for, the balance covers it and the card can do fDDA
        long amount = bcd(terminal.get(0x9F02)), balance = bcd(data.get(0x9F79));
        int cid = (ttq[1] & 0x80) == 0 && amount <= balance && (app[0][0] & 0x20) != 0 ? 0x40 : 0x80;
        if (cid == 0x40) data.put(0x9F79, hex(String.format("%012d", balance - amount)));
        return ok(encode(0x77, encode(0x82, app[0]), encode(0x94, app[1]), encode(0x9F36, atc()),
                encode(0x9F26, cryptogram(cid, body)), encode(0x9F10, iad(cid >> 2)), encode(0x57, app[2]),
                encode(0x5F34, hex("01")), encode(0x9F6C, hex("0008")), encode(0x9F5D, data.get(0x9F79))));
    }

    private byte[] readRecord(int record, int sfi) {
        if (sfi == 0x0B) return record >= 1 && record <= log.size() ? ok(log.get(record - 1)) : sw(0x6A83);
        byte[] r = records.get(sfi << 8 | record);
        return r == null ? sw(0x6A83) : ok(r);
    }

    private byte[] getData(int tag) {
        byte[] v = tag == 0x9F36 ? atc() : data.get(tag);
        return v == null ? sw(0x6A88) : ok(encode(tag, v));
    }

    /** First GENERATE AC answers what was asked (its own risk rules allow it); the second one closes it. */
    private byte[] generateAc(int asked, byte[] body) {
        if (app == null || acCount >= 2) return sw(0x6985);
        if (acCount++ == 0) terminal.putAll(split(CDOL1, body));
        int cid = asked == 0x80 && acCount == 2 ? 0x00 : asked;
        if (cid == 0x40) writeLog();
        int cvr = acCount == 1 ? (firstCid = cid) >> 2 : cid | firstCid >> 2;
        return ok(encode(0x77, encode(0x9F27, new byte[]{(byte) cid}), encode(0x9F36, atc()),
                encode(0x9F26, cryptogram(cid, body)), encode(0x9F10, iad(cvr))));
    }

    private void writeLog() {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        for (int[] e : PosTlv.dol(hex(LOG_FORMAT))) {
            byte[] v = e[0] == 0x9F36 ? atc() : terminal.get(e[0]);
            r.write(v == null ? new byte[e[1]] : Arrays.copyOf(v, e[1]), 0, e[1]);
        }
        log.add(0, r.toByteArray());
        if (log.size() > 10) log.remove(10);
    }

    private byte[] cryptogram(int cid, byte[] input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(app[3], "HmacSHA256"));
            mac.update(new byte[]{(byte) cid});
            mac.update(atc());
            return Arrays.copyOf(mac.doFinal(input), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issuer application data; byte 4 is the CVR byte carrying the AC types (bits 6-5 first, 8-7 second). */
    private static byte[] iad(int cvr) {
        return new byte[]{0x07, 0x01, 0x01, 0x03, (byte) cvr, 0x00, 0x00, 0x01};
    }

    private byte[] atc() {
        return new byte[]{(byte) (atc >> 8), (byte) atc};
    }

    private static Map<Integer, byte[]> split(String dol, byte[] values) {
        Map<Integer, byte[]> m = new HashMap<>();
        int off = 0;
        for (int[] e : PosTlv.dol(hex(dol))) {
            if (off + e[1] > values.length) break;
            m.put(e[0], Arrays.copyOfRange(values, off, off += e[1]));
        }
        return m;
    }

    static long bcd(byte[] b) {
        return b == null ? 0 : Long.parseLong(str(b));
    }

    static String str(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private static byte[] sha256(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    private static byte[] ok(byte[] b) {
        byte[] r = Arrays.copyOf(b, b.length + 2);
        r[b.length] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
