/*
 * Wraps a shared Volley RequestQueue so each public method builds one POST through send. send sets
 * the body, any extra headers, the timeout and a tag, then hands the raw response string to the
 * view. The tag is either the URL or the URL plus OTHER, and it doubles as the cancel key. A
 * static session cookie is shared by every presenter: any response carrying Set-Cookie replaces
 * it, and the SMS-code request sends it back, so the captcha request has to complete first.
 */
package com.welsatix.hotel.mvp.presenter;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.application.HttpStringRequest;
import com.welsatix.hotel.application.TokenFailedReceiver;
import com.welsatix.hotel.bean.TokenResultInfo;
import com.welsatix.hotel.mvp.interfaces.IBaseView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 界面与后台之间的请求：POST JSON 请求体，带登录 token，以地址（或 地址+"other"）为标记，
 * 应答原文交给界面的 returnData / onError（主线程）。应答 code 为 401 且界面未自行处理（未关闭）时，
 * 弹出登录失效框。
 */
public class BasePresenter {

    /** 部分请求的应答以 地址+OTHER 为标记，以便界面区分同一地址的两种用途 */
    public static final String OTHER = "other";

    /**
     * Timeout for the single attempt; since retries are off, this is also the whole wait.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Used only by requestPostJsonSearch.
     */
    private static final int SEARCH_TIMEOUT_MS = 30000;
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /** 获取图形验证码时后台设置的会话 cookie，发送短信验证码时带回，使后台能核对验证码 */
    private static String sessionCookie;

    /**
     * cancelRequest removes every queued request with a matching tag, whichever presenter queued
     * it.
     */
    protected final RequestQueue requestQueue;
    protected final IBaseView view;

    public BasePresenter(RequestQueue requestQueue, IBaseView view) {
        this.requestQueue = requestQueue;
        this.view = view;
    }

    /**
     * Cancels under both tag forms, because send may tag a request with either one. Volley then
     * delivers neither returnData nor onError for the cancelled requests.
     */
    public void cancelRequest(String url) {
        requestQueue.cancelAll(url);
        requestQueue.cancelAll(url + OTHER);
    }

    /** JSON 对象请求体（值多为字符串） */
    public void requestPostJsonData(String url, Map<String, ?> params) {
        send(url, url, jsonBody(params), TIMEOUT_MS, null);
    }

    /** JSON 对象请求体（值带类型，可嵌套 JSONObject / JSONArray） */
    public void requestPostJsonObjData(String url, Map<String, ?> params) {
        send(url, url, jsonBody(params), TIMEOUT_MS, null);
    }

    /**
     * 支付下单：payTag（"ali_pay" / "wechat_pay"）放在请求头 payType 中，告诉后台返回哪种支付参数
     */
    public void requestPostJsonObjData(String url, Map<String, ?> params, String payTag) {
        Map<String, String> headers = new HashMap<>();
        // The header name is fixed, and only its value changes per call.
        headers.put("payType", payTag);
        send(url, url, jsonBody(params), TIMEOUT_MS, headers);
    }

    public void requestPostJsonObjectData(String url, Map<String, ?> params) {
        send(url, url, jsonBody(params), TIMEOUT_MS, null);
    }

    /** JSON 数组请求体 */
    public void requestPostJsonArrayData(String url, JSONArray array) {
        // array must be non-null, since its compact JSON text is sent as it is.
        send(url, url, array.toString(), TIMEOUT_MS, null);
    }

    /** JSON 数组请求体，应答标记为 地址+"other" */
    public void requestPostJsonArrayData2(String url, JSONArray array) {
        // Posts to url but tags the request with url+OTHER, so a url ending in /save reports as
        // /saveother, and the view can tell this reply from a plain call to the same url.
        send(url, url + OTHER, array.toString(), TIMEOUT_MS, null);
    }

    /** 删除旅客：JSON 对象请求体，应答标记为 地址+"other" */
    public void requestPostJsonDataDeletePerson(String url, Map<String, ?> params) {
        send(url, url + OTHER, jsonBody(params), TIMEOUT_MS, null);
    }

    /** 较慢的搜索：更长的超时 */
    public void requestPostJsonSearch(String url, Map<String, ?> params) {
        send(url, url, jsonBody(params), SEARCH_TIMEOUT_MS, null);
    }

