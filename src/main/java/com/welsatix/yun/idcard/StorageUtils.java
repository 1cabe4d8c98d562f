/*
 * Holds one static helper that picks a cache folder and creates it if needed.
 */
package com.welsatix.yun.idcard;

import android.content.Context;

import java.io.File;

/**
 * 照片等临时文件的目录
 */
public class StorageUtils {

    /**
     * 应用的缓存目录（有外部存储时用外部的），以路径分隔符结尾，可直接接文件名
     */
    public static String getCacheFile(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The mkdirs result is ignored; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
