package com.welsatix.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.internal.DebouncingOnClickListener;

import com.welsatix.hotel.fragment.order.OrderFragment;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import server.Backend;

/**
 * The backend replacement for the screen tests. Constants.BASE_URL is read once per test JVM, so the first call
 * points the "server" setting at a loopback port and every later call starts a fresh backend there, with one
 * operator (13800000000 / abc123, attested, balance 20), shop 10 "玫瑰院子" with type 20 "大床房", rooms 101
 * (lock AA:BB:CC:DD:EE:FF) and 102, and a booking B100 of 102 for 张三.
 */
public final class ScreensBackend {

    public static final String STATE = "{\"users\":[{\"userId\":1,\"mobile\":\"13800000000\",\"password\":\"abc123\",\"state\":1,\"last\":20}],"
            + "\"shops\":[{\"id\":10,\"userId\":1,\"name\":\"玫瑰院子\"}],"
            + "\"types\":[{\"id\":20,\"fkHouseResources\":10,\"name\":\"大床房\"}],"
            + "\"rooms\":[{\"id\":30,\"fkHouseTypeId\":20,\"name\":\"101\"},{\"id\":31,\"fkHouseTypeId\":20,\"name\":\"102\",\"relevenceState\":1,\"fkWyfbm\":\"W1\"}],"
            + "\"locks\":[{\"mac\":\"AA:BB:CC:DD:EE:FF\",\"fkHouseResourcesId\":10,\"fkRoomId\":30,\"key\":\"AAAAAAAAAAAAAAAAAAAAAA==\"}],"
            + "\"orders\":[{\"id\":40,\"userId\":1,\"shopId\":10,\"typeId\":20,\"roomId\":31,\"checkInState\":0,\"bathId\":\"B100\","
            + "\"checkInTime\":\"2030-01-01 14:00:00\",\"checkOutTime\":\"2030-01-02 12:00:00\",\"createTime\":\"2029-12-01 10:00:00\"}],"
            + "\"passengers\":[{\"id\":50,\"bathId\":\"B100\",\"name\":\"张三\",\"no\":\"110101199003074514\",\"tel\":\"13900000000\"}],\"seq\":100}";

    private static Backend backend;
    private static String base;

    /** a fresh backend at Constants.BASE_URL; returns that URL */
    public static synchronized String start() throws IOException {
        return start(STATE);
    }

    /** the same with another state (e.g. STATE edited) */
    public static synchronized String start(String stateJson) throws IOException {
        clicksTaken();
        // Only the first call in a JVM chooses the port, because Constants.BASE_URL is fixed once
        // read.
        if (base == null) {
            // Port 0 lets the system pick a free port. The socket is closed right away so the
            // backend can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                // a deployment path, as on the server: the app's "/sys/..." paths then arrive as "/hotel-server//sys/..."
                PerferenceUtils.getInstance().putData("server", "http://127.0.0.1:" + socket.getLocalPort() + "/hotel-server/");
            }
            // Read only after the "server" setting is stored, so Constants picks up the loopback
            // URL.
            base = Constants.BASE_URL;
            // Fails fast if something in the JVM read Constants earlier. Every request would
            // otherwise go to the wrong host.
            if (!base.startsWith("http://127.0.0.1:")) {
                throw new IllegalStateException("Constants was read before the test backend was set up: " + base);
            }
        }
        // The previous backend must release the port before a new one binds the same port.
        if (backend != null) {
            backend.stop();
        }
        // Each start gets its own copy of the state, so a test's changes do not carry into the
        // next test.
        File state = File.createTempFile("screens-state", ".json");
        state.deleteOnExit();
        Files.write(state.toPath(), stateJson.getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(Integer.parseInt(base.replaceAll(".*:(\\d+)/.*", "$1")), state);
        return base;
    }

    /**
     * ButterKnife takes one click per frame; a click at the end of an earlier test left that latch shut (the message
     * that opens it again went with that test's main looper), which would swallow every later click
     */
    public static void clicksTaken() {
        try {
            Field latch = DebouncingOnClickListener.class.getDeclaredField("enabled");
            latch.setAccessible(true);
            // The field is static, so no instance is passed. The latch is forced open before each
            // backend start.
            latch.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** logs the operator in at the backend and stores the token and the current shop as the login screen would */
    public static void loggedIn() throws Exception {
        String answer = post("sys/login", "{\"mobile\":\"13800000000\",\"password\":\"abc123\"}", null);
        PerferenceUtils prefs = PerferenceUtils.getInstance();
        prefs.putData("token", new JSONObject(answer).getString("token"));
        // Shop 10 "玫瑰院子" is the shop that STATE gives to user 1.
        prefs.putData("current_housere_source_id", 10);
        prefs.putData("current_housere_source_name", "玫瑰院子");
    }

    /** a JSON request straight to the backend (another client of the same account), its answer */
    public static String post(String path, String json, String token) throws IOException {
        // No leading slash is needed, because base ends with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an error status, so a rejected request
        // fails the caller.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** the newest captcha or SMS code ("captcha", "sms") the backend printed */
    public static String lastCode(String kind) {
        // Valid only after start. Before that, or after stop, backend is null.
        return backend.lastCode(kind);
    }

    /** a click, then the frame after it (ButterKnife takes one click per frame) */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper while the app's requests come back */
    public static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets the backend threads answer. The idle delivers whatever they posted
            // back to the main looper.
            Thread.sleep(20);
        }
        // One more idle delivers anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the order tab's pages, which OrderFragment keeps in its own fragment manager */
    public static List<Fragment> orderTabs(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                return f.getChildFragmentManager().getFragments();
            }
        }
        // Empty when no OrderFragment is attached to the activity.
        return Collections.emptyList();
    }

    public static void stop() {
        if (backend != null) {
            backend.stop();
            // Cleared so that a second stop, or the next start, does not stop this backend again.
            backend = null;
        }
    }
}