    /** 无参数的 POST（如图形验证码，应答不是 JSON）；记下后台设置的会话 cookie */
    public void requestPostNoParams(String url) {
        // A null body becomes an empty byte array in getBody. The response still passes through
        // keepSessionCookie, which is where the cookie is picked up.
        send(url, url, null, TIMEOUT_MS, null);
    }

    /** 发送短信验证码：带上获取图形验证码时的会话 cookie */
    public void requestPostVerificationCodeJsonData(String url, Map<String, String> params) {
        Map<String, String> headers = new HashMap<>();
        // If no cookie has been stored yet, no Cookie header is added and the request goes out
        // with only the base headers.
        if (sessionCookie != null) {
            headers.put("Cookie", sessionCookie);
        }
        send(url, url, jsonBody(params), TIMEOUT_MS, headers);
    }

    private static String jsonBody(Map<String, ?> params) {
        // Null params post "{}" instead of failing. Otherwise each map entry becomes a JSON
        // member; for example, a map holding phone=138 gives {"phone":"138"}.
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    private void send(String url, final String tag, final String body, int timeoutMs,
                      final Map<String, String> headers) {
        HttpStringRequest request = new HttpStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // returnData runs before checkToken. A view that reacts to 401 by
                        // finishing itself is therefore already finishing when checkToken looks,
                        // and the second dialog is skipped.
                        view.returnData(tag, response);
                        checkToken(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP-status failures go only to onError. checkToken never sees them,
                // so a 401 HTTP status is not handled by this class.
                view.onError(tag, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from the base request's headers, and putAll lets the per-call map
                // override keys of the same name, such as payType or Cookie.
                Map<String, String> all = super.getHeaders();
                if (headers != null) {
                    all.putAll(headers);
                }
                return all;
            }

            @Override
            public String getBodyContentType() {
                // Declared for every request, including the one with an empty body.
                return JSON_TYPE;
            }

            @Override
            public byte[] getBody() {
                // Encodes as UTF-8 explicitly so the bytes match the charset declared in
                // JSON_TYPE.
                return body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread before the body is parsed, so the cookie is
                // stored before the main-thread listener sees the response.
                keepSessionCookie(response);
                return super.parseNetworkResponse(response);
            }
        };
        // The same tag reaches returnData or onError and is what cancelRequest matches.
        request.setTag(tag);
        // No caching, so a repeated POST never gets its answer from a stored response.
        request.setShouldCache(false);
        // 不重发：POST 不是幂等的
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        requestQueue.add(request);
    }

    private static void keepSessionCookie(NetworkResponse response) {
        // Null when the response carries no header list; the stored cookie is then left as it was.
        if (response.allHeaders == null) {
            return;
        }
        StringBuilder cookies = new StringBuilder();
        for (Header header : response.allHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                // Keeps only the name=value part: "SESSION=ab12; Path=/; HttpOnly" becomes
                // "SESSION=ab12". The split limit of 2 stops after the first semicolon.
                String cookie = header.getValue().split(";", 2)[0].trim();
                // Two Set-Cookie headers a=1 and b=2 are joined as "a=1; b=2", the form a Cookie
                // request header expects.
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie);
            }
        }
        // Overwrites only when this response set at least one cookie, so later replies without
        // Set-Cookie keep the captcha session.
        if (cookies.length() > 0) {
            sessionCookie = cookies.toString();
        }
    }

    /**
     * 应答 code 401（登录失效）：界面已自行处理（如 MainActivity 回到登录页并关闭）时不再弹框
     */
    private void checkToken(String response) {
        // Any response whose parsed code is not the string "401" returns here. The check reads the
        // response body, not the HTTP status.
        if (!"401".equals(TokenResultInfo.parse(response).code)) {
            return;
        }
        // host stays null for a view that is neither an Activity nor a Fragment, and for a
        // Fragment that is no longer attached, whose getActivity returns null.
        Activity host = null;
        if (view instanceof Activity) {
            host = (Activity) view;
        } else if (view instanceof Fragment) {
            host = ((Fragment) view).getActivity();
        }
        // Skips only when a host is known; with no host, the dialog still goes out through the
        // application context.
        if (host != null && host.isFinishing()) {
            return;
        }
        // Falls back to App.app when no Activity can be found.
        Context context = host != null ? host : App.app;
        TokenFailedReceiver.onTokenFailed(context);
    }
}
