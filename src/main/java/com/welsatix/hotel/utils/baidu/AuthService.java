/*
 * Exchanges a fixed client id and secret for an access token with one blocking GET request,
 * reading the body whether the call succeeded or failed and returning its token field or null.
 * Network and JSON errors are logged and also end in null, and an opened connection is closed in
 * every case.
 */
package com.welsatix.hotel.utils.baidu;

import com.welsatix.hotel.utils.debug.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 百度 AI 开放平台的鉴权：用 API Key / Secret Key 换取 access_token（在后台线程调用）
 */
public class AuthService {

    /** 百度云应用的 API Key 与 Secret Key */
    private static final String API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
    private static final String AUTH_HOST = "https://aip.baidubce.com/oauth/2.0/token?";

    /**
     * @return access_token；网络失败或鉴权被拒时为 null
     */
    public static String getAuth() {
        String getAccessTokenUrl = AUTH_HOST
                + "grant_type=client_credentials"
                + "&client_id=" + API_KEY
                + "&client_secret=" + SECRET_KEY;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getAccessTokenUrl).openConnection();
            connection.setRequestMethod("GET");
            // Five-second connect and read limits keep a stalled network from blocking the calling
            // thread indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int status = connection.getResponseCode();
            // Codes of 400 and up put the body on the error stream, so a refusal's JSON is still
            // read and its error_description logged.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // With a null fallback, a body lacking access_token yields null rather than an empty
            // string.
            String token = json.optString("access_token", null);
            if (token == null) {
                LogUtil.d("baidu auth refused: " + json.optString("error_description"));
            }
            return token;
        } catch (IOException | JSONException e) {
            LogUtil.d("baidu auth failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
