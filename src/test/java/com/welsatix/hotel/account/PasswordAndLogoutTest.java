/*
 * Robolectric tests for changing the password, setting a new one without verification, logging out
 * from the settings and the pcheck Mine page, and choosing a server. setUp starts ScreensBackend,
 * logs in, and stores a server address and the "should know" mark. assertLoggedOut then checks
 * that logging out clears the token and the shop id but keeps those two values. The login checks
 * reuse RegisterAndResetTest's helpers, whose tap waits 800 ms after each click.
 */
package com.welsatix.hotel.account;

import static com.welsatix.hotel.ScreensBackend.pump;
import static com.welsatix.hotel.account.RegisterAndResetTest.logsIn;
import static com.welsatix.hotel.account.RegisterAndResetTest.tap;
import static com.welsatix.hotel.account.RegisterAndResetTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.suke.widget.SwitchButton;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.SetNewPwdNoVerificationActivity;
import com.welsatix.hotel.activity.SettingActivity;
import com.welsatix.hotel.activity.UpdatePwdActivity;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.pcheck.ui.MainCheckActivity;
import com.welsatix.hotel.pcheck.ui.MineFragment;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password, new password without verification, log out, settings, the server choice */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLogoutTest {

    /**
     * One shared preferences helper, read by the assertions after each screen has written to it.
     */
    private final PerferenceUtils prefs = PerferenceUtils.getInstance();

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        // These two values are set before any screen runs so that assertLoggedOut can prove a
        // logout keeps them.
        prefs.putData("server", "http://10.0.0.5:8080/");
        prefs.putData("user_should_know", true);
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * Reads the intents started by this one activity, so intents from other activities don't mix
     * in.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** logged out: the token and the shop are gone, the chosen server and the "should know" mark are kept */
    private void assertLoggedOut(boolean tokenKept) {
        // tokenKept is true only for the pcheck logout, which is expected to leave the token in
        // place.
        assertEquals(tokenKept, !UserUtils.getUserToken().isEmpty());
        // The default 0 is also what a cleared shop id reads as, so a missing key passes as logged
        // out.
        assertEquals(0, prefs.getData("current_housere_source_id", 0));
        assertEquals("http://10.0.0.5:8080/", prefs.getData("server", ""));
        assertTrue(prefs.getData("user_should_know", false));
    }

    @Test
    public void changingThePasswordNeedsTheOldOneThenLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // "abc000" is not the account's password; the later checks show "abc123" is the one that
        // logs in.
        type(update, R.id.et_init_pwd, "abc000");
        type(update, R.id.et_new_pwd, "abc456");
        type(update, R.id.et_repeat_pwd, "abc457");
        // The repeat "abc457" differs from the new "abc456", so the mismatch check stops the
        // request first.
        tap(update, R.id.btn_preserve);
        assertEquals("两次新密码不相同", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_repeat_pwd, "abc456");
        tap(update, R.id.btn_preserve);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // After both refusals no activity was started.
        assertNull(next(update));

        type(update, R.id.et_init_pwd, "abc123");
        tap(update, R.id.btn_preserve);
        Intent login = next(update);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with repeatPwd 1, and both the token and the shop id are
        // cleared.
        assertEquals(1, login.getIntExtra("repeatPwd", 0));
        assertTrue(update.isFinishing());
        assertLoggedOut(false);

        // Each logsIn builds a new LoginActivity, so the old password is refused and only the new
        // one reaches the main screen.
        assertFalse(logsIn("13800000000", "abc123"));
        assertTrue(logsIn("13800000000", "abc456"));
    }

    @Test
    public void theNewPasswordWithoutVerificationKeepsThePrefsButTheOldLoginEnds() throws Exception {
        String token = UserUtils.getUserToken();
        SetNewPwdNoVerificationActivity set = Robolectric.buildActivity(SetNewPwdNoVerificationActivity.class).setup().get();
        // An empty form is refused with the empty-password toast before the fields are compared.
        tap(set, R.id.bt_commit);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_before_pwd, "abc123");
        type(set, R.id.et_pwd, "abc456");
        type(set, R.id.et_define_pwd, "abc457");
        tap(set, R.id.bt_commit);
        assertEquals("两次密码不相同！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_define_pwd, "abc456");
        tap(set, R.id.bt_commit);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        // Unlike the password change, this screen stays open after starting the login.
        assertFalse(set.isFinishing());
        // The local token is kept, yet the backend answers 401 for it, so the old session has
        // ended on the server.
        assertEquals(token, UserUtils.getUserToken());
        assertTrue(ScreensBackend.post("sys/user/info", "{}", token).contains("\"code\":401"));
        // The login request is posted directly with the MD5 of the new password, which is the form
        // the backend accepts.
        String md5 = com.welsatix.hotel.utils.Md5Util.getMd5("abc456");
        assertTrue(ScreensBackend.post("sys/login", "{\"mobile\":\"13800000000\",\"password\":\"" + md5 + "\"}", null)
                .contains("\"code\":200"));
    }

    @Test
    public void settingsStoreTheCameraAndLogOut() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton camera = settings.findViewById(R.id.switch_button);
        // The switch starts checked, and each toggle flips camera_type between 0 and 1.
        assertTrue(camera.isChecked());
        camera.toggle();
        // The preference is read only after 500 ms of main-looper time have run after the toggle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The default is the opposite of the value expected, so an unwritten key fails the check.
        assertEquals(0, prefs.getData("camera_type", 1));
        camera.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, prefs.getData("camera_type", 0));

        tap(settings, R.id.rl_logout);
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertLoggedOut(false);
    }

    @Test
    public void thePcheckMineLogsOutAfterConfirmingAndKeepsTheToken() throws Exception {
        MainCheckActivity main = Robolectric.buildActivity(MainCheckActivity.class).setup().get();
        pump(800);
        // mine stays null if no MineFragment is attached, and the click below then throws.
        Fragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = f;
            }
        }
        mine.getView().findViewById(R.id.cv_logout).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录吗？", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancelling the dialog starts nothing and leaves the main screen open.
        assertNull(next(main));
        assertFalse(main.isFinishing());

        mine.getView().findViewById(R.id.cv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // This logout passes logout=true to the login screen and keeps the token, hence
        // assertLoggedOut(true).
        assertTrue(login.getBooleanExtra("logout", false));
        assertTrue(main.isFinishing());
        assertLoggedOut(true);
    }

    @Test
    public void theServerChoiceStoresTheServerAndReturnsToLogin() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // showDialog is private, so it is called through reflection.
        Method showDialog = SettingActivity.class.getDeclaredMethod("showDialog");
        showDialog.setAccessible(true);
        showDialog.invoke(settings);
        DataPickerDialog picker = (DataPickerDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.lv_data);
        // getChildAt(3) needs the list already laid out; position 3 is the server whose address is
        // checked below.
        list.performItemClick(list.getChildAt(3), 3, 3);
        picker.findViewById(R.id.tv_define).performClick();
        assertEquals("https://app.lodging.example/", prefs.getData("server", ""));
        // Choosing a server clears the token and returns to the login screen.
        assertEquals("", UserUtils.getUserToken());
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
    }
}
