/*
 * Parses a backend response envelope into public fields. parse runs the text through toJson, which
 * the other result classes in this package also use, so null or malformed input gives an empty
 * result instead of an exception.
 */
package com.welsatix.hotel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台应答的信封：code、msg、result（如支付宝订单串）、resCode
 */
public class ResultInfo {
    public String code;
    public String msg;
    public String result;
    public int resCode;

    /**
     * 解析应答；不是 JSON（如验证码图片）时各字段为空
     */
    public static ResultInfo parse(String json) {
        ResultInfo info = new ResultInfo();
        JSONObject object = toJson(json);
        // optString with a null fallback leaves a missing key as null rather than an empty string.
        info.code = object.optString("code", null);
        info.msg = object.optString("msg", null);
        info.result = object.optString("result", null);
        // resCode uses a numeric resCode key if present, otherwise code read as an int; with
        // neither, or with a non-numeric code, it is 0. With {"code":"401"} resCode becomes 401.
        info.resCode = object.optInt("resCode", object.optInt("code"));
        return info;
    }

    static JSONObject toJson(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // 非 JSON 应答
            }
        }
        // An empty object rather than null lets every opt call in the callers run and return its
        // fallback.
        return new JSONObject();
    }
}
