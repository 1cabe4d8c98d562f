package com.renletro.codec;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the decoded ID-card data: AES with the MD5 of the app key as its key. A decode server sends the
 * card encrypted (frame command F4) to readers that hold an app key.
 */
public class CryptoHelper {
    public byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    public byte[] process(byte[] data, byte[] key) {
        return decrypt(data, key);
    }

    /** @return null when the key does not fit the data */
    public static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key == null ? new byte[0] : key), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
