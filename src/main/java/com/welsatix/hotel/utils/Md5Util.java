/*
 * Hashes UTF-8 text with MD5 and returns the digest as lower-case hex.
 */
package com.welsatix.hotel.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5（密码在发送前取其 MD5）
 */
public class Md5Util {

    /**
     * @return 32 位小写十六进制
     */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking after the shift drops the sign of a negative byte: 0xA3 gives a then 3,
                // and 0x05 keeps its leading 0 as 05.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
