/*
 * Reads only code and msg through ResultInfo.toJson; a numeric code comes back as its string form,
 * so 401 and "401" both read as "401".
 */
package com.welsatix.hotel.bean;

import org.json.JSONObject;

/**
 * 应答中的登录状态：code 为 "401" 时 token 已失效
 */
public class TokenResultInfo {
    public String code;
    public String msg;

    public static TokenResultInfo parse(String json) {
        TokenResultInfo info = new TokenResultInfo();
        JSONObject object = ResultInfo.toJson(json);
        info.code = object.optString("code", null);
        info.msg = object.optString("msg", null);
        return info;
    }
}
