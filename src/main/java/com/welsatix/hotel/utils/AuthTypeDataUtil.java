/*
 * Holds the fixed key prefix for check data kept in DtoDUtil.
 */
package com.welsatix.hotel.utils;

/**
 * 核验数据在 DtoDUtil 中的键前缀
 */
public class AuthTypeDataUtil {

    private static final String KEY = "auth_type_data_";

    public static String getKey() {
        return KEY;
    }
}
