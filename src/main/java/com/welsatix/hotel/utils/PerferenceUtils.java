/*
 * Wraps one private shared-preferences file in a singleton that init must create before
 * getInstance returns anything but null. Overloads pick the value type, and each write updates
 * memory at once while saving to disk in the background.
 */
package com.welsatix.hotel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享文件存取：应用的全部持久状态（token、当前房源、用户信息等）
 */
public class PerferenceUtils {

    private static final String NAME = "hotel_preferences";

    private static PerferenceUtils instance;

    private final SharedPreferences preferences;

    private PerferenceUtils(Context context) {
        // Using the application context keeps the singleton from holding on to whichever activity
        // called init.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PerferenceUtils(context);
    }

    public static PerferenceUtils getInstance() {
        return instance;
    }

    /**
     * Reading a key as a different type from the one it was stored with throws ClassCastException.
     */
    public int getData(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getData(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 清除全部数据
     */
    public void cleatData() {
        preferences.edit().clear().apply();
    }
}
