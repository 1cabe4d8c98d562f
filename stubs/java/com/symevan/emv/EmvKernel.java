package com.symevan.emv;

import com.symevan.utils.RandomUtils;
import com.symevan.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the EMV kernel in the vendor's native libJNIEMV.so. The library built from
 * {@code stubs/native/jniemv.c} implements {@link EMVHandler}'s native methods by calling the static methods
 * here with the handler, one kernel per handler. A contact EMV transaction: application selection, GET
 * PROCESSING OPTIONS, READ RECORD, processing restrictions, floor limit, cardholder verification by the card's
 * CVM list (offline plaintext PIN, online PIN, signature, no CVM), terminal action analysis against the
 * terminal's and the card's action codes, first and second GENERATE AC, issuer scripts. Offline data
 * authentication is not performed (flagged in the TVR); CA keys are checked against their checksum and kept.
 * APDUs go out through {@link #getApduCommand} / {@link #setApduResult}, which the handler's APDU exchange
 * thread serves.
 */
public final class EmvKernel {

    private static final Map<Object, EmvKernel> KERNELS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Apdu_Resp NO_ANSWER = new Apdu_Resp("", 0);

    private int status = EMVConstants.STATUS_OK;
    private final Map<Integer, String> tags = new ConcurrentHashMap<>();
    private final List<EMVApp> apps = new ArrayList<>();
    private final List<EMVCapk> capks = new ArrayList<>();
    /**
     * Revocation entries are stored but never read, because no offline data authentication runs.
     * An EMV kernel checks an issuer certificate against such a list during that step.
     */
    private final List<EMVRevoc> revocs = new ArrayList<>();
    private List<String> candidates = new ArrayList<>();
    private EMVApp app;
    private int slot;
    private String cvmRule = "3f00";
    private String scriptResult;

    private final Object exchange = new Object();
    private Apdu_Send pending;
    private Apdu_Send inFlight;
    private Apdu_Resp answer;
    private int session;

    private static EmvKernel of(Object handler) {
        synchronized (KERNELS) {
            return KERNELS.computeIfAbsent(handler, h -> new EmvKernel());
        }
    }

    static int status(Object handler) {
        return of(handler).status;
    }

    // ---- configuration

    static void kernelInit(Object handler, Object param, Object trans) {
        EmvKernel k = of(handler);
        EMV_Param p = (EMV_Param) param;
        EMV_TransData t = (EMV_TransData) trans;
        k.apps.clear();
        k.capks.clear();
        k.revocs.clear();
        k.tags.clear();
        k.put(0x9f33, p.terminalCapabilities);
        k.put(0x9f40, p.additionalCapabilities);
        k.put(0x9f35, p.terminalType);
        k.put(0x9f1a, p.countryCode);
        k.put(0x9c, t.transType);
        k.put(0x5f2a, t.currencyCode);
        k.put(0x9f02, String.format("%012d", t.amount));
        k.put(0x9f03, String.format("%012d", t.otherAmount));
        k.status = EMVConstants.STATUS_OK;
    }

    static void addApp(Object handler, Object app) {
        EmvKernel k = of(handler);
        k.apps.add((EMVApp) app);
        k.status = EMVConstants.STATUS_OK;
    }

    /** A CA key is taken when its checksum (SHA-1 of RID, index, modulus, exponent) matches, or none is given. */
    static void addCapk(Object handler, Object capk) {
        EmvKernel k = of(handler);
        EMVCapk key = (EMVCapk) capk;
        String sum = key.getCheckSum() == null ? "" : key.getCheckSum();
        boolean given = !sum.replace("0", "").isEmpty();
        if (given && !sum.equalsIgnoreCase(getCapkCheckSum(handler, capk))) {
            k.status = EMVConstants.EMV_ERROR;
            return;
        }
        k.capks.add(key);
        k.status = EMVConstants.STATUS_OK;
    }

    static void addRevoc(Object handler, Object revoc) {
        EmvKernel k = of(handler);
        k.revocs.add((EMVRevoc) revoc);
        k.status = EMVConstants.STATUS_OK;
    }

    static String getCapkCheckSum(Object handler, Object capk) {
        EMVCapk key = (EMVCapk) capk;
        try {
            String data = key.getRID() + String.format("%02x", key.getKeyID()) + key.getModul() + key.getExponent();
            return StringUtils.convertBytesToHex(MessageDigest.getInstance("SHA-1").digest(StringUtils.convertHexToBytes(data))).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    static String getTLVDataByTag(Object handler, int tag) {
        return of(handler).tags.get(tag);
    }

    static void setTLVData(Object handler, int tag, String value) {
        of(handler).put(tag, value);
    }

    static String getScriptResult(Object handler) {
        return of(handler).scriptResult;
    }

    // ---- the transaction

    static List appSelect(Object handler, int slot) {
        EmvKernel k = of(handler);
        k.slot = slot;
        k.app = null;
        k.scriptResult = null;
        k.cvmRule = "3f00";
        k.put(0x95, "0000000000");
        k.put(0x9b, "0000");
        Date now = new Date();
        k.put(0x9a, new SimpleDateFormat("yyMMdd").format(now));
        k.put(0x9f21, new SimpleDateFormat("HHmmss").format(now));
        k.put(0x9f37, RandomUtils.generateHexString(8));
        k.candidates = new ArrayList<>();
        // Application selection here sends one exact-name SELECT per terminal AID and uses no
        // directory (PSE) and no next-occurrence SELECT. An EMV kernel can also find several card
        // applications under one partial AID.
        for (EMVApp terminalApp : k.apps) {
            Apdu_Resp r = k.transmit(select(terminalApp.aid));
            if (r.sw == 0) {
                k.status = EMVConstants.EMV_ERROR;
                return k.candidates;
            }
            if (r.sw != 0x9000)
                continue;
            Map<Integer, String> fci = Tlv.parse(r.data);
            try {
                JSONObject app = new JSONObject().put("aid", fci.get(0x84))
                        .put("label", StringUtils.covertHexToASCII(fci.getOrDefault(0x50, "")))
                        .put("priorityExistFlg", fci.containsKey(0x87) ? 1 : 0)
                        .put("priority", fci.containsKey(0x87) ? Integer.parseInt(fci.get(0x87), 16) : 0);
                k.candidates.add(app.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        k.status = k.candidates.isEmpty() ? EMVConstants.EMV_NOT_ACCEPT : EMVConstants.STATUS_OK;
        return k.candidates;
    }

    static void finalSelect(Object handler, int index) {
        EmvKernel k = of(handler);
        String aid;
        try {
            aid = new JSONObject(k.candidates.get(index)).getString("aid");
        } catch (JSONException | IndexOutOfBoundsException e) {
            k.status = EMVConstants.EMV_ERROR;
            return;
        }
        Apdu_Resp r = k.transmit(select(aid));
        if (r.sw != 0x9000) {
            k.status = r.sw == 0 ? EMVConstants.EMV_ERROR : EMVConstants.EMV_RESELECT_APP;
            return;
        }
        k.tags.putAll(Tlv.parse(r.data));
        k.put(0x4f, aid);
        for (EMVApp terminalApp : k.apps)
            if (aid.startsWith(terminalApp.aid.toLowerCase()))
                k.app = terminalApp;
        if (k.app == null) {
            k.status = EMVConstants.EMV_ERROR;
            return;
        }
        k.put(0x9f06, k.app.aid);
        k.status = EMVConstants.STATUS_OK;
    }

    static void getFinalApp(Object handler) {
        EmvKernel k = of(handler);
        k.status = k.app != null ? EMVConstants.STATUS_OK : EMVConstants.EMV_ERROR;
    }

    static void getProcessOption(Object handler) {
        EmvKernel k = of(handler);
        String pdol = k.tags.get(0x9f38);
        String data = Tlv.of(0x83, pdol == null ? "" : Tlv.dolData(pdol, k.tags));
        Apdu_Resp r = k.transmit("80a80000" + String.format("%02x", data.length() / 2) + data + "00");
        if (r.sw != 0x9000) {
            k.status = r.sw == 0 ? EMVConstants.EMV_ERROR : r.sw == 0x6985 ? EMVConstants.ICC_RSP_6985 : EMVConstants.EMV_RSP_ERR;
            return;
        }
        if (r.data.startsWith("80")) {
            String value = Tlv.parse("c0" + r.data.substring(2)).get(0xc0);
            k.put(0x82, value.substring(0, 4));
            k.put(0x94, value.substring(4));
        } else {
            k.tags.putAll(Tlv.parse(r.data));
        }
        k.status = k.tags.containsKey(0x82) && k.tags.containsKey(0x94) ? EMVConstants.STATUS_OK : EMVConstants.EMV_ERROR;
    }

    static void readAppData(Object handler) {
        EmvKernel k = of(handler);
        String afl = k.tags.get(0x94);
        for (int i = 0; i + 8 <= afl.length(); i += 8) {
            int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
            int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
            for (int record = Integer.parseInt(afl.substring(i + 2, i + 4), 16); record <= last; record++) {
                Apdu_Resp r = k.transmit(String.format("00b2%02x%02x00", record, sfi << 3 | 4));
                if (r.sw != 0x9000 || !r.data.startsWith("70")) {
                    k.status = EMVConstants.EMV_ERROR;
                    return;
                }
                k.tags.putAll(Tlv.parse(r.data));
            }
        }
        boolean complete = k.tags.containsKey(0x5a) && k.tags.containsKey(0x5f24) && k.tags.containsKey(0x8c);
        k.status = complete ? EMVConstants.STATUS_OK : EMVConstants.EMV_ERROR;
    }

    /** Offline data authentication is not performed by this kernel: the TVR says so. */
    static void cardAuth(Object handler) {
        EmvKernel k = of(handler);
        k.setBit(0x95, 0, 0x80);
        k.status = EMVConstants.STATUS_OK;
    }

    /** Processing restrictions, floor limit, then the card's CVM list; returns the PIN tries left for a PIN. */
    static int transProcess(Object handler) {
        EmvKernel k = of(handler);
        // Processing restrictions here check only the expiry and effective dates. An EMV kernel
        // also compares the application version numbers and checks the card's application usage
        // control.
        String today = k.tags.get(0x9a);
        if (today.compareTo(k.tags.get(0x5f24)) > 0)
            k.setBit(0x95, 1, 0x40);
        if (k.tags.containsKey(0x5f25) && today.compareTo(k.tags.get(0x5f25)) < 0)
            k.setBit(0x95, 1, 0x20);
        long amount = Long.parseLong(k.tags.get(0x9f02));
        // Terminal risk management here is only the floor-limit check, yet the TSI still gets its
        // terminal-risk-management bit. An EMV kernel can also select transactions online at
        // random and run velocity checks.
        if (amount >= k.app.floorLimit)
            k.setBit(0x95, 3, 0x80);
        k.setBit(0x9b, 0, 0x48);
        k.status = EMVConstants.STATUS_OK;
        String list = k.tags.get(0x8e);
        if (list == null || list.length() < 20) {
            k.setBit(0x95, 0, 0x20);
            return 0;
        }
        long x = Long.parseLong(list.substring(0, 8), 16), y = Long.parseLong(list.substring(8, 16), 16);
        for (int i = 16; i + 4 <= list.length(); i += 4) {
            int method = Integer.parseInt(list.substring(i, i + 2), 16), condition = Integer.parseInt(list.substring(i + 2, i + 4), 16);
            int cvm = method & 0x3f;
            boolean supported = cvm == 0x01 || cvm == 0x02 || cvm == 0x1e || cvm == 0x1f;
            boolean applies = condition == 0x00 || condition == 0x02 && !"01".equals(k.tags.get(0x9c))
                    || condition == 0x03 && supported || condition == 0x06 && amount < x || condition == 0x07 && amount > x
                    || condition == 0x08 && amount < y || condition == 0x09 && amount > y;
            if (!applies)
                continue;
            k.cvmRule = list.substring(i, i + 4);
            if (!supported || cvm == 0x00) {
                if ((method & 0x40) != 0 && cvm != 0x00)
                    continue;
                break;
            }
            if (cvm == 0x01) {
                Apdu_Resp r = k.transmit("80ca9f1700");
                k.status = EMVConstants.EMV_CVM_OFF_PLAIN_PIN;
                return r.sw == 0x9000 ? Integer.parseInt(Tlv.parse(r.data).getOrDefault(0x9f17, "00"), 16) : 3;
            }
            if (cvm == 0x02) {
                k.status = EMVConstants.EMV_CVM_ONLINE_PIN;
                return 1;
            }
            k.put(0x9f34, k.cvmRule + (cvm == 0x1f ? "02" : "00"));
            return 0;
        }
        k.setBit(0x95, 2, 0x80);
        k.put(0x9f34, k.cvmRule + "01");
        return 0;
    }

    static void pinVerify(Object handler, int type, String pin) {
        EmvKernel k = of(handler);
        k.status = EMVConstants.STATUS_OK;
        if (pin == null || pin.isEmpty()) {
            k.setBit(0x95, 2, 0x08);
            k.put(0x9f34, k.cvmRule + "01");
            return;
        }
        if (type == EMVConstants.EMV_CVM_ONLINE_PIN) {
            k.setBit(0x95, 2, 0x04);
            k.put(0x9f34, k.cvmRule + "00");
            return;
        }
        String block = ("2" + Integer.toHexString(pin.length()) + pin + "ffffffffffffff").substring(0, 16);
        Apdu_Resp r = k.transmit("0020008008" + block);
        if (r.sw == 0x9000) {
            k.put(0x9f34, k.cvmRule + "02");
        } else if (r.sw == 0) {
            k.status = EMVConstants.EMV_ERROR;
        } else if ((r.sw & 0xfff0) == 0x63c0 && (r.sw & 0x0f) > 0) {
            k.status = type;
        } else {
            k.setBit(0x95, 2, 0xa0);
            k.put(0x9f34, k.cvmRule + "01");
        }
    }

    /** Terminal action analysis and the first GENERATE AC. */
    static int actionAnalyse(Object handler) {
        EmvKernel k = of(handler);
        int type = k.decide(k.app.tacDenial, 0x9f0e) ? 0x00 : k.decide(k.app.tacOnline, 0x9f0f) ? 0x80 : 0x40;
        int cid = k.generateAc(type, k.tags.get(0x8c));
        if (cid < 0)
            return 0;
        if ((cid & 0xc0) == 0x00) {
            k.status = EMVConstants.EMV_DENIAL;
            return 0;
        }
        return (cid & 0xc0) == 0x40 ? EMVConstants.EMV_AC_TC : EMVConstants.EMV_AC_ARQC;
    }

    /** The host's answer: issuer scripts, then the second GENERATE AC (TC if approved, AAC if not). */
    static void onlineDataProcess(Object handler, String script, int transResult, int onlineResult) {
        EmvKernel k = of(handler);
        if (onlineResult == EMVConstants.ONLINE_FAILED)
            k.put(0x8a, "5a33");
        boolean approve = onlineResult == EMVConstants.ONLINE_APPROVE
                || onlineResult == EMVConstants.ONLINE_FAILED && !k.decide(k.app.tacDefault, 0x9f0d);
        StringBuilder results = new StringBuilder();
        k.runScripts(script, 0x71, results);
        int cid = k.generateAc(approve ? 0x40 : 0x00, k.tags.get(0x8d));
        k.runScripts(script, 0x72, results);
        k.scriptResult = results.length() == 0 ? null : results.toString();
        if (cid >= 0)
            k.status = (cid & 0xc0) == 0x40 ? EMVConstants.STATUS_OK : EMVConstants.EMV_DENIAL;
    }

    // ---- the APDU exchange, served by the handler's exchange thread

    static Object getApduCommand(Object handler) {
        EmvKernel k = of(handler);
        synchronized (k.exchange) {
            int s = k.session;
            while (k.pending == null && k.session == s)
                wait(k.exchange);
            k.inFlight = k.pending;
            k.pending = null;
            return k.inFlight;
        }
    }

    static void setApduResult(Object handler, Object response) {
        EmvKernel k = of(handler);
        synchronized (k.exchange) {
            if (k.inFlight == null)
                return;
            k.inFlight = null;
            k.answer = (Apdu_Resp) response;
            k.exchange.notifyAll();
        }
    }

    static void finishExchangeAPDU(Object handler) {
        EmvKernel k = of(handler);
        synchronized (k.exchange) {
            k.session++;
            k.pending = null;
            k.inFlight = null;
            k.exchange.notifyAll();
        }
    }

    private Apdu_Resp transmit(String apdu) {
        synchronized (exchange) {
            int s = session;
            answer = null;
            pending = new Apdu_Send(slot, apdu);
            exchange.notifyAll();
            while (answer == null && session == s)
                wait(exchange);
            Apdu_Resp r = answer;
            answer = null;
            pending = null;
            return r == null ? NO_ANSWER : r;
        }
    }

    // ---- helpers

    private void runScripts(String script, int template, StringBuilder results) {
        if (script == null || script.isEmpty())
            return;
        for (int i = 0; i + 4 <= script.length(); ) {
            int length = Integer.parseInt(script.substring(i + 2, i + 4), 16);
            String body = script.substring(i + 4, i + 4 + 2 * length);
            if (Integer.parseInt(script.substring(i, i + 2), 16) == template) {
                Map<Integer, String> id = Tlv.parse(body);
                int n = 0, failed = 0;
                for (int j = 0; j + 4 <= body.length(); j += 4 + 2 * Integer.parseInt(body.substring(j + 2, j + 4), 16))
                    if (body.startsWith("86", j) && failed == 0) {
                        n++;
                        String command = body.substring(j + 4, j + 4 + 2 * Integer.parseInt(body.substring(j + 2, j + 4), 16));
                        int sw = transmit(command).sw >> 8;
                        if (sw != 0x90 && sw != 0x62)
                            failed = n;
                    }
                results.append(failed == 0 ? "20" : "1" + Integer.toHexString(Math.min(failed, 15))).append(id.getOrDefault(0x9f18, "00000000"));
                setBit(0x9b, 0, 0x04);
                if (failed != 0)
                    setBit(0x95, 4, template == 0x71 ? 0x20 : 0x10);
            }
            i += 4 + 2 * length;
        }
    }

    /** True when a TVR bit is set that the terminal's or the card's action code lists. */
    private boolean decide(String tac, int iacTag) {
        BigInteger tvr = new BigInteger(tags.get(0x95), 16);
        // A missing card action code counts as all zeros here for denial, online and default
        // alike. In EMV, only a missing IAC-Denial defaults to zeros, while a missing IAC-Online
        // or IAC-Default defaults to all ones.
        BigInteger codes = new BigInteger(tac, 16).or(new BigInteger(tags.getOrDefault(iacTag, "0000000000"), 16));
        return tvr.and(codes).signum() != 0;
    }

    /** GENERATE AC asking for AAC (00), TC (40) or ARQC (80); the card's cryptogram information, or -1. */
    private int generateAc(int type, String dol) {
        String data = Tlv.dolData(dol == null ? "" : dol, tags);
        Apdu_Resp r = transmit(String.format("80ae%02x00%02x", type, data.length() / 2) + data + "00");
        if (r.sw != 0x9000) {
            status = r.sw == 0 ? EMVConstants.EMV_ERROR : EMVConstants.EMV_RSP_ERR;
            return -1;
        }
        if (r.data.startsWith("80")) {
            String value = Tlv.parse("c0" + r.data.substring(2)).get(0xc0);
            put(0x9f27, value.substring(0, 2));
            put(0x9f36, value.substring(2, 6));
            put(0x9f26, value.substring(6, 22));
            put(0x9f10, value.substring(22));
        } else {
            tags.putAll(Tlv.parse(r.data));
        }
        status = EMVConstants.STATUS_OK;
        return Integer.parseInt(tags.getOrDefault(0x9f27, "00"), 16);
    }

    private void setBit(int tag, int index, int bits) {
        String value = tags.get(tag);
        int b = Integer.parseInt(value.substring(2 * index, 2 * index + 2), 16) | bits;
        put(tag, value.substring(0, 2 * index) + String.format("%02x", b) + value.substring(2 * index + 2));
    }

    private void put(int tag, String value) {
        if (value != null)
            tags.put(tag, value.toLowerCase());
    }

    private static String select(String aid) {
        return "00a40400" + String.format("%02x", aid.length() / 2) + aid.toLowerCase() + "00";
    }

    private static void wait(Object lock) {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
