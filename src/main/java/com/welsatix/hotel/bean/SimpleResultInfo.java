/*
 * Parses a response carrying code, msg and url through ResultInfo.toJson.
 */
package com.welsatix.hotel.bean;

import org.json.JSONObject;

/**
 * 带地址的应答：code、msg、url
 */
public class SimpleResultInfo {
    public String code;
    public String msg;
    public String url;

    public static SimpleResultInfo parse(String json) {
        SimpleResultInfo info = new SimpleResultInfo();
        JSONObject object = ResultInfo.toJson(json);
        info.code = object.optString("code", null);
        info.msg = object.optString("msg", null);
        // url is null when the key is missing or the text is not JSON, so callers must check it
        // before loading it.
        info.url = object.optString("url", null);
        return info;
    }
}
