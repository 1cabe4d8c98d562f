/*
 * Reads the signed-in user's and current store's saved state by fixed key from the shared
 * settings, returning zero or empty when nothing was saved, and stores the last identity as a name
 * and a number. Each call goes to PerferenceUtils, so its init must have run first.
 */
package com.welsatix.hotel.utils;

/**
 * 登录用户与当前门店的状态（保存在设置项中）
 */
public class UserUtils {

    /** 未定位时 POI 搜索使用的城市 */
    public static final String DEFAULT_CITY = "清远市";

    private static PerferenceUtils prefs() {
        return PerferenceUtils.getInstance();
    }

    /** 当前门店 id，0 = 未选择 */
    public static int getCurrentHousereSource() {
        return prefs().getData("current_housere_source_id", 0);
    }

    public static String getCurrentHousereSourceName() {
        return prefs().getData("current_housere_source_name", "");
    }

    /** 当前门店的备案状态 */
    public static int getCurrentHousereSourceRecordState() {
        return prefs().getData("current_housere_source_record", 0);
    }

    public static String getCurrentHousereSourceVersionoptimizedlock() {
        return prefs().getData("current_housere_source_versionoptimizedlock", "");
    }

    /** 最近一次门店列表的应答 */
    public static String getHousereSourceJson() {
        return prefs().getData("housere_source_json", "");
    }

    /** 实名认证状态：0 未认证，1 已认证，其他 认证失败 */
    public static int getUserAttestationState() {
        return prefs().getData("attestation_state", 0);
    }

    public static String getUserMobile() {
        return prefs().getData("user_mobile", "");
    }

    public static String getUserToken() {
        return prefs().getData("token", "");
    }

    /** 当前门店的房间数 */
    public static int getHotelRoomNum() {
        return prefs().getData("room_num", 0);
    }

    /**
     * Returns the constant city, with no lookup of a saved location.
     */
    public static String getDefaultCity() {
        return DEFAULT_CITY;
    }

    /** 最近一次核验通过（或读卡所得）的身份 */
    public static void setIDInfo(String name, String idNo) {
        // The two values go in separate writes, so they are saved under two independent keys.
        prefs().putData("id_info_name", name);
        prefs().putData("id_info_no", idNo);
    }
}
