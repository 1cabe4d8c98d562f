package com.dralero.terminal;

import android.os.IBinder;
import android.os.IInterface;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IEmvServer$Stub;
import com.dralero.dev.emv.IICCardAppMsgReport;
import com.dralero.dev.emv.IICCardFinancialAppCmd$Stub;
import com.dralero.dev.emv.IICCardFinancialKernelCmd$Stub;
import com.dralero.dev.emv.IICCardKernelMsgReport;
import com.dralero.dev.emv.IICCardLoadToKernelRequstCmd$Stub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the terminal's EMV service (IEmvServer) and its three command sets, which it hands out
 * as binders of another process. It keeps every command it is sent, in order ({@link #received}), and
 * answers from what it was sent before: parameters (paramsSettings / paramsGetting); the AID and CA
 * public key tables (update…Params: action 1 adds an entry, 2 deletes the entries holding the bytes
 * sent, 0 clears; …Read finds the entry holding the bytes asked for); the transaction log (saveTxnLog,
 * collectBatchSent, clearBatchSent); the TLV data handed to the kernel steps, the host's answer
 * (online) and the amount the user keyed (readKernelData answers the tags asked for). The card is the
 * one in the IC card slot it is given; card logs are read from it with READ RECORD.
 */
public class EmvService extends IEmvServer$Stub {
    public static final int NOT_FOUND = 1;

    public final List<String> received = new ArrayList<>();
    private final Map<Byte, Byte> mParams = new HashMap<>();
    private final List<byte[]> mAids = new ArrayList<>();
    private final List<byte[]> mCapks = new ArrayList<>();
    private final List<byte[]> mTxnLog = new ArrayList<>();
    private final Map<Integer, byte[]> mKernelData = new LinkedHashMap<>();
    private final CardSlot mSlot;
    private final IBinder mApp = new RemoteBinder(new App());
    private final IBinder mKernel = new RemoteBinder(new Kernel());
    private final IBinder mLoad = new RemoteBinder(new Load());

    public EmvService(CardSlot slot) {
        mSlot = slot;
    }

    public IBinder getICCardFinancialAppCmd() {
        return mApp;
    }

    public IBinder getICCardFinancialKernelCmd() {
        return mKernel;
    }

    public IBinder getICCardLoadToKernelRequstCmd() {
        return mLoad;
    }

    private int log(String command, Object... args) {
        StringBuilder line = new StringBuilder(command).append('(');
        for (Object arg : args) {
            line.append(line.charAt(line.length() - 1) == '(' ? "" : ", ");
            line.append(arg instanceof byte[] ? HexFormat.of().withUpperCase().formatHex((byte[]) arg) : arg instanceof IInterface ? "callback" : String.valueOf(arg));
        }
        received.add(line.append(')').toString());
        return 0;
    }

    private static int table(List<byte[]> table, byte action, byte[] entry) {
        if (action == 0) {
            table.clear();
        } else if (action == 1) {
            table.add(entry);
        } else if (action == 2) {
            table.removeIf(e -> indexOf(e, entry) >= 0);
        } else {
            return NOT_FOUND;
        }
        return 0;
    }

    private static BinderRet find(List<byte[]> table, byte[] key) {
        for (byte[] entry : table) {
            if (indexOf(entry, key) >= 0) {
                return new BinderRet(0, entry);
            }
        }
        return new BinderRet(NOT_FOUND, null);
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; part != null && i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    /** BER-TLV: tag (1 or more bytes), length (1 byte, or 0x81/0x82 and 1/2 bytes), value */
    private void putTlv(byte[] data) {
        for (int i = 0; data != null && i < data.length; ) {
            int start = i;
            i = tagEnd(data, i);
            int tag = number(data, start, i);
            int len = data[i++] & 0xFF;
            // A length byte of 0x80 is read here as 128 value bytes, whereas BER-TLV uses 0x80 to
            // mark an indefinite length.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = number(data, i, i + n);
                i += n;
            }
            mKernelData.put(tag, Arrays.copyOfRange(data, i, i + len));
            i += len;
        }
    }

    private byte[] getTlv(byte[] tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; tags != null && i < tags.length; ) {
            int start = i;
            i = tagEnd(tags, i);
            byte[] value = mKernelData.get(number(tags, start, i));
            if (value != null) {
                out.write(tags, start, i - start);
                if (value.length > 0x7F) {
                    out.write(0x81);
                }
                out.write(value.length);
                out.write(value, 0, value.length);
            }
        }
        return out.toByteArray();
    }

    private static int tagEnd(byte[] data, int i) {
        if ((data[i++] & 0x1F) == 0x1F) {
            while ((data[i++] & 0x80) != 0) {
            }
        }
        return i;
    }

    private static int number(byte[] data, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n = n << 8 | data[i] & 0xFF;
        }
        return n;
    }

    /** READ RECORD of a record of the card's file sfi */
    private BinderRet readRecord(int record, int sfi) {
        BinderRet ret = mSlot.sendApdu(new byte[] { 0, (byte) 0xB2, (byte) record, (byte) (sfi << 3 | 4), 0 });
        byte[] r = ret.getData();
        if (ret.getResult() != 0 || r.length < 2 || r[r.length - 2] != (byte) 0x90) {
            return new BinderRet(ret.getResult() != 0 ? ret.getResult() : NOT_FOUND, r);
        }
        return new BinderRet(0, Arrays.copyOf(r, r.length - 2));
    }

    private class App extends IICCardFinancialAppCmd$Stub {
        public int comTest() {
            return log("comTest");
        }

        public BinderRet paramsSettings(byte tag, byte value) {
            log("paramsSettings", tag, value);
            mParams.put(tag, value);
            return new BinderRet(0, new byte[] { tag, value });
        }

        public int paramsGetting(byte tag) {
            log("paramsGetting", tag);
            Byte value = mParams.get(tag);
            return value == null ? -1 : value;
        }

        public BinderRet readStorageInfo() {
            log("readStorageInfo");
            return new BinderRet(0, new byte[] { (byte) mAids.size(), (byte) mCapks.size(), (byte) mTxnLog.size() });
        }

        public int clearTransData() {
            log("clearTransData");
            mKernelData.clear();
            return 0;
        }

        public int checkCard(byte cardType, byte timeout, IICCardAppMsgReport report) {
            log("checkCard", cardType, timeout, report);
            return mSlot.state() == 0 ? CardSlot.NO_CARD : 0;
        }

        public int cancelCheck(byte cardType, IICCardAppMsgReport report) {
            return log("cancelCheck", cardType, report);
        }

        public int abortKernel(byte reason, IICCardAppMsgReport report) {
            mKernelData.clear();
            return log("abortKernel", reason, report);
        }

        public int cancelCheckCard() {
            return log("cancelCheckCard");
        }

        public BinderRet collectBatchSent() {
            log("collectBatchSent");
            ByteArrayOutputStream batch = new ByteArrayOutputStream();
            for (byte[] txn : mTxnLog) {
                batch.write(txn, 0, txn.length);
            }
            return new BinderRet(0, batch.toByteArray());
        }

        public int clearBatchSent() {
            mTxnLog.clear();
            return log("clearBatchSent");
        }

        public BinderRet onlinePackage(byte[] tags) {
            log("onlinePackage", tags);
            return new BinderRet(0, getTlv(tags));
        }

        public int online(byte type, byte mode, byte[] hostAnswer, IICCardAppMsgReport report) {
            putTlv(hostAnswer);
            return log("online", type, mode, hostAnswer, report);
        }

        public int saveTxnLog(byte[] txn) {
            mTxnLog.add(txn);
            return log("saveTxnLog", txn);
        }

        public int updatePublicKey(byte[] key) {
            log("updatePublicKey", key);
            return table(mCapks, (byte) 1, key);
        }

        public BinderRet buildPrinterData(byte[] tags) {
            log("buildPrinterData", tags);
            return new BinderRet(0, getTlv(tags));
        }

        public int print(byte[] data, IICCardAppMsgReport report) {
            return log("print", data, report);
        }

        public int ymodemPramasDownload(IICCardAppMsgReport report) {
            return log("ymodemPramasDownload", report);
        }

        public int formartCoreSystem() {
            mParams.clear();
            mAids.clear();
            mCapks.clear();
            mTxnLog.clear();
            return log("formartCoreSystem");
        }

        public int updateAIDParams(byte action, byte[] aid) {
            log("updateAIDParams", action, aid);
            return table(mAids, action, aid);
        }

        public int updateCAPKParams(byte action, byte[] capk) {
            log("updateCAPKParams", action, capk);
            return table(mCapks, action, capk);
        }

        public BinderRet aidParamRead(byte[] aid) {
            log("aidParamRead", aid);
            return find(mAids, aid);
        }

        public BinderRet caPublicKeyParamRead(byte[] rid) {
            log("caPublicKeyParamRead", rid);
            return find(mCapks, rid);
        }
    }

    private class Kernel extends IICCardFinancialKernelCmd$Stub {
        private int step(String name, byte[] data, IICCardKernelMsgReport report) {
            putTlv(data);
            return log(name, data, report);
        }

        public int standardDebitAndCreditStartProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("standardDebitAndCreditStartProcInf", data, report);
        }

        public int offlineAuthStartProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("offlineAuthStartProcInf", data, report);
        }

        public int standardDebitAndCreditKernelProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("standardDebitAndCreditKernelProcInf", data, report);
        }

        public int inputOnlineRespDataInf(byte[] data, IICCardKernelMsgReport report) {
            return step("inputOnlineRespDataInf", data, report);
        }

        public int standardDebitAndCreditCompleteProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("standardDebitAndCreditCompleteProcInf", data, report);
        }

        public int rfPretreatmentProcess(byte[] data, IICCardKernelMsgReport report) {
            return step("rfPretreatmentProcess", data, report);
        }

        public int rfStartProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("rfStartProcInf", data, report);
        }

        public int rfKernelProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("rfKernelProcInf", data, report);
        }

        public int rfCompleteProcInf(byte[] data, IICCardKernelMsgReport report) {
            return step("rfCompleteProcInf", data, report);
        }

        public BinderRet readKernelData(byte[] tags) {
            log("readKernelData", tags);
            return new BinderRet(0, getTlv(tags));
        }

        /** PBOC transaction log: short file 11 */
        public BinderRet readCardLog(byte index, IICCardKernelMsgReport report) {
            log("readCardLog", index, report);
            return readRecord(index, 11);
        }

        /** PBOC load log: short file 12 */
        public BinderRet readCardLoadLog(byte index, byte count, IICCardKernelMsgReport report) {
            log("readCardLoadLog", index, count, report);
            return readRecord(index, 12);
        }

        public BinderRet readCardOfflineBalance(byte type, IICCardKernelMsgReport report) {
            log("readCardOfflineBalance", type, report);
            return new BinderRet(mKernelData.containsKey(0x9F79) ? 0 : NOT_FOUND, mKernelData.get(0x9F79));
        }

        public BinderRet readCardOfflineDoubleBalance(byte type, IICCardKernelMsgReport report) {
            log("readCardOfflineDoubleBalance", type, report);
            return new BinderRet(mKernelData.containsKey(0xDF79) ? 0 : NOT_FOUND, mKernelData.get(0xDF79));
        }

        public int resetKernel(byte type) {
            mKernelData.clear();
            return log("resetKernel", type);
        }
    }

    private class Load extends IICCardLoadToKernelRequstCmd$Stub {
        /** the amount authorised, 6 bytes BCD, becomes tag 9F02 */
        public int amountByUser(byte[] amount) {
            mKernelData.put(0x9F02, amount);
            return log("amountByUser", amount);
        }

        public int pinByUser(byte[] pinBlock) {
            return log("pinByUser", pinBlock);
        }

        public int accTypeSelectByUser(byte[] type) {
            return log("accTypeSelectByUser", type);
        }

        public int resultOfUserAuthentication(byte[] result) {
            return log("resultOfUserAuthentication", result);
        }

        public int resultOfAIDSelect(byte[] aid) {
            return log("resultOfAIDSelect", aid);
        }

        public int resultOfIssuerVoiceReference(byte[] result) {
            return log("resultOfIssuerVoiceReference", result);
        }

        public int resultOfMessageExcute(byte result) {
            return log("resultOfMessageExcute", result);
        }

        public int resultOfElectricCashTip(byte[] result) {
            return log("resultOfElectricCashTip", result);
        }

        public int appConfigData(byte[] data) {
            return log("appConfigData", data);
        }

        public int panInfoConfirm(byte confirm) {
            return log("panInfoConfirm", confirm);
        }
    }
}
