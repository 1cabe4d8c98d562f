/*
 * Volley JSON request to the backend that changes only the header set, so JSON requests and string
 * requests carry the login token in the same way.
 */
package com.welsatix.hotel.application;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 发往后台的 JSON 请求（JSON 对象请求体与应答），带上登录 token
 */
public class HttpJsonRequest extends JsonObjectRequest {

    public HttpJsonRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // withToken builds a new map from Volley's default headers, so the map returned by super
        // is not changed.
        return HttpStringRequest.withToken(super.getHeaders());
    }
}
