/*
 * Exercises BasePresenter against a local HttpServer on a free loopback port. The server records
 * each request's path, token header, Cookie header and body in requests, and picks its reply by
 * path. The anonymous IBaseView records each answer, tagged by its URL minus base, in answers.
 * Each test makes presenter calls and then polls while idling the Robolectric main looper, so that
 * the replies Volley posts there reach the view. The last test also checks that 401 replies open
 * LoginExpireDialogActivity once, and open nothing when the view is a finished activity.
 */
package com.welsatix.hotel.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.welsatix.hotel.activity.LoginExpireDialogActivity;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.mvp.interfaces.IBaseView;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    /**
     * A new server is made for each test and stopped in tearDown, so no test sees another's port
     * or recorded requests.
     */
    private HttpServer server;
    private String base;
    /** what the server saw: path, token header, cookie header, body */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** what the view got: tag and answer */
    private final List<String> answers = new ArrayList<>();
    private BasePresenter presenter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the real port only after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // This runs on the server's own thread while the test thread reads the list, which is
            // why requests is a copy-on-write list; the body is read fully before any reply is
            // sent.
            requests.add(path + " token=" + exchange.getRequestHeaders().getFirst("token")
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
                    + " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = "{\"code\":200,\"msg\":\"成功\"}";
            // Paths ending in captcha.jpg get a session cookie and a non-JSON body, so that the
            // sendCode test can check the cookie is sent back; paths ending in info get code 401
            // to set off the expired-login handling; every other path gets code 200.
            if (path.endsWith("captcha.jpg")) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
                answer = "iVBORw0KGgo=";
            } else if (path.endsWith("info")) {
                answer = "{\"code\":401,\"msg\":\"token失效，请重新登录\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, because the
            // message text holds multi-byte characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // tk-1 is the token that every expected request string below carries in its token header.
        PerferenceUtils.getInstance().putData("token", "tk-1");
        presenter = new BasePresenter(App.app.getRequestQueue(), new IBaseView() {
            @Override
            public void returnData(String requestUrl, String response) {
                // Cutting off base leaves a relative tag, so an answer for base +
                // "room/queryRoomList" is stored as "room/queryRoomList" followed by the body.
                answers.add(requestUrl.substring(base.length()) + " " + response);
            }

            @Override
            public void onError(String requestUrl, VolleyError error) {
                answers.add(requestUrl.substring(base.length()) + " error " + error);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 250 times at 20 ms each, about 5 s, and idles the main looper on each pass so
     * that posted Volley responses are delivered. The list is the assertion message, so a timeout
     * shows what did arrive.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 250 && answers.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(answers.toString(), count, answers.size());
    }

    @Test
    public void sendsJsonWithTheTokenAndAnswersUnderTheUrlOrUrlPlusOther() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // The expected body below keeps this entry as a JSON null instead of dropping it.
        params.put("img", null);
        presenter.requestPostJsonObjData(base + "room/queryRoomList", params);
        // Waiting for each answer before the next call fixes the order of requests and answers, so
        // the indexes below are stable.
        awaitAnswers(1);
        presenter.requestPostJsonArrayData2(base + "passengerInfo/savePassengerReserveInfo", new JSONArray("[{\"name\":\"张三\"}]"));
        awaitAnswers(2);

        assertEquals("/room/queryRoomList token=tk-1 cookie=null body={\"img\":null,\"page\":1}", requests.get(0));
        assertEquals("/passengerInfo/savePassengerReserveInfo token=tk-1 cookie=null body=[{\"name\":\"张三\"}]", requests.get(1));
        assertEquals("room/queryRoomList {\"code\":200,\"msg\":\"成功\"}", answers.get(0));
        // The array post is answered under its URL with "other" appended, which lets a view tell
        // this reply apart from another call on the same URL.
        assertEquals("passengerInfo/savePassengerReserveInfoother {\"code\":200,\"msg\":\"成功\"}", answers.get(1));
    }

    @Test
    public void theSmsCodeRequestCarriesTheSessionOfTheCaptcha() throws Exception {
        // The reply to this call sets JSESSIONID=s1, and the sendCode request that follows must
        // carry that value back as its Cookie.
        presenter.requestPostNoParams(base + "sys/captcha.jpg");
        awaitAnswers(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");
        presenter.requestPostVerificationCodeJsonData(base + "sys/sendCode", params);
        awaitAnswers(2);

        assertEquals("sys/captcha.jpg iVBORw0KGgo=", answers.get(0));
        // Index 1 is the sendCode request; the captcha request at index 0 is not checked here.
        assertEquals("/sys/sendCode token=tk-1 cookie=JSESSIONID=s1 body={\"mobile\":\"13800000000\"}", requests.get(1));
    }

    @Test
    public void anExpiredTokenOpensTheLoginExpiredDialogOnceUnlessTheScreenHandledIt() throws Exception {
        // Two 401 replies in a row; only one dialog start is expected across both.
        presenter.requestPostJsonData(base + "sys/user/info", new HashMap<String, String>());
        presenter.requestPostJsonData(base + "sys/user/info", new HashMap<String, String>());
        awaitAnswers(2);
        Intent opened = shadowOf(App.app).getNextStartedActivity();
        assertEquals(LoginExpireDialogActivity.class.getName(), opened.getComponent().getClassName());
        // An empty second lookup shows that the second 401 did not start another dialog.
        assertNull(shadowOf(App.app).getNextStartedActivity());

        // MainActivity answers 401 itself (back to login, finish): then no dialog on top
        PerferenceUtils.getInstance().putData("token", "tk-2");
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // The screen is finished before the call, as a screen that handles 401 itself would be; it
        // must still receive the 401 body through returnData.
        screen.finish();
        new BasePresenter(App.app.getRequestQueue(), screen).requestPostJsonData(base + "sys/user/info",
                new HashMap<String, String>());
        // Same 5 s polling as awaitAnswers, but watching screen.answer, because this presenter
        // reports to the screen and not to answers.
        for (int i = 0; i < 250 && screen.answer == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("{\"code\":401,\"msg\":\"token失效，请重新登录\"}", screen.answer);
        // Both the application and the screen are checked, so that no start from either context
        // goes unnoticed.
        assertNull(shadowOf(App.app).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A minimal Activity that is also the IBaseView; it keeps only the last response. It is public
     * and static so that Robolectric can build it by class.
     */
    public static class ScreenActivity extends Activity implements IBaseView {
        String answer;

        @Override
        public void returnData(String requestUrl, String response) {
            answer = response;
        }

        @Override
        public void onError(String requestUrl, VolleyError error) {
        }
    }
}
