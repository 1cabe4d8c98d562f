/*
 * Decrypts hex data with Triple-DES in ECB mode without padding; the hex key is expanded to the 24
 * bytes DESede needs before the cipher is built.
 */
package com.symevan.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES (ECB, no padding) on hex strings; a 16-byte key is used as K1 K2 K1. */
public final class MessageDigestUtils {

    public static String decodeTripleDES(String hexData, String hexKey) throws Exception {
        return StringUtils.convertBytesToHex(tripleDES(Cipher.DECRYPT_MODE, StringUtils.convertHexToBytes(hexData),
                StringUtils.convertHexToBytes(hexKey)));
    }

    private static byte[] tripleDES(int mode, byte[] data, byte[] key) throws Exception {
        if (key.length != 16 && key.length != 24)
            throw new IllegalArgumentException("3DES key must be 16 or 24 bytes");
        // For a 16-byte key K1K2 the array becomes K1 K2 K1: bytes 0-15 are the key, and bytes
        // 16-23 repeat its first 8 bytes.
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, key.length);
        if (key.length == 16)
            System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        // With NoPadding the data must be a multiple of 8 bytes, otherwise doFinal throws.
        return cipher.doFinal(data);
    }

    private MessageDigestUtils() {
    }
}
