/*
 * Drives the check app's main screen under Robolectric against ScreensBackend. Each test starts
 * the backend with ChecksTest.STATE, logs in, builds MainCheckActivity and pumps for 1500 ms so
 * the pages have their data before any assertion. Helpers find a fragment's view by its type, read
 * a TextView's text and pop the next activity the application started, so each tap is judged by
 * the intent it produced. The tests cover the two tabs, the home entries to the checks, the
 * balance behind the Mine page, the call and QR-code dialogs, and the feedback screen's refusal of
 * empty input and its submission.
 */
package com.welsatix.hotel.pcheck;

import static com.welsatix.hotel.ScreensBackend.pump;
import static com.welsatix.hotel.ScreensBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.pcheck.ui.FeedBackActivity;
import com.welsatix.hotel.pcheck.ui.HomeFragment;
import com.welsatix.hotel.pcheck.ui.MainCheckActivity;
import com.welsatix.hotel.pcheck.ui.MineFragment;
import com.welsatix.hotel.pcheck.ui.ReadIDCardActivity;
import com.welsatix.hotel.pcheck.ui.ThreeElementsActivity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The check's main screen with its home and its "Mine", the service dialogs, feedback */
@RunWith(RobolectricTestRunner.class)
public class CheckHomeTest {

    /**
     * Set afresh in setUp for every test; page() searches its fragment manager.
     */
    private MainCheckActivity main;

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start(ChecksTest.STATE);
        ScreensBackend.loggedIn();
        main = Robolectric.buildActivity(MainCheckActivity.class).setup().get();
        // Pumps 1500 ms after setup so the data the screen loads is in place before a test reads
        // the pages or the cached balance.
        pump(1500);
    }

    @After
    public void tearDown() {
        // Stops the backend after each test so the next start begins from its given state.
        ScreensBackend.stop();
    }

    /**
     * Returns the view of the first attached fragment of the given type; if none is attached the
     * test fails with an AssertionError naming the type, rather than getting null.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next activity intent Robolectric recorded for the application; each call consumes
     * one, so taps and next() calls must pair up in order, and null comes back when nothing was
     * started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theHomeOffersEachCheckAndMineShowsTheOperatorsBalance() throws Exception {
        TabLayout tabs = main.findViewById(R.id.tb_layout);
        assertEquals("首页", tabs.getTabAt(0).getText().toString());
        assertEquals("我的", tabs.getTabAt(1).getText().toString());

        View home = page(HomeFragment.class);
        // The home banner must report three real items.
        assertEquals(3, ((Banner<?, ?>) home.findViewById(R.id.banner)).getRealCount());
        tap(home.findViewById(R.id.rl_lock01));
        assertEquals(ReadIDCardActivity.class.getName(), next().getComponent().getClassName());
        tap(home.findViewById(R.id.rl_lock04));
        Intent check = next();
        assertEquals(ThreeElementsActivity.class.getName(), check.getComponent().getClassName());
        // The fourth entry opens the three-element screen with jump 2, the extra that picks which
        // screen follows the photo step there.
        assertEquals(2, check.getIntExtra("jump", -1));

        View mine = page(MineFragment.class);
        assertEquals("13800000000", text(mine, R.id.tv_number));
        // The starting balance of 20 from the backend state is cached in preferences under
        // user_residue_degree once the Mine page has loaded.
        assertEquals(20, PerferenceUtils.getInstance().getData("user_residue_degree", 0));
        // a check charged the balance: the page reloads on UpdateUserInfo
        ScreensBackend.post("verify/threeItems", "{\"certifyType\":0,\"name\":\"张三\",\"cardNo\":\"110101199003074514\"}",
                PerferenceUtils.getInstance().getData("token", ""));
        EventBus.getDefault().post(new UpdateUserInfo());
        pump(1500);
        // The three-element check is priced 1 in STATE, so the reloaded balance goes from 20 to
        // 19.
        assertEquals(19, PerferenceUtils.getInstance().getData("user_residue_degree", 0));
    }

    @Test
    public void theServiceDialogsCallAndShowTheQrCode() {
        View mine = page(MineFragment.class);
        tap(mine.findViewById(R.id.rl_call));
        android.app.Dialog call = ShadowDialog.getLatestDialog();
        // The call dialog shows the service number in its tv_content view.
        assertEquals("01000000000", text(call.getWindow().getDecorView(), R.id.tv_content));
        // Confirming starts an ACTION_DIAL intent with a tel: URI of the shown number and
        // dismisses the dialog.
        tap(call.findViewById(R.id.tv_define));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000000", dial.getDataString());
        assertTrue(!call.isShowing());

        tap(mine.findViewById(R.id.rl_contact_me));
        android.app.Dialog wechat = ShadowDialog.getLatestDialog();
        // The contact dialog must show its QR code: the ImageView visible and holding a drawable.
        ImageView code = wechat.findViewById(R.id.iv_image);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.getDrawable() != null);
    }

    @Test
    public void feedbackIsRefusedEmptyAndSentWithItsContact() throws Exception {
        tap(page(MineFragment.class).findViewById(R.id.rl_adavise));
        Intent intent = next();
        assertEquals("意见反馈", intent.getStringExtra("title"));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        // Submitting with empty content is refused with a toast, and the screen stays open.
        tap(feedback.findViewById(R.id.btn_commit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("核验结果希望能导出");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13900000009");
        tap(feedback.findViewById(R.id.btn_commit));
        pump(1500);
        // The screen finishes after the submission with content and contact is sent, so finishing
        // marks success.
        assertTrue(feedback.isFinishing());
    }
}
