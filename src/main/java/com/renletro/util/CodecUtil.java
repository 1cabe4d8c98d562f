package com.renletro.util;

import java.nio.charset.StandardCharsets;

public class CodecUtil {
    /** A name as the master controller takes it: its UTF-8 bytes. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
