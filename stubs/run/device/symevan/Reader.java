package device.symevan;

import com.symevan.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stand-in for the firmware of the symevan card reader (magstripe, chip slot, PIN pad), behind the BLE or the
 * USB link. It takes command frames {@code 02 <length> <group> <code> <arguments> <XOR>} and answers with
 * {@code 25 <length> <payload>} through its {@link Link}; swipes, chip insertion and removal, and keypad
 * entry are the user's actions on it. Keys: the track key starts as the factory key; TMK, and PIN and MAC keys
 * from a sign-in, are loaded by the host. Two DUKPT keys with their KSNs are kept as written (no counter is
 * advanced): the first encrypts swipes in DUKPT mode and DUKPT PIN blocks, the second the EMV data of
 * {@code 70 01/02} in DUKPT mode; each encrypts under its key encrypting its KSN. No vendor lock or signing key is
 * held: those commands are refused.
 */
public class Reader {

    /** How frames leave the reader. */
    public interface Link {
        void send(byte[] frame);
    }

    private static final String OK = "00", FAILED = "ff3f", ERROR = "323f", INVALID = "333f";
    private static final String FACTORY_TRACK_KEY = "010031ff553faa78010031ff553faa78";

    private final Link link;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();
    private String serial = "53594d303030303031ffffffff";
    private final String version = "SYM-R1 FW 2.3";
    private String trackKey = FACTORY_TRACK_KEY;
    private String tmk, pinKey, macKey;
    private final String[] dukptKey = new String[2], ksn = new String[2];
    private int mode = 1, tracks = 3, battery = 87;
    private boolean checkChip = true;
    private TestCard card;
    private int resets;
    private String lastSwipe;
    private String pan = "";
    private final StringBuilder typed = new StringBuilder();
    private int pinEntryType = -1;
    /** the last frame taken from the host (hex) and how many were taken */
    public volatile String lastFrame;
    public volatile int frames;

    public Reader(Link link) {
        this.link = link;
    }

    // ---- what the user does

    public synchronized void swipe(TestCard swiped) {
        if (!swiped.hasTracks()) {
            answer("3f4d4147455252");
            return;
        }
        StringBuilder ascii = new StringBuilder("%");
        if ((tracks & 1) != 0)
            ascii.append(swiped.track1).append('?');
        if ((tracks & 2) != 0)
            ascii.append(';').append(swiped.track2).append("?;").append(swiped.track3).append('?');
        byte[] plain = ascii.toString().getBytes(StandardCharsets.ISO_8859_1);
        lastSwipe = mode == 3 ? StringUtils.convertBytesToHex(Des.ecb(true, dukpt(0), plain)) + "3f4d414745"
                : mode == 2 ? StringUtils.convertBytesToHex(Des.ecb(true, StringUtils.convertHexToBytes(trackKey), plain)) + "3f4d414744"
                : StringUtils.convertBytesToHex(plain) + "3f4d414750";
        answer(lastSwipe);
    }

    public synchronized void insert(TestCard inserted) {
        card = inserted;
        if (checkChip)
            answer("363f");
    }

    public synchronized void remove() {
        card = null;
        if (checkChip)
            answer("373f");
    }

    /** Keys typed on the PIN pad; with PIN entry open each shows as a masked key, and ENTER ends the entry. */
    public synchronized void type(String digits, boolean enter) {
        for (char c : digits.toCharArray()) {
            typed.append(c);
            if (pinEntryType >= 0)
                answer("232a23");
        }
        if (enter && pinEntryType >= 0) {
            String block = pinBlock(pinEntryType);
            pinEntryType = -1;
            answer(block == null ? FAILED : block + "3f50494e4b");
        }
    }

    public synchronized void clearKey() {
        typed.setLength(0);
        if (pinEntryType >= 0)
            answer("23fe23");
    }

    // ---- what the host sends

