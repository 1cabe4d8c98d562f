package com.renletro.photo;

import android.util.Base64;

/** Text form of binary data (Base64 without line breaks). */
public class PhotoDecoder {
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
