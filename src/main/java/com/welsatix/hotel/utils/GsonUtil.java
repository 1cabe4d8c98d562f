/*
 * Parses JSON into an object of the given class with one shared Gson instance, turning parse
 * failures into a logged null.
 */
package com.welsatix.hotel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welsatix.hotel.utils.debug.LogUtil;

/**
 * JSON 转对象
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * @return 解析所得对象；json 为空或格式不符时为 null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // A null or empty json string yields null here without throwing.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            LogUtil.d("json parse failed: " + e.getMessage());
            return null;
        }
    }
}
