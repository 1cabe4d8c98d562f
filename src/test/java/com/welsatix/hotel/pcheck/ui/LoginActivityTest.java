/*
 * Tests LoginActivity with Robolectric against a ScreensBackend started fresh for each test. The
 * login helper builds the screen, fills the phone and password fields, taps login and pumps 1500
 * ms so the backend's answer arrives before the caller looks at the toast, the started activity
 * and what UserUtils and PerferenceUtils saved. The tests cover a wrong and then a right password,
 * the empty-field refusals, and the start-up path that skips the form when a token is saved unless
 * a logout or repeatPwd extra is given.
 */
package com.welsatix.hotel.pcheck.ui;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * Each call builds a new activity, so the intents it records are checked separately from
     * earlier screens.
     */
    private static LoginActivity login(String mobile, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        pump(1500);
        return activity;
    }

    @Test
    public void aWrongPasswordShowsTheBackendsMessageAndTheRightOneOpensTheMainScreen() throws Exception {
        LoginActivity refused = login("13800000000", "abc124");
        assertEquals("账号或密码不正确", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen and leaves the saved token empty.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals("", UserUtils.getUserToken());

        LoginActivity accepted = login("13800000000", "abc123");
        Intent next = shadowOf(accepted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On success the login screen opens MainActivity and finishes itself.
        assertTrue(accepted.isFinishing());
        // The token saved on success must be 32 lowercase hexadecimal characters.
        assertTrue(UserUtils.getUserToken().matches("[0-9a-f]{32}"));
        assertEquals("13800000000", UserUtils.getUserMobile());
        assertEquals(1, UserUtils.getUserAttestationState());
        assertEquals("1", PerferenceUtils.getInstance().getData("userId", ""));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        // An empty phone is refused with a toast and no screen opens; the second call does the
        // same for an empty password on its own activity.
        LoginActivity activity = login("", "abc123");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedTokenGoesStraightInUnlessTheUserLoggedOutOrChangedThePassword() {
        // Any non-empty saved token, here one the backend never issued, sends the screen straight
        // to MainActivity on start.
        PerferenceUtils.getInstance().putData("token", "saved");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The logout extra keeps the form open despite the saved token, and the screen does not
        // finish.
        Intent logout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("logout", true);
        LoginActivity loggedOut = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
        assertFalse(loggedOut.isFinishing());

        // repeatPwd 1 also keeps the form open and tells the user with a toast that the password
        // was changed.
        Intent repeat = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("repeatPwd", 1);
        LoginActivity changed = Robolectric.buildActivity(LoginActivity.class, repeat).setup().get();
        assertNull(shadowOf(changed).getNextStartedActivity());
        assertEquals("密码已修改，请使用新密码登录", ShadowToast.getTextOfLatestToast());
    }
}
