package com.pos.sdk.emvcore;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the terminal's EMV level-2 kernel (PBOC on the contact slot, qPBOC in the contactless field).
 * It works on the card in {@link PosCardManager}: application selection from the PSE / PPSE directory or the
 * list of AIDs, GPO, READ RECORD, processing restrictions, the CVM list, floor-limit risk management, terminal
 * action analysis and GENERATE AC, issuer scripts, GET DATA for the electronic-cash balance and the card log.
 * It holds no RSA code: offline data authentication is recorded in the TVR as not performed and fDDA fails.
 * Tags are read as their low 16 bits, so 0x9F26 and the sign-extended (short) 0x9F26 name the same object.
 */
public class PosEmvCoreManager {
    public static final int SUPPORT_ICC = 0x01, SUPPORT_PICC = 0x02, SUPPORT_QPBOC = 0x04;
    private static PosEmvCoreManager instance;
    private final List<PosEmvAppList> aids = new ArrayList<>();
    private final List<PosEmvCapk> capks = new ArrayList<>();
    private final Map<Integer, byte[]> tlv = new HashMap<>();
    private final List<byte[]> candidates = new ArrayList<>(); // directory entries: 4F, 50, 87 ...
    private final List<byte[]> cvms = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private PosTermInfo termInfo = new PosTermInfo();
    private PosEmvParam para = new PosEmvParam();
    private byte[] ttq = {0x26, 0x00, 0x00, (byte) 0x80};
    private PosEmvAppList app; // the terminal's parameters for the selected application
    private ByteArrayOutputStream scripts;
    private int channel = 1, termFunc, cvmIndex, cvmResult, lastSw;

    public static synchronized PosEmvCoreManager getDefault() {
        if (instance == null) instance = new PosEmvCoreManager();
        return instance;
    }

    public int EmvEnvInit() {
        tlv.clear();
        candidates.clear();
        return 0;
    }

    public void EmvSetTransChannel(int c) {
        channel = c;
    }

    public void EmvSetTermFunc(int f) {
        termFunc = f;
    }

    public PosTermInfo EmvGetTermInfo() {
        return termInfo;
    }

    public void EmvSetTermInfo(PosTermInfo t) {
        termInfo = t;
    }

    public PosEmvParam EmvGetTermPara() {
        return para;
    }

    public void EmvSetTermPara(PosEmvParam p) {
        para = p;
    }

    public byte[] QPbocGetTerminalTransAttr() {
        return ttq.clone();
    }

    public void QPbocSetTerminalTransAttr(byte[] t) {
        ttq = t.clone();
        tlv.put(0x9F66, ttq.clone());
    }

    public int EmvAddTermSptApp(PosEmvAppList a) {
        aids.removeIf(x -> Arrays.equals(Arrays.copyOf(x.AID, x.AidLen), Arrays.copyOf(a.AID, a.AidLen)));
        aids.add(a);
        return 0;
    }

