package com.dralero.terminal;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a smart card put in a slot of the terminal: an ISO 7816-4 card holding the files it
 * is given, answering SELECT (by file id or by application name), READ BINARY, READ RECORD (current
 * file or short file id) and GET CHALLENGE from them; any other instruction gets 6D00.
 */
public class TestCard {
    private final byte[] mAtr;
    private final Map<Integer, byte[]> mBinaries = new HashMap<>();
    private final Map<Integer, List<byte[]>> mRecords = new HashMap<>();
    private final Map<String, byte[]> mApplications = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mSelected = -1;

    public TestCard(byte[] atr) {
        mAtr = atr;
    }

    public byte[] getAtr() {
        return mAtr.clone();
    }

    /** a transparent file */
    public TestCard binary(int fileId, byte[] content) {
        mBinaries.put(fileId, content);
        return this;
    }

    /** a record file; its id is also its short file id */
    public TestCard records(int fileId, byte[]... records) {
        mRecords.put(fileId, Arrays.asList(records));
        return this;
    }

    /** an application selected by name, answering with its FCI */
    public TestCard application(byte[] name, byte[] fci) {
        mApplications.put(Arrays.toString(name), fci);
        return this;
    }

    public byte[] transmit(byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        // Le 00 here means the whole answer, where ISO 7816 reads it as 256 bytes. An Le after
        // command data is ignored.
        int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
        byte[] body = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch (ins) {
        case 0xA4:
            if (p1 == 0x04) {
                byte[] fci = mApplications.get(Arrays.toString(body));
                return fci == null ? sw(0x6A82) : ok(fci, fci.length);
            }
            int fid = body.length == 2 ? (body[0] & 0xFF) << 8 | body[1] & 0xFF : -1;
            if (!mBinaries.containsKey(fid) && !mRecords.containsKey(fid)) {
                return sw(0x6A82);
            }
            mSelected = fid;
            return sw(0x9000);
        case 0xB0:
            byte[] content = mBinaries.get(mSelected);
            int offset = p1 << 8 | p2;
            if (content == null || offset > content.length) {
                return sw(content == null ? 0x6986 : 0x6B00);
            }
            return ok(Arrays.copyOfRange(content, offset, content.length), le);
        case 0xB2:
            List<byte[]> records = mRecords.get(p2 >> 3 == 0 ? mSelected : p2 >> 3);
            if (records == null || p1 < 1 || p1 > records.size()) {
                return sw(records == null ? 0x6986 : 0x6A83);
            }
            return ok(records.get(p1 - 1), le);
        case 0x84:
            // With Le 00 GET CHALLENGE gives 8 bytes here, not the 256 that ISO 7816 reads it as.
            byte[] challenge = new byte[le == 0 ? 8 : le];
            mRandom.nextBytes(challenge);
            return ok(challenge, challenge.length);
        default:
            return sw(0x6D00);
        }
    }

    /** the data, cut to le bytes when le is given, followed by 9000 */
    private static byte[] ok(byte[] data, int le) {
        int n = le == 0 ? data.length : Math.min(le, data.length);
        byte[] response = Arrays.copyOf(data, n + 2);
        response[n] = (byte) 0x90;
        response[n + 1] = 0;
        return response;
    }

    private static byte[] sw(int sw) {
        return new byte[] { (byte) (sw >> 8), (byte) sw };
    }
}
