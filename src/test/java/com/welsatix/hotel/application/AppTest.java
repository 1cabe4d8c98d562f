/*
 * Checks the application object that Robolectric creates: it sets App.app to itself, reports its
 * version, round-trips a preference, and sends a Volley request through its own queue to a local
 * HttpServer. The success listener and the error listener both write into one AtomicReference. A
 * failed request therefore shows up as the error's text in the final assertion, not as a silent
 * timeout.
 */
package com.welsatix.hotel.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsAndReachesTheNetworkThroughItsQueue() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.app);
        assertEquals("v1.0.0", App.appVersion);
        PerferenceUtils.getInstance().putData("camera_type", 1);
        assertEquals(1, PerferenceUtils.getInstance().getData("camera_type", 0));

        // Port 0 lets the system choose a free port, which getAddress reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AtomicReference<String> reply = new AtomicReference<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            app.getRequestQueue().add(new StringRequest(Request.Method.GET, url, reply::set, error -> reply.set(error.toString())));
            long deadline = System.currentTimeMillis() + 15000;
            // Volley delivers responses on the main looper, which Robolectric holds paused. The
            // loop idles that looper until a reply lands or 15 seconds pass, and a reply still
            // null at the deadline fails the assertion.
            while (reply.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("pong", reply.get());
        } finally {
            // Stopping in finally releases the port even when the assertion throws.
            server.stop(0);
        }
    }
}