    /** Bytes from the host; a complete, checked frame is answered, padding after it dropped. */
    public synchronized void receive(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            if (incoming.size() == 0 && bytes[i] != 0x02)
                continue;
            incoming.write(bytes[i]);
            byte[] frame = incoming.toByteArray();
            if (frame.length >= 3 && frame.length == (frame[1] & 0xff) + 3) {
                incoming.reset();
                lastFrame = StringUtils.convertBytesToHex(frame);
                frames++;
                int lrc = 0;
                for (int j = 1; j < frame.length - 1; j++)
                    lrc ^= frame[j];
                answer(lrc == frame[frame.length - 1] ? handle(java.util.Arrays.copyOfRange(frame, 2, frame.length - 1)) : ERROR);
            }
        }
    }

    private String handle(byte[] c) {
        String args = StringUtils.convertBytesToHex(c).substring(Math.min(4, 2 * c.length));
        if ((c[0] & 0xff) == 0x0a) {
            pan = StringUtils.covertHexToASCII(StringUtils.convertBytesToHex(c).substring(2));
            return OK;
        }
        switch ((c[0] & 0xff) << 8 | c[1] & 0xff) {
            case 0x0101: return StringUtils.convertStringToHex(version);
            case 0x0102: return serial;
            case 0x0103: return setSerial(args);
            case 0x0104: case 0x0105: return ksn[c[1] - 4] == null ? FAILED : ksn[c[1] - 4];
            case 0x0106: return String.format("%02x", battery);
            case 0x0107: return lastSwipe == null ? FAILED : lastSwipe;
            case 0x0201: return args.equals("01") || args.equals("02") || args.equals("03") && dukptKey[0] != null ? set(() -> mode = Integer.parseInt(args, 16)) : INVALID;
            case 0x0202: return set(() -> tracks = Integer.parseInt(args, 16));
            case 0x0203: return args.length() == 32 ? set(() -> trackKey = args) : ERROR;
            case 0x0204: case 0x0205: return args.length() == 52 ? set(() -> {
                dukptKey[c[1] - 4] = args.substring(0, 32);
                ksn[c[1] - 4] = args.substring(32);
            }) : ERROR;
            case 0x0206: return set(() -> checkChip = args.equals("01"));
            case 0x0207: return args.length() == 32 ? set(() -> tmk = args) : ERROR;
            case 0x0208: return signIn(args);
            case 0x0300: return openPinEntry(args);
            case 0x0301: return set(() -> pinEntryType = -1);
            case 0x0302: return String.format("01%02x", typed.length());
            case 0x0303: return pinEntryType == 2 ? "23ff" + String.format("%02x", typed.length())
                    + StringUtils.convertStringToHex(typed.toString()) : INVALID;
            case 0x0304: return set(() -> typed.setLength(0));
            case 0x0305: return encryptedPin(args);
            case 0x0401: return macKey == null ? FAILED : StringUtils.convertBytesToHex(
                    Des.mac(StringUtils.convertHexToBytes(macKey), StringUtils.convertHexToBytes(args.substring(4))));
            case 0x0701:
                if (card == null)
                    return FAILED;
                resets++;
                return card.atr;
            case 0x0702: return OK;
            case 0x0703: return apdu(args);
            case 0x0705: case 0x070b: return OK;
            case 0x070c: return card == null ? FAILED : card.transmit("0084000008").substring(0, 16);
            case 0x070d: return "38" + String.format("%02x%02x%02x%02x", resets & 0xff, resets >> 8 & 0xff,
                    resets >> 16 & 0xff, resets >>> 24) + "3f";
            case 0x070e: return card == null ? FAILED : "6f6b3f000000";
            case 0x7001: case 0x7002: return mode == 3 && dukptKey[1] == null ? FAILED : StringUtils.convertBytesToHex(Des.ecb(c[1] == 1,
                    mode == 3 ? dukpt(1) : StringUtils.convertHexToBytes(trackKey), StringUtils.convertHexToBytes(args)));
            default: return INVALID;
        }
    }

    private static String set(Runnable change) {
        change.run();
        return OK;
    }

    /** {@code 07 03 <slot> <length> <APDU>}: the card's answer as {@code <length of data> <data> <SW1 SW2>}. */
    private String apdu(String args) {
        if (card == null || !args.startsWith("00"))
            return FAILED;
        String answer = card.transmit(args.substring(4));
        String data = answer.substring(0, answer.length() - 4);
        return String.format("%02x", data.length() / 2) + answer;
    }

    /** The serial as {@code formatSN} builds it: 13 bytes, their XOR, two zero bytes. */
    private String setSerial(String args) {
        int xor = 0;
        for (int i = 0; i < 26; i += 2)
            xor ^= Integer.parseInt(args.substring(i, i + 2), 16);
        if (args.length() != 32 || xor != Integer.parseInt(args.substring(26, 28), 16))
            return ERROR;
        serial = args.substring(0, 26);
        return OK;
    }

    /** PIN key and MAC key, each encrypted under the TMK and followed by its 4-byte check value. */
    private String signIn(String args) {
        if (tmk == null || args.length() != 80)
            return FAILED;
        String pik = decrypt(tmk, args.substring(0, 32)), mak = decrypt(tmk, args.substring(40, 72));
        if (!checkValue(pik).equals(args.substring(32, 40)) || !checkValue(mak).equals(args.substring(72, 80)))
            return FAILED;
        pinKey = pik;
        macKey = mak;
        return OK;
    }

    /** {@code <type> <PAN length> <PAN>}: opens PIN entry on the pad. */
    private String openPinEntry(String args) {
        int type = Integer.parseInt(args.substring(0, 2), 16);
        int length = Integer.parseInt(args.substring(2, 4), 16);
        if (length > 0)
            pan = StringUtils.covertHexToASCII(args.substring(4, 4 + 2 * length));
        typed.setLength(0);
        pinEntryType = type;
        return OK;
    }

    /** {@code <format> <key> <min> <max> <PAN length> <PAN> 00}: the PIN typed so far, as an encrypted PIN block. */
    private String encryptedPin(String args) {
        int min = Integer.parseInt(args.substring(4, 6), 16), max = Integer.parseInt(args.substring(6, 8), 16);
        int length = Integer.parseInt(args.substring(8, 10), 16);
        pan = StringUtils.covertHexToASCII(args.substring(10, 10 + 2 * length));
        if (typed.length() < min || typed.length() > max)
            return FAILED;
        String block = pinBlock(1);
        return block == null ? FAILED : block;
    }

    /** ISO 9564 format 0 PIN block over the PAN; encrypted with the first DUKPT key (type 0) or the PIN key (1), or plain (2). */
    private String pinBlock(int type) {
        String digits = (pan + "000000000000").substring(0, 12);
        String pinField = ("0" + Integer.toHexString(typed.length()) + typed + "ffffffffffffff").substring(0, 16);
        byte[] block = StringUtils.convertHexToBytes(pinField);
        byte[] panField = StringUtils.convertHexToBytes("0000" + digits);
        for (int i = 0; i < 8; i++)
            block[i] ^= panField[i];
        typed.setLength(0);
        if (type == 2)
            return StringUtils.convertBytesToHex(block);
        if (type == 0)
            return dukptKey[0] == null ? null : StringUtils.convertBytesToHex(Des.ecb(true, dukpt(0), block));
        return pinKey == null ? null : StringUtils.convertBytesToHex(Des.ecb(true, StringUtils.convertHexToBytes(pinKey), block));
    }

    /** The key of DUKPT slot 0 or 1 for its KSN: the written key encrypting the KSN (zero-padded to 16 bytes). */
    private byte[] dukpt(int slot) {
        return Des.ecb(true, StringUtils.convertHexToBytes(dukptKey[slot]), StringUtils.convertHexToBytes(ksn[slot] + "000000000000"));
    }

    private static String decrypt(String key, String data) {
        return StringUtils.convertBytesToHex(Des.ecb(false, StringUtils.convertHexToBytes(key), StringUtils.convertHexToBytes(data)));
    }

    static String checkValue(String key) {
        return StringUtils.convertBytesToHex(Des.ecb(true, StringUtils.convertHexToBytes(key), new byte[8])).substring(0, 8);
    }

    private void answer(String payload) {
        int length = payload.length() / 2 + 1;
        if (length > 0xfe)
            throw new IllegalArgumentException("answer too long for one length byte");
        link.send(StringUtils.convertHexToBytes("25" + String.format("%02x", length) + payload));
    }
}
