/*
 * Parses the response to a check-in or booking into code, msg and bathId through
 * ResultInfo.toJson.
 */
package com.welsatix.hotel.bean;

import org.json.JSONObject;

/**
 * 入住/预订应答：订单号 bathId
 */
public class ResultInfoShare {
    public String code;
    public String msg;
    public String bathId;

    public static ResultInfoShare parse(String json) {
        ResultInfoShare info = new ResultInfoShare();
        JSONObject object = ResultInfo.toJson(json);
        info.code = object.optString("code", null);
        info.msg = object.optString("msg", null);
        // bathId stays null when the key is missing or the text is not JSON, so callers must check
        // it before using it.
        info.bathId = object.optString("bathId", null);
        return info;
    }
}