    /** Keeps the key only when its check value is the SHA-1 of RID, index, modulus and exponent. */
    public int EmvAddCapk(PosEmvCapk k) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(k.RID);
            sha.update(k.KeyID);
            sha.update(k.Modul, 0, k.ModulLen);
            sha.update(k.Exponent, 0, k.ExponentLen);
            if (!Arrays.equals(sha.digest(), k.CheckSum)) return -1;
        } catch (Exception e) {
            return -1;
        }
        capks.removeIf(x -> Arrays.equals(x.RID, k.RID) && x.KeyID == k.KeyID);
        capks.add(k);
        return 0;
    }

    public int EmvInputAmt(String amount, String other) {
        try {
            tlv.put(0x9F02, n12(amount));
            tlv.put(0x9F03, n12(other));
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Starts a transaction: the amount and the terminal's data objects, a fresh TVR, TSI and unpredictable number. */
    public int EmvPreProc(String amount) {
        tlv.clear();
        candidates.clear();
        scripts = null;
        app = null;
        if (EmvInputAmt(amount, null) != 0) return -1;
        Date now = new Date();
        tlv.put(0x9A, hex(new SimpleDateFormat("yyMMdd").format(now)));
        tlv.put(0x9F21, hex(new SimpleDateFormat("HHmmss").format(now)));
        tlv.put(0x9C, new byte[]{termInfo.bTransType == 2 ? 0 : termInfo.bTransType});
        byte[] un = new byte[4];
        random.nextBytes(un);
        tlv.put(0x9F37, un);
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, new byte[2]);
        tlv.put(0x5F2A, hex("0156"));
        tlv.put(0x9F1A, hex("0156"));
        tlv.put(0x9F33, para.Capability.clone());
        tlv.put(0x9F40, para.ExCapability.clone());
        tlv.put(0x9F35, new byte[]{0x22});
        tlv.put(0x9F1E, "00000001".getBytes());
        tlv.put(0x9F4E, Arrays.copyOf(para.MerchName, 20));
        tlv.put(0x9F66, ttq.clone());
        return 0;
    }

    public int EmvCreateAppList(int forLog) {
        candidates.clear();
        byte[] fci = select((channel == 4 ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01").getBytes());
        if (lastSw == -1) return -1;
        if (fci != null && channel == 4) {
            collect(PosTlv.find(fci, 0xBF0C));
        } else if (fci != null && termInfo.bSurportPSESel != 0) {
            byte[] sfi = PosTlv.find(fci, 0x88);
            for (int r = 1; sfi != null; r++) {
                byte[] rec = cmd(apdu(0x00, 0xB2, r, sfi[0] << 3 | 4, null));
                if (rec == null) break;
                collect(PosTlv.find(rec, 0x70));
            }
        }
        if (candidates.isEmpty()) { // the list of AIDs: select each one the terminal knows
            for (PosEmvAppList a : aids) {
                byte[] f = select(Arrays.copyOf(a.AID, a.AidLen));
                byte[] name = f == null ? null : PosTlv.find(f, 0x84);
                if (name != null && supported(name) != null) {
                    byte[] label = PosTlv.find(f, 0x50), prio = PosTlv.find(f, 0x87);
                    candidates.add(PosTlv.encode(0x61, PosTlv.encode(0x4F, name), PosTlv.encode(0x50, label == null ? new byte[0] : label),
                            PosTlv.encode(0x87, prio == null ? new byte[]{15} : prio)));
                }
            }
            for (int i = 0; i < candidates.size(); i++) candidates.set(i, new PosTlv(candidates.get(i)).getData());
        }
        candidates.sort((x, y) -> priority(x) - priority(y));
        return candidates.isEmpty() ? -6 : 0;
    }

    private void collect(byte[] dir) {
        for (PosTlv t = new PosTlv(dir); t.isValidObject(); t.nextObject())
            if (t.getTag() == 0x61 && supported(PosTlv.find(t.getData(), 0x4F)) != null) candidates.add(t.getData());
    }

    private static int priority(byte[] entry) {
        byte[] p = PosTlv.find(entry, 0x87);
        return p == null || (p[0] & 0x0F) == 0 ? 15 : p[0] & 0x0F;
    }

    private PosEmvAppList supported(byte[] aid) {
        for (PosEmvAppList a : aids) {
            byte[] t = Arrays.copyOf(a.AID, a.AidLen);
            if (aid != null && (Arrays.equals(aid, t) || a.SelFlag == 0 && aid.length > t.length && Arrays.equals(Arrays.copyOf(aid, t.length), t)))
                return a;
        }
        return null;
    }

    public int EmvGetAppListNum() {
        return candidates.size();
    }

    public PosEmvAppList[] EmvGetReadyAppList() {
        PosEmvAppList[] list = new PosEmvAppList[candidates.size()];
        for (int i = 0; i < list.length; i++) {
            byte[] aid = PosTlv.find(candidates.get(i), 0x4F);
            list[i] = new PosEmvAppList();
            System.arraycopy(aid, 0, list[i].AID, 0, aid.length);
            list[i].AidLen = (byte) aid.length;
        }
        return list;
    }

    public String EmvGetAppName(int i) {
        if (i < 0 || i >= candidates.size()) return null;
        byte[] name = PosTlv.find(candidates.get(i), 0x9F12);
        if (name == null) name = PosTlv.find(candidates.get(i), 0x50);
        return name == null ? null : new String(name);
    }

    /** SELECT of a candidate; in the contactless field the GPO follows, as qPBOC wants. */
    public int EmvSelectApp(int i, int mode) {
        int r = selectCandidate(i);
        return r != 0 || channel != 4 ? r : EmvGetProcOpt();
    }

    public int PiccSelectAppNoGPO(int i) {
        return selectCandidate(i);
    }

    public int EmvSelectAppForLog(int i, int mode, int unused) {
        return selectCandidate(i);
    }

    private int selectCandidate(int i) {
        if (i < 0 || i >= candidates.size()) return -4;
        byte[] fci = select(PosTlv.find(candidates.get(i), 0x4F));
        if (fci == null) return lastSw == -1 ? -1 : -4;
        store(fci);
        byte[] name = PosTlv.find(fci, 0x84);
        tlv.put(0x4F, name);
        app = supported(name);
        if (app != null) tlv.put(0x9F09, app.Version.clone());
        return 0;
    }

    public int EmvGetProcOpt() {
        byte[] r = cmd(apdu(0x80, 0xA8, 0, 0, PosTlv.encode(0x83, dolData(tlv.get(0x9F38)))));
        if (r == null) return -2;
        PosTlv t = new PosTlv(r);
        if (t.getTag() == 0x80) {
            byte[] v = t.getData();
            tlv.put(0x82, Arrays.copyOf(v, 2));
            tlv.put(0x94, Arrays.copyOfRange(v, 2, v.length));
        } else {
            store(r);
        }
        return 0;
    }

    public int EmvReadRecordData() {
        byte[] afl = tlv.get(0x94);
        if (afl == null) return -2;
        for (int i = 0; i + 3 < afl.length; i += 4) {
            for (int rec = afl[i + 1] & 0xFF; rec <= (afl[i + 2] & 0xFF); rec++) {
                byte[] r = cmd(apdu(0x00, 0xB2, rec, (afl[i] & 0xF8) | 4, null));
                if (r == null || r.length == 0 || r[0] != 0x70) return -2;
                store(r);
            }
        }
        return 0;
    }

    public int QPbocReadRecordData() {
        return EmvReadRecordData();
    }

    public int QPbocReadPanByReadRecord() {
        return EmvReadRecordData();
    }

    /** Offline data authentication needs the card's RSA certificates, which this stand-in cannot check. */
    public int EmvCardAuth() {
        setBit(0x95, 0, 0x80);
        return 0;
    }

    /**
     * Only the version, expiry and effective-date checks are made here. An EMV kernel's processing
     * restrictions also check the application usage control (9F07) against the transaction and
     * country, and this stub never does that.
     */
    public int EmvProcRestric() {
        byte[] cardVersion = tlv.get(0x9F08), termVersion = tlv.get(0x9F09), exp = tlv.get(0x5F24), eff = tlv.get(0x5F25);
        String today = hex(tlv.get(0x9A));
        if (cardVersion != null && termVersion != null && !Arrays.equals(cardVersion, termVersion)) setBit(0x95, 1, 0x80);
        if (exp != null && hex(exp).compareTo(today) < 0) setBit(0x95, 1, 0x40);
        if (eff != null && hex(eff).compareTo(today) > 0) setBit(0x95, 1, 0x20);
        return 0;
    }

    /** Writes the method codes of the CVM rules whose condition holds, in the card's order; returns their count. */
    public int EmvGetCvmList(byte[] out) {
        cvms.clear();
        cvmIndex = cvmResult = 0;
        byte[] list = tlv.get(0x8E), aip = tlv.get(0x82);
        if (list == null || list.length < 10 || aip == null || (aip[0] & 0x10) == 0) {
            cvms.add(new byte[]{0x1F, 0x00});
        } else {
            long x = num(list, 0), y = num(list, 4), amount = bcd(tlv.get(0x9F02));
            boolean cash = tlv.get(0x9C)[0] == 0x01;
            // Condition codes 06 to 09 compare the amount with X or Y, and 01 and 04 hold only for
            // a cash transaction. Every other code counts as holding. That includes 03 (terminal
            // supports the CVM), which an EMV kernel checks against the terminal capabilities.
            for (int i = 8; i + 1 < list.length; i += 2) {
                int cond = list[i + 1] & 0xFF;
                boolean holds = cond == 0x06 ? amount < x : cond == 0x07 ? amount > x : cond == 0x08 ? amount < y
                        : cond == 0x09 ? amount > y : cond == 0x01 || cond == 0x04 ? cash : true;
                if (holds) cvms.add(new byte[]{list[i], list[i + 1]});
            }
        }
        for (int i = 0; i < cvms.size() && i < out.length; i++) out[i] = (byte) (cvms.get(i)[0] & 0x3F);
        return cvms.size();
    }

    public int EmvSetPlainVerifyResult(int r) {
        cvmResult = r;
        return 0;
    }

    public int EmvSetOnlinePinResult(int r) {
        cvmResult = r;
        return 0;
    }

    public int EmvSetCertVerifyResult(int r) {
        cvmResult = r;
        return 0;
    }

    /** Closes the current CVM rule: -99 asks for the next rule, when this one failed and lets the next apply. */
    public int EmvDoHolderVerify() {
        byte[] rule = cvmIndex < cvms.size() ? cvms.get(cvmIndex) : new byte[]{0x00, 0x00};
        int code = rule[0] & 0x3F;
        boolean failed = cvmResult != 0 || code == 0x00;
        if (failed && (rule[0] & 0x40) != 0 && cvmIndex + 1 < cvms.size()) {
            cvmIndex++;
            cvmResult = 0;
            return -99;
        }
        tlv.put(0x9F34, new byte[]{rule[0], rule[1], (byte) (failed ? 0x01 : code == 0x1F || code == 0x01 ? 0x02 : 0x00)});
        if (failed) setBit(0x95, 2, 0x80);
        setBit(0x9B, 0, 0x40);
        return 0;
    }

    public int EmvCheckPinCnt() {
        byte[] n = getData(0x9F17);
        return n == null ? -1 : n[0] & 0xFF;
    }

    /**
     * Only the floor-limit check is made here. An EMV kernel's terminal risk management also does
     * random transaction selection and velocity checking, so this stub never sets their TVR bits.
     */
    public int EmvRiskManagement() {
        if (app != null && bcd(tlv.get(0x9F02)) >= app.FloorLimit) setBit(0x95, 3, 0x80);
        setBit(0x9B, 0, 0x08);
        return 0;
    }

    /** Terminal action analysis, then the first GENERATE AC: 0 approved offline, -31 go online, -11 declined. */
    public int EmvTransProc() {
        byte[] tvr = tlv.get(0x95);
        int type = 0x40;
        if (app != null && hits(tvr, app.TACDenial, tlv.get(0x9F0E))) type = 0x00;
        else if (termInfo.bForcedOnline != 0 || app != null && hits(tvr, app.TACOnline, tlv.get(0x9F0F))) type = 0x80;
        if (!generateAc(type, tlv.get(0x8C))) return -2;
        setBit(0x9B, 0, 0x20);
        int cid = cid();
        return cid == 0x40 ? 0 : cid == 0x80 ? -31 : -11;
    }

    /** The issuer's answer: scripts 71, the second GENERATE AC (TC when approved, AAC otherwise), scripts 72. */
    public int EmvOnlineTrans(int onlineResult, byte[] rspCode, byte[] authCode, int authCodeLen, byte[] arpc, int arpcLen, byte[] script, int scriptLen) {
        boolean approved = onlineResult == 0 && rspCode != null && "00".equals(new String(rspCode));
        if (rspCode != null) tlv.put(0x8A, Arrays.copyOf(rspCode, 2));
        if (arpc != null && arpcLen > 0) {
            tlv.put(0x91, Arrays.copyOf(arpc, arpcLen));
            setBit(0x9B, 0, 0x10);
        }
        byte[] s = script == null ? null : Arrays.copyOf(script, scriptLen);
        scripts = null;
        runScripts(s, 0x71);
        boolean answered = generateAc(approved ? 0x40 : 0x00, tlv.get(0x8D));
        runScripts(s, 0x72);
        if (!answered) return -2;
        return cid() == 0x40 ? 0 : -11;
    }

    private void runScripts(byte[] s, int tag) {
        for (PosTlv t = new PosTlv(s); t.isValidObject(); t.nextObject()) {
            if (t.getTag() != tag) continue;
            int result = 0x20, n = 0;
            for (PosTlv c = new PosTlv(t.getData()); c.isValidObject(); c.nextObject()) {
                if (c.getTag() != 0x86) continue;
                n++;
                if (cmd(c.getData()) == null && lastSw >> 8 != 0x62 && lastSw >> 8 != 0x63) {
                    result = 0x10 | Math.min(n, 15);
                    break;
                }
            }
            byte[] id = PosTlv.find(t.getData(), 0x9F18);
            if (scripts == null) scripts = new ByteArrayOutputStream();
            scripts.write(result);
            scripts.write(id == null ? new byte[4] : Arrays.copyOf(id, 4), 0, 4);
            setBit(0x9B, 0, 0x04);
        }
    }

    public byte[] EmvGetScriptResult() {
        return scripts == null ? null : scripts.toByteArray();
    }

    /** The terminal's exception file (card blacklist): this stand-in terminal has none loaded. */
    public int EmvCheckException() {
        return 0;
    }

    /** Record i (1 = newest) of the card's transaction log, as "tag=value" fields in the card's log format. */
    public String EmvReadCardLog(int i) {
        byte[] entry = tlv.get(0x9F4D);
        if (entry == null) entry = getData(0x9F4D);
        if (entry == null || entry.length < 2 || i < 1 || i > (entry[1] & 0xFF)) return null;
        byte[] format = tlv.get(0x9F4F);
        if (format == null && (format = getData(0x9F4F)) != null) tlv.put(0x9F4F, format);
        byte[] rec = cmd(apdu(0x00, 0xB2, i, (entry[0] & 0xFF) << 3 | 4, null));
        if (rec == null || format == null) return null;
        StringBuilder s = new StringBuilder();
        int off = 0;
        for (int[] e : PosTlv.dol(format)) {
            if (off + e[1] > rec.length) break;
            byte[] v = Arrays.copyOfRange(rec, off, off += e[1]);
            s.append(s.length() == 0 ? "" : " ").append(Integer.toHexString(e[0]).toUpperCase()).append('=')
                    .append(e[0] == 0x9F4E ? new String(v).trim() : hex(v));
        }
        return s.toString();
    }

    public int EmvReadEcBalance() {
        byte[] b = getData(0x9F79);
        return b == null ? -1 : (int) bcd(b);
    }

    public int EmvDevRelease() {
        return PosCardManager.getDefault().powerDownICCard(0);
    }

    public byte[] EmvGetTlvData(int tag) {
        byte[] v = tlv.get(tag & 0xFFFF);
        return v == null ? null : v.clone();
    }

    /** After a contactless GPO: -70008 the card answered the qPBOC way (cryptogram at GPO), -70009 it wants full PBOC. */
    public int QPbocTerminalProcess() {
        if (tlv.get(0x9F26) != null) return -70008;
        return tlv.get(0x94) != null ? -70009 : -1;
    }

    /** The card's decision at GPO: 1 offline approved (TC), 2 online (ARQC), 0 declined (AAC). */
    public int QPbocTrans() {
        int cid = cid();
        return cid == 0x40 ? 1 : cid == 0x80 ? 2 : 0;
    }

    /** The CVM the card's transaction qualifiers (9F6C) ask for: online PIN, signature or none. */
    public int QPbocDoCvm() {
        byte[] ctq = tlv.get(0x9F6C);
        int c = ctq == null ? 0 : ctq[0] & 0xFF;
        tlv.put(0x9F34, (c & 0x80) != 0 ? new byte[]{0x02, 0, 0} : (c & 0x40) != 0 ? new byte[]{0x1E, 0, 0} : new byte[]{0x1F, 0, 0x02});
        return 0;
    }

    /** fDDA verifies the card's RSA signature (9F4B); this stand-in has no RSA, so it fails. */
    public int QPbocFdda() {
        return -1;
    }

    public long QPbocGetAvailableOffSpdAmt() {
        byte[] b = tlv.containsKey(0x9F5D) ? tlv.get(0x9F5D) : tlv.get(0x9F79);
        return b == null ? -1 : bcd(b);
    }

    /** After a failed offline approval: -70010 go online when the card's qualifiers allow it, -70001 otherwise. */
    public int QPbocIfOffToOnline() {
        byte[] ctq = tlv.get(0x9F6C);
        return ctq != null && (ctq[0] & 0x08) != 0 && (ttq[0] & 0x08) == 0 ? -70010 : -70001;
    }

    private boolean generateAc(int type, byte[] cdol) {
        byte[] r = cmd(apdu(0x80, 0xAE, type, 0, dolData(cdol)));
        if (r == null) return false;
        PosTlv t = new PosTlv(r);
        if (t.getTag() == 0x80 && t.getData().length >= 11) {
            byte[] v = t.getData();
            tlv.put(0x9F27, Arrays.copyOf(v, 1));
            tlv.put(0x9F36, Arrays.copyOfRange(v, 1, 3));
            tlv.put(0x9F26, Arrays.copyOfRange(v, 3, 11));
            tlv.put(0x9F10, Arrays.copyOfRange(v, 11, v.length));
        } else {
            store(r);
        }
        return true;
    }

    /** Cryptogram information: 9F27, or bits 6-5 of the CVR in the issuer application data. */
    private int cid() {
        byte[] c = tlv.get(0x9F27), iad = tlv.get(0x9F10);
        if (c != null) return c[0] & 0xC0;
        int t = iad != null && iad.length > 4 ? (iad[4] & 0x30) >> 4 : 0;
        return t == 1 ? 0x40 : t == 2 ? 0x80 : 0x00;
    }

    private static boolean hits(byte[] tvr, byte[] tac, byte[] iac) {
        for (int i = 0; i < 5; i++) if ((tvr[i] & ((tac == null ? 0 : tac[i]) | (iac == null ? 0 : iac[i]))) != 0) return true;
        return false;
    }

    private byte[] dolData(byte[] dol) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int[] e : PosTlv.dol(dol)) {
            byte[] v = tlv.get(e[0]);
            o.write(v == null ? new byte[e[1]] : Arrays.copyOf(v, e[1]), 0, e[1]);
        }
        return o.toByteArray();
    }

    private void store(byte[] data) {
        for (Object[] o : PosTlv.flatten(data, new ArrayList<>())) tlv.put((Integer) o[0], (byte[]) o[1]);
    }

    private void setBit(int tag, int index, int bit) {
        byte[] v = tlv.get(tag);
        if (v != null) v[index] |= bit;
    }

    private byte[] select(byte[] name) {
        return cmd(apdu(0x00, 0xA4, 0x04, 0x00, name));
    }

    private byte[] getData(int tag) {
        byte[] r = cmd(apdu(0x80, 0xCA, tag >> 8, tag & 0xFF, null));
        return r == null ? null : PosTlv.find(r, tag);
    }

    /** The response data when the card answers 9000, else null (lastSw is -1 when no card answered at all). */
    private byte[] cmd(byte[] apdu) {
        PosByteArray data = new PosByteArray(), sw = new PosByteArray();
        if (PosCardManager.getDefault().transmitApduToCard(apdu, apdu.length, data, sw) != 0) {
            lastSw = -1;
            return null;
        }
        lastSw = (sw.buffer[0] & 0xFF) << 8 | (sw.buffer[1] & 0xFF);
        return lastSw == 0x9000 ? Arrays.copyOf(data.buffer, data.len) : null;
    }

    private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(cla);
        o.write(ins);
        o.write(p1);
        o.write(p2);
        if (data != null) {
            o.write(data.length);
            o.write(data, 0, data.length);
        }
        o.write(0);
        return o.toByteArray();
    }

    private static byte[] n12(String s) {
        return hex(String.format("%012d", s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim())));
    }

    private static long num(byte[] b, int off) {
        return (b[off] & 0xFFL) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static long bcd(byte[] b) {
        return b == null ? 0 : Long.parseLong(hex(b));
    }

    private static byte[] hex(String s) {
        return PosTlv.hex(s);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
