/*
 * Connects the WeiposSdk singleton to a WeiposService registered in SystemServices under
 * WeiposService.NAME, records the SdkListener callbacks in events, and then prints, reports errors
 * and takes photos through the modules the SDK hands out. connect() runs before each test: it
 * registers the shared service, disconnects the singleton, inits it again with this test's
 * listener, and idles so that the connection event has arrived before the test body runs.
 */
package com.renletro.client;

import static org.junit.Assert.assertEquals;

import com.renletro.sdk.ExtendedService;
import com.renletro.sdk.FontFamily;
import com.renletro.sdk.FontSize2;
import com.renletro.sdk.FontWeight;
import com.renletro.sdk.PhotographService;
import com.renletro.sdk.SdkListener;

import java.util.ArrayList;
import java.util.List;

import cn.weipass.service.WeiposService;
import device.SystemServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WangPOS SDK connects to the WUI service and prints through it. The SDK and its modules are
 * singletons that outlive a test, so every test uses the same stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiposSdkTest {
    /**
     * Static and created only on the first connect, so the printer and camera history accumulate
     * across tests.
     */
    private static WeiposService wui;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends a line, and errors carry their message, so a test can compare the full
     * sequence of events.
     */
    private final SdkListener listener = new SdkListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onError(String message) {
            events.add("error " + message);
        }
    };

    @Before
    public void connect() {
        if (wui == null)
            wui = new WeiposService(RuntimeEnvironment.getApplication().getCacheDir());
        SystemServices.add(WeiposService.NAME, wui);
        ((WeiposSdk) WeiposSdk.getInstance()).disconnect();
        WeiposSdk.getInstance().init(RuntimeEnvironment.getApplication(), listener);
        SystemServices.idle();
    }

    @Test
    public void connectsAndPrintsOnSubmit() throws Exception {
        assertEquals(List.of("connected"), events);
        assertEquals(WeiposService.VERSION, WeiposSdk.getInstance().getVersion());
        ExtendedService printer = WeiposSdk.getInstance().getService();
        // The printed list is shared across tests, so the count is taken first and only entries
        // after it are checked.
        int printed = wui.printer.printed.size();
        printer.startSession("Room 302", FontFamily.DEFAULT, FontSize2.LARGE, FontWeight.BOLD);
        // startSession alone prints nothing; the text is submitted on close, with the font, size
        // and weight values appended.
        assertEquals(printed, wui.printer.printed.size());
        printer.close();
        assertEquals("Room 302  (font 0, size 2, weight 2)", wui.printer.printed.get(printed));
    }

    @Test
    public void reportsErrorsToTheListener() throws Exception {
        // A null text is reported through onError rather than thrown, and init with a null context
        // is reported the same way after the connected event from connect().
        WeiposSdk.getInstance().getService().startSession(null, FontFamily.DEFAULT, FontSize2.SMALL, FontWeight.NORMAL);
        WeiposSdk.getInstance().init(null, listener);
        SystemServices.idle();
        assertEquals(List.of("connected", "error 打印内容为空！ ", "error Context 不能为空，请传入正确的参数！"), events);
    }

    /** A photo is read from the file the camera saved; a file gone missing is reported as such. */
    @Test
    public void photoComesFromTheSavedFile() throws Exception {
        // getModule is looked up by the service interface, and the cast exposes setListener and
        // the constructor argument PhotographSaveCallback needs.
        PhotographClient camera = (PhotographClient) ((WeiposSdk) WeiposSdk.getInstance()).getModule(PhotographService.class);
        List<String> results = new ArrayList<>();
        // A result becomes "code length" when image bytes arrive, or "code error" otherwise.
        camera.setListener((code, image, error) -> results.add(code + " " + (image != null ? image.length : error)));
        // A 4-byte shot gives "1 4"; the path that does not exist gives code 0 with its message,
        // and both arrive only after idle.
        wui.camera.shutter(new byte[]{1, 2, 3, 4});
        new PhotoSaveCallback(camera).onResult(1, "/no/such/photo.jpg");
        SystemServices.idle();
        assertEquals(List.of("1 4", "0 照片文件不存在！"), results);
    }
}
