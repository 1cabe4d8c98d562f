package com.dralero.dev.util;

import java.util.Arrays;

public class ByteArrayUtil {

    /** @return {@code length} bytes of {@code src} from {@code offset} */
    public static byte[] subArray(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }
}
