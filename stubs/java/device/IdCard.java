package device;

import com.pos.sdk.card.PosCardManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for a second-generation resident ID card and the person it belongs to. In the field of a reader it
 * answers: an empty frame with 67 00, "get serial" (00 36 00 00 08) with its 8-byte serial, GET CHALLENGE with a
 * random; its files are readable only by a security module (decode server), so other commands get 69 82.
 * It also gives what a decode server would make of it ({@link #decoded()}): the 256-byte text (UCS-2, the card's
 * field widths) and its photo, which is 1024 bytes in this stand-in's own encoding (a 32 x 32 grid of grey
 * levels, see {@code cn.com.shptbm.idcr.DecodeWlt}). On a POS terminal it is a contactless card.
 */
public class IdCard implements PosCardManager.Card {
    public final String name, sexCode, nationCode, birth, address, number, authority, validFrom, validTo;
    private final SecureRandom random = new SecureRandom();

    public IdCard(String name, String sexCode, String nationCode, String birth, String address, String number,
                  String authority, String validFrom, String validTo) {
        this.name = name;
        this.sexCode = sexCode;
        this.nationCode = nationCode;
        this.birth = birth;
        this.address = address;
        this.number = number;
        this.authority = authority;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    /** The test person of the examples and tests. */
    public static IdCard sample() {
        return new IdCard("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003074514",
                "北京市公安局东城分局", "20150601", "20350601");
    }

    /** The card's serial number (8 bytes), fixed by its number. */
    public byte[] serial() {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(number.getBytes(StandardCharsets.UTF_8)), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getType() {
        return PosCardManager.CARD_PICC;
    }

    @Override
    public byte[] getAtr() {
        return new byte[0];
    }

    @Override
    public byte[] exchange(byte[] apdu) {
        return process(apdu);
    }

    public byte[] process(byte[] apdu) {
        if (apdu.length == 0)
            return new byte[]{0x67, 0x00};
        if (apdu.length == 5 && apdu[1] == 0x36)
            return concat(serial(), new byte[]{(byte) 0x90, 0});
        if (apdu.length == 5 && apdu[1] == (byte) 0x84) {
            byte[] challenge = new byte[apdu[4] == 0 ? 8 : apdu[4]];
            random.nextBytes(challenge);
            return concat(challenge, new byte[]{(byte) 0x90, 0});
        }
        return new byte[]{0x69, (byte) 0x82};
    }

    /** The 256 text bytes: name 15, sex 1, nation 2, birth 8, address 35, number 18, authority 15, validity 8 + 8 characters. */
    public byte[] text() {
        String t = pad(name, 15) + pad(sexCode, 1) + pad(nationCode, 2) + pad(birth, 8) + pad(address, 35)
                + pad(number, 18) + pad(authority, 15) + pad(validFrom, 8) + pad(validTo, 8) + pad("", 18);
        return t.getBytes(StandardCharsets.UTF_16LE);
    }

    /** The photo: a dark oval face on a light background, its shade set by the card number. */
    public byte[] photo() {
        byte[] p = new byte[1024];
        int shade = 60 + Math.abs(number.hashCode() % 80);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++) {
                double dx = (x - 15.5) / 10, dy = (y - 14) / 13;
                p[y * 32 + x] = (byte) (dx * dx + dy * dy <= 1 ? shade : 240);
            }
        return p;
    }

    /** The decoded card as a decode server sends it: 3 bytes, text, 1 byte, photo length, photo, 3 bytes, 16-byte DN. */
    public byte[] decoded() {
        byte[] photo = photo();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, (byte) 0x90}, 0, 3);
        out.write(text(), 0, 256);
        out.write(0);
        out.write(photo.length);
        out.write(photo.length >> 8);
        out.write(photo, 0, photo.length);
        out.write(new byte[]{0, 0, (byte) 0x90}, 0, 3);
        out.write(concat(serial(), new byte[8]), 0, 16);
        return out.toByteArray();
    }

    private static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s.length() > n ? s.substring(0, n) : s);
        while (b.length() < n)
            b.append(' ');
        return b.toString();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
