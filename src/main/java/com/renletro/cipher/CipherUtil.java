package com.renletro.cipher;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption with a public key given as Base64 X.509 text; {@code bits} is the key size, the data goes in blocks. */
public class CipherUtil {
    public static byte[] encrypt(byte[] data, String key, int bits) throws Exception {
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        int block = bits / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block)
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        return out.toByteArray();
    }
}
