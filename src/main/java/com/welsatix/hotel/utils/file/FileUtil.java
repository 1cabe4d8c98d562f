/*
 * Writes text to one file, creating missing parent folders and reporting failure as false with a
 * log line.
 */
package com.welsatix.hotel.utils.file;

import android.content.Context;

import com.welsatix.hotel.utils.debug.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 把 content 写入 path（绝对路径，或应用文件目录下的相对路径）；成功返回 true
     */
    public static boolean writeFile(Context context, String path, String content) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A path such as logs/a.txt becomes logs/a.txt inside getFilesDir, with logs created
            // if needed.
            file = new File(context.getFilesDir(), path);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // An existing file is overwritten from the start, and null content leaves it empty.
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.d("write " + file + " failed: " + e.getMessage());
            return false;
        }
    }
}
