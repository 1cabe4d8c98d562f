/*
 * Answers APDUs from a map of upper-case hex file ids to their contents and keeps one selected
 * file, which SELECT sets and reset clears; process splits the header, the Lc body and Le, then
 * acts on the INS byte.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a contact smart card (SIM, PSAM, bank IC card) put into a terminal's slot: it answers ISO 7816-4
 * APDUs from its own files, which the test or example gives it. SELECT (by file id or AID), READ BINARY,
 * UPDATE BINARY and GET CHALLENGE; anything else answers 6D00.
 */
public class IsoCard {
    private final byte[] atr;
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String selected;

    public IsoCard(String atrHex) {
        this.atr = hex(atrHex);
    }

    /** Adds a file (or an application, by its AID) with its content. */
    public IsoCard put(String idHex, String contentHex) {
        files.put(idHex.toUpperCase(Locale.ROOT), hex(contentHex));
        return this;
    }

    public byte[] getAtr() {
        return atr.clone();
    }

    /** Power-on: nothing is selected any more. */
    public void reset() {
        selected = null;
    }

    public byte[] process(byte[] apdu) {
        if (apdu == null || apdu.length < 4)
            return sw(0x6700);
        int ins = apdu[1] & 0xFF;
        int offset = ((apdu[2] & 0x7F) << 8) | (apdu[3] & 0xFF);
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        if (apdu.length > 5 && apdu.length < 5 + lc)
            return sw(0x6700);
        byte[] body = Arrays.copyOfRange(apdu, apdu.length > 5 ? 5 : 4, apdu.length > 5 ? 5 + lc : 4);
        int le = apdu.length == 5 ? apdu[4] & 0xFF : apdu.length > 5 + lc ? apdu[5 + lc] & 0xFF : 0;
        switch (ins) {
            case 0xA4: {
                String id = hex(body);
                if (!files.containsKey(id))
                    return sw(0x6A82);
                selected = id;
                return sw(0x9000);
            }
            case 0xB0: {
                if (selected == null)
                    return sw(0x6986);
                byte[] file = files.get(selected);
                if (offset > file.length)
                    return sw(0x6B00);
                // An Le of 00 here reads the rest of the file (and GET CHALLENGE gives 8 bytes),
                // unlike ISO 7816-4, where 00 asks for up to 256 bytes.
                int n = le == 0 ? file.length - offset : Math.min(le, file.length - offset);
                return answer(Arrays.copyOfRange(file, offset, offset + n), 0x9000);
            }
            case 0xD6: {
                if (selected == null)
                    return sw(0x6986);
                byte[] file = files.get(selected);
                if (offset + body.length > file.length)
                    return sw(0x6B00);
                System.arraycopy(body, 0, file, offset, body.length);
                return sw(0x9000);
            }
            case 0x84: {
                byte[] challenge = new byte[le == 0 ? 8 : le];
                random.nextBytes(challenge);
                return answer(challenge, 0x9000);
            }
            default:
                return sw(0x6D00);
        }
    }

    private static byte[] sw(int sw) {
        return answer(new byte[0], sw);
    }

    private static byte[] answer(byte[] data, int sw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(sw >> 8);
        out.write(sw);
        return out.toByteArray();
    }

    public static byte[] hex(String hex) {
        String h = hex.replace(" ", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String hex(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format("%02X", b));
        return s.toString();
    }
}
