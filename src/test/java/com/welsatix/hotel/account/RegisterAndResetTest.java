/*
 * Robolectric tests for registering and resetting a password against ScreensBackend, which keeps
 * the last captcha and SMS code it issued so the tests can read them with lastCode. The helpers
 * type into fields and tap with an 800 ms pump, so each check runs after the screen has handled
 * the reply. logsIn, type and tap are package-visible and reused by PasswordAndLogoutTest.
 */
package com.welsatix.hotel.account;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.dialog.VerificationCodeDialog;
import com.welsatix.hotel.pcheck.ui.ForgetPwdActivity;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.pcheck.ui.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register (captcha, SMS code, password rule) and forgotten password, against the backend replacement */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * pump(800) after every click lets the request and its toast finish before the caller asserts.
     */
    static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        pump(800);
    }

    /** logs in on a fresh login screen; true when it went on to the main screen */
    static boolean logsIn(String mobile, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.bt_login);
        return login.isFinishing();
    }

    /**
     * Tapping send-code opens the captcha dialog; an image wider than 1 pixel shows that a real
     * captcha picture was decoded into it.
     */
    private static VerificationCodeDialog captchaDialog(RegisterActivity register) throws InterruptedException {
        tap(register, R.id.tv_sent_code);
        VerificationCodeDialog dialog = (VerificationCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_image)).getDrawable();
        assertTrue(image.getBitmap().getWidth() > 1);
        return dialog;
    }

    private static void answer(VerificationCodeDialog dialog, String captcha) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.et_input)).setText(captcha);
        dialog.findViewById(R.id.tv_define).performClick();
        pump(800);
    }

    @Test
    public void aNewAccountRegistersWithTheCaptchaAndTheSmsCodeAndThenLogsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, "13900000001");
        // The answer is chosen to differ from the issued captcha: "1111" if it is "0000",
        // otherwise "0000", so the answer is always wrong.
        answer(captchaDialog(register), "0000".equals(ScreensBackend.lastCode("captcha")) ? "1111" : "0000");
        assertEquals("图形验证码不正确", ShadowToast.getTextOfLatestToast());
        // After a wrong captcha the send button reads "重新获取", and a new captcha has to be fetched.
        assertEquals("重新获取", ((TextView) register.findViewById(R.id.tv_sent_code)).getText().toString());

        answer(captchaDialog(register), ScreensBackend.lastCode("captcha"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // After the SMS is sent the send button is disabled.
        assertFalse(register.findViewById(R.id.tv_sent_code).isEnabled());
        // The SMS code is read from the backend, which issued it for this phone number.
        type(register, R.id.et_code, ScreensBackend.lastCode("sms"));
        type(register, R.id.et_pwd, "abc456");
        type(register, R.id.et_repeat_pwd, "abc456");
        ((android.widget.CheckBox) register.findViewById(R.id.cb_protocol)).setChecked(true);
        tap(register, R.id.bt_register);
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // The new account can log in with the password it registered with.
        assertTrue(logsIn("13900000001", "abc456"));
    }

    @Test
    public void registeringIsRefusedBeforeAnyRequestUntilTheProtocolAndTheFieldsAreRight() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(register, R.id.tv_sent_code);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        // No captcha dialog opens when the phone is empty, so no request was made.
        assertNull(ShadowDialog.getLatestDialog());

        tap(register, R.id.bt_register);
        assertEquals("请先勾选用户协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) register.findViewById(R.id.cb_protocol)).setChecked(true);
        // Each row is phone, SMS code, password, repeat and the toast expected. The password rows
        // cover letters only, digits only and "ab1", which has 3 characters against the minimum of
        // 6.
        String[][] refused = {
                {"13900000001", "123456", "", "", "密码不能为空"},
                // the rule: 6-32 characters, two of letters, digits, symbols
                {"13900000001", "123456", "abcdef", "abcdef", "密码设置为6-32位，字母、数字、符号至少两种"},
                {"13900000001", "123456", "123456", "123456", "密码设置为6-32位，字母、数字、符号至少两种"},
                {"13900000001", "123456", "ab1", "ab1", "密码设置为6-32位，字母、数字、符号至少两种"},
                {"1390000", "123456", "abc456", "abc456", "手机号格式不正确"},
                {"13900000001", "", "abc456", "abc456", "验证码不能为空"},
                {"13900000001", "123456", "abc456", "abc457", "两次输入的密码不一致"},
        };
        for (String[] row : refused) {
            type(register, R.id.et_phone, row[0]);
            type(register, R.id.et_code, row[1]);
            type(register, R.id.et_pwd, row[2]);
            type(register, R.id.et_repeat_pwd, row[3]);
            tap(register, R.id.bt_register);
            // row[2] is the failure message, so a failing row names its password.
            assertEquals(row[2], row[4], ShadowToast.getTextOfLatestToast());
        }
        // a well-formed form with a code that was never sent: the backend refuses it
        type(register, R.id.et_code, "123456");
        // The phone and password still hold the last row's "13900000001" and "abc456"; only the
        // code and the repeat are reset, which makes every field valid.
        type(register, R.id.et_repeat_pwd, "abc456");
        tap(register, R.id.bt_register);
        assertEquals("短信验证码已失效，请重新获取", ShadowToast.getTextOfLatestToast());
        // A refused registration starts no activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        tap(forget, R.id.bt_sendcode);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_tel, "13900000009");
        tap(forget, R.id.bt_sendcode);
        // 13900000009 is unknown to the backend, so no code is sent; 13800000000 is the account
        // the backend starts with.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.et_tel, "13800000000");
        tap(forget, R.id.bt_sendcode);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String sms = ScreensBackend.lastCode("sms");
        assertNotNull(sms);
        type(forget, R.id.et_verificationCode, sms);
        type(forget, R.id.et_pwd, "xyz789");
        type(forget, R.id.et_repeat_pwd, "xyz788");
        tap(forget, R.id.bt_define);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_repeat_pwd, "xyz789");
        tap(forget, R.id.bt_define);
        // Resetting finishes the screen, and afterwards only the new password logs in.
        assertTrue(forget.isFinishing());

        assertFalse(logsIn("13800000000", "abc123"));
        assertTrue(logsIn("13800000000", "xyz789"));
    }
}
