/*
 * Sends a URL-encoded form by HTTP POST and returns the whole response body as a UTF-8 string. A
 * connection failure, a timeout or a non-200 answer reaches the caller as an exception.
 */
package com.symevan.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Posts a form to a server and returns the answer's body. */
public final class NetUtils {

    public static String getString(String scheme, String host, int port, String path, List<NameValuePair> params)
            throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0)
                form.append('&');
            // Names and values are encoded as UTF-8; a pair whose value is null is sent as "key=".
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(scheme, host, port, path).openConnection();
        try {
            // Connecting and waiting for data get ten seconds each, and either timeout throws.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Only 200 counts as success; any other code, even another 2xx, throws with the code
            // and the host.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + host);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs after a return or an exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    private NetUtils() {
    }
}
