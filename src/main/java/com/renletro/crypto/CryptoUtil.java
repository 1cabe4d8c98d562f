package com.renletro.crypto;

import android.util.Base64;

import com.renletro.codec.CryptoHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/** Text encryption for the result upload: {@link CryptoHelper}'s cipher, Base64 text. */
public class CryptoUtil {
    public static String encrypt(String plain, String key) {
        byte[] b = CryptoHelper.crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /** @return null when the text was not made with this key */
    public static String decrypt(String text, String key) {
        byte[] b = CryptoHelper.crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), key.getBytes(StandardCharsets.UTF_8));
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
