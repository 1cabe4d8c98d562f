/*
 * Builds every server endpoint by joining one base address with a fixed path. Since the base is
 * fixed once per process, a later change to the saved server only reaches these fields after the
 * process restarts.
 */
package com.welsatix.hotel.utils;

/**
 * 后台地址与共用常量
 * <p>
 * BASE_URL 取自设置项 "server"（SettingActivity.saveServer 写入），未设置时为正式服务器；在本类首次加载时读取，
 * 所以启动程序可以在任何界面打开前先写入该设置项。
 */
public class Constants {

    /** 正式服务器 */
    public static final String DEFAULT_SERVER = "https://app.lodging.example/";

    /** 后台根地址，以 "/" 结尾 */
    public static final String BASE_URL = readServer();

    /** 定位城市的设置项（与 LocationFragment 写入的 "city" 为同一项） */
    public static final String LOCATION_CITY = "city";

    /** 图形验证码（应答为图片的 Base64） */
    public static final String user_captcha = BASE_URL + "sys/captcha.jpg";
    /** 法人手机号验证码 */
    public static final String sentCodeUrl = BASE_URL + "sys/sendCode";
    /** 校验法人手机号 */
    public static final String user_checkLegalPersonTel = BASE_URL + "sys/checkLegalPersonTel";
    /** 实名认证 */
    public static final String user_identityAuth = BASE_URL + "sys/user/identityAuth";
    /** 版本更新 */
    public static final String user_queryAppVersionList = BASE_URL + "appVersion/queryAppVersionList";

    /** 门店列表 */
    public static final String user_HouseResourcesInfoList = BASE_URL + "houseResources/queryHouseResourcesList";
    /**
     * An alias of the store list endpoint; both names hold the same address.
     */
    public static final String userQueryHouseResourcesList = user_HouseResourcesInfoList;
    /**
     * Endpoint fields are set in declaration order after BASE_URL, which is why BASE_URL must stay
     * declared above them.
     */
    public static final String userSaveHouseResources = BASE_URL + "houseResources/saveHouseResources";
    public static final String userEditHouseResources = BASE_URL + "houseResources/editHouseResources";
    /** 房型列表 */
    public static final String user_HouseTypeList = BASE_URL + "houseType/queryHouseTypeList";

    /** 旅客（订单）列表 */
    public static final String user_passengerInfoList = BASE_URL + "passengerInfo/queryPassengerInfoList";
    /** 登记入住 */
    public static final String user_savePassengerInfo = BASE_URL + "passengerInfo/savePassengerInfo";
    /** 退房、取消订单 */
    public static final String user_checkOut = BASE_URL + "passengerInfo/checkOut";
    /** 续住、修改入住时间 */
    public static final String user_renewal = BASE_URL + "passengerInfo/renewal";

    /** 房间与门锁列表 */
    public static final String user_queryRoomLockList = BASE_URL + "room/queryRoomLockList";
    /** 绑定门锁 */
    public static final String user_saveLockInfo = BASE_URL + "lockInfo/saveLockInfo";

    /** 门店可关联的房屋备案 */
    public static final String user_queryRoomRelevenceWyfList = BASE_URL + "room/queryRoomRelevenceWyfList";
    /** 房间关联/取消关联房屋备案 */
    public static final String user_roomRelevenceWyf = BASE_URL + "room/roomRelevenceWyf";

    private static String readServer() {
        PerferenceUtils preferences = PerferenceUtils.getInstance();
        // With no settings store yet, or no saved value, the default server is used;
        // DEFAULT_SERVER is a compile-time constant, so it is already set during this early call.
        String server = preferences == null ? null : preferences.getData("server", DEFAULT_SERVER);
        if (server == null || server.trim().isEmpty()) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        // A saved value of " host:8080 " becomes "host:8080/", so each path can be appended
        // without a leading slash.
        return server.endsWith("/") ? server : server + "/";
    }
}
