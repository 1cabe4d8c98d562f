/*
 * Turns a byte array into hex text through HexUtils, giving an empty string for null.
 */
package com.renletro.connect;

/** Bytes as hex text. */
public class BytesToText {
    public static String convert(byte[] b) {
        return b == null ? "" : HexUtils.bytesToHex(b, b.length);
    }

    public static String toText(byte[] b) {
        return convert(b);
    }
}
