/*
 * Simulates a contact EMV card in memory: transmit parses each hex command APDU and answers from
 * fixed records and data objects, keeping the PIN try count, ATC and selection across calls.
 */
package device.symevan;

import com.symevan.emv.Tlv;
import com.symevan.utils.StringUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a bank card: magnetic tracks and a contact chip with one debit application that answers
 * SELECT, GET PROCESSING OPTIONS, READ RECORD, GET DATA, VERIFY (plaintext PIN, 3 tries), GENERATE AC
 * (cryptogram = 3DES CBC-MAC of the data under the card's key), GET CHALLENGE and the issuer script
 * commands PIN UNBLOCK and PUT DATA.
 */
public class TestCard {

    public static final String PAN = "6214837000123459";
    public static final String AID = "a000000333010101";
    public final String track1;
    public final String track2;
    public final String track3;
    public final String atr = "3b6500002063cb6600";

    private final String pin;
    private final Map<Integer, String> data = new HashMap<>();
    private final Map<Integer, String> records = new HashMap<>();
    private final byte[] key = StringUtils.convertHexToBytes("0123456789abcdeffedcba9876543210");
    private int pinTries = 3;
    private int atc = 1;
    private int acCount;
    private boolean selected;

    /** A card with tracks and chip; {@code withTracks} false gives a stripe that reads as garbage. */
    public TestCard(String pin, boolean withTracks) {
        this.pin = pin;
        track1 = withTracks ? "B" + PAN + "^TEST/CARDHOLDER^2812201000000000000" : "";
        track2 = withTracks ? PAN + "=28122010000000000" : "";
        track3 = withTracks ? "99" + PAN + "=156156000000000000" : "";
        data.put(0x9f38, "9f1a025f2a02");
        data.put(0x8c, "9f02069f03069f1a0295055f2a029a039c019f3704");
        data.put(0x8d, "8a029f02069f03069f1a0295055f2a029a039c019f3704");
        records.put(1, Tlv.of(0x70, Tlv.of(0x57, PAN + "d2812201000000000f")
                + Tlv.of(0x5f20, StringUtils.convertStringToHex("TEST/CARDHOLDER")) + Tlv.of(0x9f1f, "30303030")));
        records.put(2, Tlv.of(0x70, Tlv.of(0x5a, PAN) + Tlv.of(0x5f24, "281231") + Tlv.of(0x5f25, "230101")
                + Tlv.of(0x5f34, "01") + Tlv.of(0x8c, data.get(0x8c)) + Tlv.of(0x8d, data.get(0x8d))
                + Tlv.of(0x8e, "0000000000000000410342031e031f03") + Tlv.of(0x8f, "01") + Tlv.of(0x9f07, "ff00")
                + Tlv.of(0x9f0d, "0000000000") + Tlv.of(0x9f0e, "0000000000") + Tlv.of(0x9f0f, "0000000000")));
    }

    public boolean hasTracks() {
        return !track2.isEmpty();
    }

    public int getPinTries() {
        return pinTries;
    }

    /** Answers a command APDU (hex) with data and status word (hex). */
    public String transmit(String apdu) {
        int cla = Integer.parseInt(apdu.substring(0, 2), 16), ins = Integer.parseInt(apdu.substring(2, 4), 16);
        int p1 = Integer.parseInt(apdu.substring(4, 6), 16), p2 = Integer.parseInt(apdu.substring(6, 8), 16);
        String body = apdu.length() > 10 ? apdu.substring(10, 10 + 2 * Integer.parseInt(apdu.substring(8, 10), 16)) : "";
        switch (ins) {
            case 0xa4:
                selected = !body.isEmpty() && AID.startsWith(body);
                if (!selected)
                    return "6a82";
                acCount = 0;
                return Tlv.of(0x6f, Tlv.of(0x84, AID) + Tlv.of(0xa5, Tlv.of(0x50, StringUtils.convertStringToHex("TEST DEBIT"))
                        + Tlv.of(0x87, "01") + Tlv.of(0x9f38, data.get(0x9f38)))) + "9000";
            case 0xa8:
                if (!selected)
                    return "6985";
                return Tlv.of(0x80, "1800" + "08010200") + "9000";
            case 0xb2:
                String record = p2 >> 3 == 1 ? records.get(p1) : null;
                return record == null ? "6a83" : record + "9000";
            case 0xca:
                if (p1 == 0x9f && p2 == 0x17)
                    return Tlv.of(0x9f17, String.format("%02x", pinTries)) + "9000";
                return p1 == 0x9f && p2 == 0x36 ? Tlv.of(0x9f36, String.format("%04x", atc)) + "9000" : "6a88";
            case 0x20:
                return verify(body);
            case 0xae:
                return generateAc(p1, body);
            case 0x84:
                byte[] challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                return StringUtils.convertBytesToHex(challenge) + "9000";
            case 0x24:
                // Only the class byte is checked; unlike an EMV card, which verifies the secure
                // messaging MAC on PIN UNBLOCK, any command data resets the tries.
                if (cla != 0x84)
                    return "6e00";
                pinTries = 3;
                return "9000";
            case 0xda:
                // Unlike an EMV card, no secure messaging MAC is checked, and the whole command
                // data, MAC bytes included, is stored as the new value.
                if (cla != 0x04)
                    return "6e00";
                data.put(p1 << 8 | p2, body);
                return "9000";
            default:
                return "6d00";
        }
    }

    private String verify(String block) {
        if (pinTries == 0)
            return "6983";
        int length = Integer.parseInt(block.substring(1, 2), 16);
        if (block.substring(2, 2 + length).equals(pin)) {
            pinTries = 3;
            return "9000";
        }
        pinTries--;
        return String.format("63c%x", pinTries);
    }

    /** First AC: the type asked for; second AC: TC when the issuer approved (8A = "00"), else AAC. */
    private String generateAc(int p1, String cdolData) {
        int cid = p1 & 0xc0;
        if (acCount++ == 0)
            atc++;
        else if (cid == 0x40 && !"3030".equals(Tlv.dolSplit(data.get(0x8d), cdolData).get(0x8a)))
            cid = 0x00;
        String atcHex = String.format("%04x", atc);
        String ac = StringUtils.convertBytesToHex(Des.mac(key, StringUtils.convertHexToBytes(cdolData + atcHex)));
        return Tlv.of(0x80, String.format("%02x", cid) + atcHex + ac + "0701010360000000") + "9000";
    }
}
