/*
 * Converts between bitmaps and Base64 text, encoding as full-quality JPEG and decoding with or
 * without a data-URI prefix.
 */
package com.welsatix.hotel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与 Base64 文本互转
 */
public class Base64Util {

    /**
     * 图片转 JPEG 的 Base64（不换行）；图片为空时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the output on one line, with no newline inserted every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64 文本（可带 "data:image/...;base64," 前缀）转图片；无法解码时返回 null
     */
    public static Bitmap convertStringToB64(String base64) {
        if (base64 == null) {
            return null;
        }
        String data = base64.trim();
        // Everything up to and including "base64," is dropped, so "data:image/png;base64,AAAA" is
        // decoded from "AAAA".
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Malformed Base64 throws and is caught below; well-formed bytes that are not an image
            // make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
