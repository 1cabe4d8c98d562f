/*
 * Checks an ID number in stages, returning false at the first failure: shape by regular
 * expression, a whole province code, a strictly parsed birth date no later than today and not
 * before 1900, and for 18-digit numbers a check character from a weighted sum of the first 17
 * digits.
 */
package com.welsatix.hotel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验（GB 11643：18 位，含地区、出生日期与校验码；兼容 15 位旧号）
 */
public class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** 省级行政区划代码 */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,"
            + "51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * 号码格式、地区、出生日期与校验码均正确时为 true（出生日期不存在时为 false，不抛出异常）
     */
    public static boolean isIDCard(String id) throws ParseException {
        if (id == null) {
            return false;
        }
        // Trimming and upper-casing let a lower-case x match.
        String no = id.trim().toUpperCase(Locale.ROOT);
        String birth;
        if (no.matches("\\d{17}[\\dX]")) {
            birth = no.substring(6, 14);
        } else if (no.matches("\\d{15}")) {
            // Old 15-digit numbers store a six-digit birth date, so digits 850312 become 19850312.
            birth = "19" + no.substring(6, 12);
        } else {
            return false;
        }
        // The commas make only a whole listed code match.
        if (!PROVINCES.contains("," + no.substring(0, 2) + ",")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates like 19850230 instead of rolling them into March.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return false;
        }
        if (no.length() == 15) {
            return true;
        }
        return no.charAt(17) == checkCode(no);
    }

    /**
     * 18 位号码的校验码（由前 17 位算出）
     */
    private static char checkCode(String no) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * WEIGHTS[i];
        }
        // A weighted sum of 167 gives 167 % 11 = 2, so the check character is X.
        return CHECK_CODES[sum % 11];
    }
}
