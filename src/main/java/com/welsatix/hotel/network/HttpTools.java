/*
 * A single static AsyncHttpClient is shared by all callers and configured once in the static
 * block, with a 30-second timeout and no retries. post and get choose the headers for each URL
 * before sending, and results reach the caller's handler through the library's callbacks.
 */
package com.welsatix.hotel.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.UserUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * 基于 async-http 的请求（活体照片上传、核查、地图逆地址解析）；发往本应用后台的请求带登录 token（请求头 "token"）
 */
public class HttpTools {

    private static final int TIMEOUT_MS = 30000;

    /**
     * Shared by every caller, so the timeout and retry settings apply to all requests made through
     * this class.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    static {
        CLIENT.setTimeout(TIMEOUT_MS);
        // Zero retries, so a failed call goes straight to the handler's failure path.
        CLIENT.setMaxRetriesAndTimeout(0, TIMEOUT_MS);
    }

    public static RequestParams getParams() {
        // Returns fresh, empty params on each call; nothing is shared between requests.
        return new RequestParams();
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // A null context means the request is not grouped under any context for later
        // cancellation.
        CLIENT.post(null, url, headers(url), params, null, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        CLIENT.get(null, url, headers(url), null, handler);
    }

    /** 本应用后台的地址带 token，其他（第三方）地址不带 */
    private static Header[] headers(String url) {
        String token = UserUtils.getUserToken();
        // With a non-empty token, BASE_URL+"/upload" gets a token header while a map-service URL
        // gets none. A null or empty token sends no header, even to the backend.
        if (url.startsWith(Constants.BASE_URL) && token != null && !token.isEmpty()) {
            return new Header[]{new BasicHeader("token", token)};
        }
        // Returns an empty array rather than null, so the client always receives a header array.
        return new Header[0];
    }
}
