/*
 * Volley string request for backend calls that adds the login token header and decodes bodies
 * itself. getHeaders passes Volley's default headers through withToken, which reads
 * UserUtils.getUserToken on each call, so a request sent after login or logout uses the token
 * current at that moment. HttpJsonRequest uses the same withToken helper.
 */
package com.welsatix.hotel.application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.welsatix.hotel.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发往后台的字符串请求：带上登录 token（请求头 "token"），应答未注明编码时按 UTF-8 解析
 */
public class HttpStringRequest extends StringRequest {

    public HttpStringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return withToken(super.getHeaders());
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley's parseCharset falls back to ISO-8859-1 by default; passing UTF-8 keeps
            // Chinese text intact when the response names no charset.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name in Content-Type ends here and reaches the error listener as
            // a ParseError, so no exception is thrown.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * headers 加上当前登录用户的 token（未登录时不加）
     */
    static Map<String, String> withToken(Map<String, String> headers) {
        // Copying lets the token be added even though Volley's default header map is immutable.
        Map<String, String> result = new HashMap<>(headers);
        String token = UserUtils.getUserToken();
        // A null or empty token means nobody is logged in, so no header is sent at all instead of
        // an empty one.
        if (token != null && !token.isEmpty()) {
            result.put("token", token);
        }
        return result;
    }
}
