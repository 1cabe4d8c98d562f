package device.symevan;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES of the reader and card stand-ins (16-byte keys, K1 K2 K1; data zero-padded to 8 bytes). */
public final class Des {

    public static byte[] ecb(boolean encrypt, byte[] key, byte[] data) {
        return run("DESede/ECB/NoPadding", encrypt, key, data);
    }

    /** CBC-MAC with a zero IV: the last block. */
    static byte[] mac(byte[] key, byte[] data) {
        byte[] out = run("DESede/CBC/NoPadding", true, key, data);
        return java.util.Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    private static byte[] run(String transformation, boolean encrypt, byte[] key, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            byte[] padded = java.util.Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(k, "DESede");
            if (transformation.contains("CBC"))
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
            else
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
            return cipher.doFinal(padded);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Des() {
    }
}
