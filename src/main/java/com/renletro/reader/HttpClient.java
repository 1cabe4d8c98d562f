/*
 * Posts a UTF-8 form body to a URL and collects the reply as text: the status code, with the body
 * read from the normal or the error stream. Any I/O failure gives status -1.
 */
package com.renletro.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP POST of a form body. */
public class HttpClient {
    /** @return the answer; status -1 and no body when the server could not be reached */
    public static HttpResponse post(String url, String body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // From status 400 upward the body comes from the error stream, which may be null, and
            // then the body stays empty.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                // The loop ends on -1 at end of stream and also on a read of 0.
                for (int n; (n = in.read(buf)) > 0; )
                    b.write(buf, 0, n);
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return new HttpResponse(status, b.toString("UTF-8"));
        } catch (IOException e) {
            DebugLog2.warn("HttpClient", url + ": " + e);
            return new HttpResponse(-1, null);
        } finally {
            // Frees the connection on every path, after success or failure.
            if (c != null)
                c.disconnect();
        }
    }
}
