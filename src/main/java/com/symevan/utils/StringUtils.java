package com.symevan.utils;

/** Hex helpers: hex is lower case without spaces. */
public final class StringUtils {

    /** Each byte of the hex string as one character. */
    public static String covertHexToASCII(String hex) {
        byte[] bytes = convertHexToBytes(hex);
        StringBuilder s = new StringBuilder(bytes.length);
        for (byte b : bytes)
            s.append((char) (b & 0xff));
        return s.toString();
    }

    /** Each character (0-255) of the string as one hex byte. */
    public static String convertStringToHex(String s) {
        StringBuilder hex = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++)
            hex.append(String.format("%02x", s.charAt(i) & 0xff));
        return hex.toString();
    }

    public static byte[] convertHexToBytes(String hex) {
        hex = hex.replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static String convertBytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private StringUtils() {
    }
}
