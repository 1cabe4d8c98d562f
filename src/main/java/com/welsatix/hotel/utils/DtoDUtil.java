/*
 * Shares objects between screens through one process-wide map keyed by string.
 */
package com.welsatix.hotel.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面间传递大对象（如身份证照片）的内存存放处
 */
public class DtoDUtil {

    private static final Map<String, Object> DATA = new HashMap<>();

    /**
     * Both methods lock the class, so the plain HashMap is never used by two threads at once.
     */
    public static synchronized void putData(String key, Object value) {
        DATA.put(key, value);
    }

    public static synchronized Object getData(String key) {
        return DATA.get(key);
    }
}
