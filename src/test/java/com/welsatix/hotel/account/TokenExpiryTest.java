/*
 * Robolectric tests for an ended login in two paths: MainActivity's own start-up request answered
 * with 401, and an order action refused after the session is logged out on the backend. started()
 * drains the application's queue of started activities into class names, which also clears the
 * intents launched during start-up. Each test starts its own backend, and tearDown stops it.
 */
package com.welsatix.hotel.account;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.LoginExpireDialogActivity;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.dialog.OrderDeleterDialog;
import com.welsatix.hotel.enums.OrderTabEnum;
import com.welsatix.hotel.fragment.order.OrderFragment;
import com.welsatix.hotel.fragment.order.TabFragment;
import com.welsatix.hotel.pcheck.ui.LoginActivity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An expired login, from MainActivity's own 401 and from the order list's "token_failed" broadcast */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * An intent with no component is listed by its action, so implicit intents show up too.
     */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theMainScreenGoesBackToLoginWhenTheServerNoLongerKnowsTheToken() throws Exception {
        ScreensBackend.start();
        // The token is stored directly, without ScreensBackend.loggedIn(), so the backend does not
        // know it.
        PerferenceUtils.getInstance().putData("token", "0123456789abcdef0123456789abcdef");
        PerferenceUtils.getInstance().putData("current_housere_source_id", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(1500);
        assertTrue(main.isFinishing());
        assertTrue(started().contains(LoginActivity.class.getName()));
        // The token is cleared along with the return to the login screen.
        assertEquals("", UserUtils.getUserToken());
    }

    @Test
    public void anOrderRefusedForAnEndedLoginOpensTheExpiryDialogWhichLeadsToLogin() throws Exception {
        // Booking B100's checkInState goes from 0 to 2 in the fixture; the test then expects it on
        // the list of tab 5.
        ScreensBackend.start(ScreensBackend.STATE.replace("\"checkInState\":0,\"bathId\":\"B100\"", "\"checkInState\":2,\"bathId\":\"B100\""));
        ScreensBackend.loggedIn();
        // This is a static field, so it is set here before the activity is built, and values left
        // by earlier tests are overwritten.
        OrderFragment.currentResourceID = 10; // the shop the orders tab last showed, as an earlier test left it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(1500);
        main.findViewById(R.id.rb_tab_order).performClick();
        pump(1000);
        ((TabLayout) main.findViewById(R.id.fragment_main_order_tablayout)).getTabAt(5).select();
        pump(1000);
        RecyclerView cancelled = null;
        for (Fragment f : ScreensBackend.orderTabs(main)) {
            // Picks the tab fragment whose argument is ALREADY_CANCLE, the list that holds the
            // edited booking.
            if (f instanceof TabFragment && f.getArguments().getSerializable("TabFragment_mCurrentTab") == OrderTabEnum.ALREADY_CANCLE) {
                cancelled = f.getView().findViewById(R.id.rlv_list);
            }
        }
        // Draining the queue here means the next intent read is the one caused by the refused
        // order action.
        started();
        // the login ends elsewhere (the operator logged out on another phone)
        ScreensBackend.post("sys/logout", "{}", UserUtils.getUserToken());
        cancelled.getChildAt(0).findViewById(R.id.item_main_order_tab_card_btn_layout_second).performClick();
        OrderDeleterDialog confirm = (OrderDeleterDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_define).performClick();
        pump(1000);
        Intent expired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginExpireDialogActivity.class.getName(), expired.getComponent().getClassName());
        // Only the expiry dialog activity is started; the main screen stays open until the dialog
        // is answered.
        assertFalse(main.isFinishing());

        LoginExpireDialogActivity dialog = Robolectric.buildActivity(LoginExpireDialogActivity.class, expired).setup().get();
        // onKeyDown returns true for back and the dialog stays open, so back cannot dismiss it.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.rl_login).performClick();
        assertTrue(dialog.isFinishing());
        // The login button closes both the dialog and the main screen, starts the login and clears
        // the token.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserUtils.getUserToken());
    }
}
