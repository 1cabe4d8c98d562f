/*
 * Robolectric tests that drive the "Mine" page of MainActivity and the screens it opens, against
 * ScreensBackend started from a JSON state string that each test may edit first. Each test builds
 * the main screen through mine(), which logs in, stores the phone number and grants the runtime
 * permissions, then switches to the Mine tab and returns its view. Started activities are read
 * from the application's shared queue through next(), which is drained before any step whose
 * intent is checked. tearDown stops the backend after every test, so the next mine() call starts
 * from a fresh state.
 */
package com.welsatix.hotel.account;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.AttestationActivity;
import com.welsatix.hotel.activity.CsiSilentLivenessActivity;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.welsatix.hotel.dialog.ShouldKnowDialog;
import com.welsatix.hotel.pcheck.ui.WebviewActivity;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attestation, "Mine", update check, share, the "should know" dialog, the web page */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Every "state":1 in the shared fixture becomes "state":0, which the Mine page shows as not
     * attested.
     */
    private static final String NOT_ATTESTED = ScreensBackend.STATE.replace("\"state\":1,", "\"state\":0,");

    @After
    public void tearDown() {
        // Stopping here keeps one test's backend state from reaching the next; the update test
        // also stops it mid-test before starting again.
        ScreensBackend.stop();
    }

    /**
     * Returns the view of page 3 of MainActivity.list, the page that holds tv_mobile and the other
     * Mine entries. The permissions are granted before the activity is built, so no permission
     * request is left pending over the screen. pump(1500) runs before the tap so the start-up
     * requests have their time to answer.
     */
    private static View mine(String state) throws Exception {
        ScreensBackend.start(state);
        ScreensBackend.loggedIn();
        PerferenceUtils.getInstance().putData("user_mobile", "13800000000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // setup() runs the whole create, start and resume sequence, so the start-up requests go
        // out here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(1500);
        tap(main.findViewById(R.id.rb_tab_mine));
        return main.list.get(3).getView();
    }

    /** a click, then the frame after it (ButterKnife takes one click per frame) */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pops one intent from the application-wide queue and returns null once it is empty, so `while
     * (next() != null)` clears whatever the start-up launched.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mineShowsTheOperatorAndItsEntriesOpenTheirScreens() throws Exception {
        View mine = mine(ScreensBackend.STATE);
        assertEquals("13800000000", text(mine, R.id.tv_mobile));
        assertEquals("已认证", text(mine, R.id.tv_attestation_state));
        assertEquals("v1.0.0", text(mine, R.id.tv_version_name));
        // userId "1" is stored during start-up; the share test later expects the same id in the
        // invitation link.
        assertEquals("1", PerferenceUtils.getInstance().getData("userId", ""));
        while (next() != null) {
        }
        tap(mine.findViewById(R.id.tv_attestation_state));
        assertEquals("您已通过认证!", ShadowToast.getTextOfLatestToast());
        // An attested operator only gets the toast, and no activity is started.
        assertNull(next());

        // the page opens in WebviewActivity, which loads it under its title or without a title bar
        tap(mine.findViewById(R.id.rl_layout_about_me));
        Intent page = next();
        // The version query value 1.0.0 matches the "v1.0.0" label read above.
        assertEquals("https://img.hotel-app.example/use_info/ms-about.html?version=1.0.0", page.getStringExtra("url"));
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page.putExtra("title", "关于我们")).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("关于我们", text(web.getWindow().getDecorView(), R.id.tv_common_title));
        // putExtra changes the same intent, so this second screen still carries the title and
        // differs only by isNeedTile being false.
        WebviewActivity bare = Robolectric.buildActivity(WebviewActivity.class, page.putExtra("isNeedTile", false)).setup().get();
        assertEquals(View.GONE, bare.findViewById(R.id.fl_common_head).getVisibility());

        // 发票 opens the photo screen with no guest to check, which closes itself
        tap(mine.findViewById(R.id.tv_invoice));
        ThreeElementCameraActivity photo = Robolectric.buildActivity(ThreeElementCameraActivity.class, next()).setup().get();
        pump(1500);
        // pump(1500) gives the photo screen time to find it has nothing to check before
        // isFinishing is read.
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndTheSameVersionIsReportedLatest() throws Exception {
        // The end of the fixture gets an appVersions list with one versionCode 2 entry marked
        // isForce 1; the offer dialog appearing at start shows it counts as newer than the running
        // build.
        View mine = mine(ScreensBackend.STATE.replace("\"seq\":100}", "\"seq\":100,\"appVersions\":[{\"versionCode\":2,"
                + "\"versionName\":\"1.1.0\",\"updateContent\":\"门锁密码可按天发送\",\"isForce\":1}]}"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 v1.1.0", shadowOf(offer).getTitle().toString());
        // a forced update cannot be put off
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(offer).isCancelable());
        // The default false means this passes only if the update flag was actually written as
        // true.
        assertTrue(PerferenceUtils.getInstance().getData("app_update_state", false));
        // The backend is stopped before mine() starts it again with the plain fixture, which has
        // no appVersions.
        ScreensBackend.stop();

        mine = mine(ScreensBackend.STATE);
        // The default here is true, so the check fails unless the second start wrote the flag back
        // to false, not merely left it unset.
        assertFalse(PerferenceUtils.getInstance().getData("app_update_state", true));
        tap(mine.findViewById(R.id.rl_layout_version));
        pump(800);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpdateOpensTheDownloadAndStaysOnScreen() throws Exception {
        mine(ScreensBackend.STATE.replace("\"seq\":100}", "\"seq\":100,\"appVersions\":[{\"versionCode\":2,"
                + "\"versionName\":\"1.1.0\",\"downloadUrl\":\"https://hotel-app.example/app.apk\",\"isForce\":1}]}"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        while (next() != null) {
        }
        // The positive button opens the download URL from the fixture as an ACTION_VIEW intent.
        tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://hotel-app.example/app.apk", download.getDataString());
        // Because the entry is forced, the offer stays on screen after the download is opened.
        assertTrue(offer.isShowing());
    }

    @Test
    public void theInvitationIsSharedToTheChosenWeChatPlatformWithTheUserId() throws Exception {
        View mine = mine(ScreensBackend.STATE);
        tap(mine.findViewById(R.id.rl_share));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is clicked while no app is installed for the share, which ends in the failure
        // toast.
        board.getListView().performItemClick(null, 0, 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name lets the next share go through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // ShareAction.getShared() is read as a growing list, so the entry at index before is the
        // one added by this tap, whatever earlier shares left in it.
        int before = ShareAction.getShared().size();
        tap(mine.findViewById(R.id.rl_share));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShareAction shared = ShareAction.getShared().get(before);
        assertSame(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
        // The invitation link carries userId=1, the id stored at start.
        assertEquals("http://ehome.hotel-app.example/m/coupon/invitation/index.html?userId=1", shared.getMedia().toUrl());
    }

    @Test
    public void anOperatorNotAttestedIsLedToTheAttestationWhichStopsAtTheLivenessLicence() throws Exception {
        View mine = mine(NOT_ATTESTED);
        assertEquals("未认证", text(mine, R.id.tv_attestation_state));
        // the "should know" dialog (never called by the app) leads to the attestation once
        Method shouldKnow = MainActivity.class.getDeclaredMethod("showUserShouldKnow");
        shouldKnow.setAccessible(true);
        MainActivity main = (MainActivity) mine.getContext();
        shouldKnow.invoke(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShouldKnowDialog);
        dialog.findViewById(R.id.tv_define).performClick();
        while (next() != null) {
        }
        // Confirming the dialog stores user_should_know as true.
        assertTrue(PerferenceUtils.getInstance().getData("user_should_know", false));
        shouldKnow.invoke(main);
        // A second call shows no new dialog, because the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        tap(mine.findViewById(R.id.tv_attestation_state));
        Intent open = next();
        assertEquals(AttestationActivity.class.getName(), open.getComponent().getClassName());
        AttestationActivity attest = Robolectric.buildActivity(AttestationActivity.class, open).setup().get();
        // Each row is name, ID number, invitation code and the toast expected; each row breaks one
        // field. The first and second rows differ only in the ID's last digit, 4 against 5.
        String[][] refused = {
                {"", "110101199003074514", "A1B2C3", "姓名或身份证号不能为空!"},
                {"张三", "110101199003074515", "A1B2C3", "身份证号错误或格式不正确"},
                {"张三", "110101199003074514", "", "请输入您的邀请码"},
        };
        for (String[] row : refused) {
            ((EditText) attest.findViewById(R.id.et_name)).setText(row[0]);
            ((EditText) attest.findViewById(R.id.et_id)).setText(row[1]);
            ((EditText) attest.findViewById(R.id.et_content)).setText(row[2]);
            attest.findViewById(R.id.btn_attestation).performClick();
            pump(200);
            // row[1] is the failure message, so a failing row names the ID it used.
            assertEquals(row[1], row[3], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) attest.findViewById(R.id.et_content)).setText("A1B2C3");
        attest.findViewById(R.id.btn_attestation).performClick();
        pump(200);
        // The liveness intent is read from the attestation activity's own queue, not from the
        // application's.
        Intent liveness = shadowOf(attest).getNextStartedActivity();
        Bundle extras = liveness.getExtras();
        assertEquals("110101199003074514", extras.getString("id"));
        assertEquals("A1B2C3", extras.getString("activationCode"));

        CsiSilentLivenessActivity check = Robolectric.buildActivity(CsiSilentLivenessActivity.class, liveness).setup().get();
        pump(200);
        // With no licence file present, the liveness screen toasts and closes itself.
        assertEquals("授权文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
        // what a passed check would broadcast closes the attestation screen
        attest.sendBroadcast(new Intent("broadcast_update_info_success"));
        pump(200);
        assertTrue(attest.isFinishing());
    }
}
