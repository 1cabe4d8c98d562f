/*
 * Tests the paid check result screens against ScreensBackend, where STATE adds four products with
 * their prices to the base state. Each test starts a backend in a chosen state and logs in, then
 * check() writes a JPEG head photo to the cache file and builds a result activity with name and id
 * extras, pumping until the backend has answered. Assertions read the result texts and list row
 * counts, then ask the backend itself for the remaining balance through sys/user/info to prove
 * each check was charged its price. One test covers the top-up dialog on a short balance and the
 * plain refusal when a product is off sale; the last renders CheckResultActivity from extras
 * alone, with no backend started.
 */
package com.welsatix.hotel.pcheck;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.pcheck.ui.BalanceRechargeActivity;
import com.welsatix.hotel.pcheck.ui.CheckResultActivity;
import com.welsatix.hotel.pcheck.ui.MainCheckActivity;
import com.welsatix.hotel.pcheck.ui.Result01Activity;
import com.welsatix.hotel.pcheck.ui.Result02Activity;
import com.welsatix.hotel.pcheck.ui.Result03Activity;
import com.welsatix.hotel.pcheck.ui.Result04Activity;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.yun.idcard.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks charged to the balance (the backend looks the person up in its records file), the 802 top-up
 * dialog, and the result of a paid check
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    /** the operator of ScreensBackend with the checks on sale: three elements 1, enforcement 2, litigation 3, business 3 */
    static final String STATE = ScreensBackend.STATE.replace("\"seq\":100}", "\"products\":["
            + "{\"productId\":3001,\"productName\":\"身份三要素核验\",\"group\":\"3\",\"verifyType\":\"threeItems\",\"price\":1},"
            + "{\"productId\":3003,\"productName\":\"被执行人查询\",\"group\":\"3\",\"verifyType\":\"loseCredit\",\"price\":2},"
            + "{\"productId\":3004,\"productName\":\"个人涉诉查询\",\"group\":\"3\",\"verifyType\":\"personLitigation\",\"price\":3},"
            + "{\"productId\":3005,\"productName\":\"个人工商查询\",\"group\":\"3\",\"verifyType\":\"personBusiness\",\"price\":3}],\"seq\":100}");

    /**
     * Stops the backend after each test so the next start begins from its given state.
     */
    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** the screen of a check of the person, once the backend has answered (the photo taken as ThreeElementsActivity does) */
    private static <T extends Activity> T check(Class<T> screen, String name, String id) throws Exception {
        // Joins the file name directly to the cache path from StorageUtils, the same place
        // ThreeElementsActivity leaves the head photo, so the result screen finds a photo to send.
        try (FileOutputStream out = new FileOutputStream(StorageUtils.getCacheFile(RuntimeEnvironment.getApplication()) + "photo_head.jpg")) {
            out.write(jpeg());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", name).putExtra("id", id);
        // setup() drives the activity through create, start and resume; the pump afterwards gives
        // it 1500 ms to receive the backend's answer before the caller reads any text.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        pump(1500);
        return activity;
    }

    /** a fresh backend in this state, the operator logged in */
    private static void operator(String state) throws Exception {
        // One test calls this twice, so its second half runs against another state.
        ScreensBackend.start(state);
        ScreensBackend.loggedIn();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items rather than laid-out children, so no measure or layout is needed
     * first.
     */
    private static int rows(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static double balance() throws Exception {
        // Reads the operator's remaining balance, user.last, straight from the backend with the
        // saved token, independent of anything a screen cached.
        return new JSONObject(ScreensBackend.post("sys/user/info", "{}", PerferenceUtils.getInstance().getData("token", "")))
                .getJSONObject("user").getDouble("last");
    }

    @Test
    public void threeElementsMatchOnlyForAListedPersonAndEachCheckIsCharged() throws Exception {
        operator(STATE);
        Result01Activity known = check(Result01Activity.class, "张三", "110101199003074514");
        assertEquals("身份核验一致", text(known, R.id.tv_res));
        assertEquals("张三", PerferenceUtils.getInstance().getData("id_info_name", ""));
        Result01Activity unknown = check(Result01Activity.class, "王芳", "44180219851112305X");
        assertEquals("姓名与身份证号不一致", text(unknown, R.id.tv_res));
        // Two three-element checks at price 1 each take the starting 20 to 18; the person with no
        // match is charged as well.
        assertEquals(18.0, balance(), 0.001);
        // The pay-check button leads back to MainCheckActivity.
        known.findViewById(R.id.tv_pay_check).performClick();
        assertEquals(MainCheckActivity.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enforcementRecordsAreListedAndOpenToTheirDetails() throws Exception {
        operator(STATE);
        Result02Activity found = check(Result02Activity.class, "李四", "441802198511123025");
        assertEquals("存在司法执行记录", text(found, R.id.tv_res));
        assertEquals("记录条数：1条", text(found, R.id.tv_res_item2));
        RecyclerView list = found.findViewById(R.id.recyclerview);
        assertEquals(1, rows(found, R.id.recyclerview));
        // The list has no child views until it is measured and laid out, so the first row can only
        // be clicked after these two calls; the click opens the record's details, and the adapter
        // count goes from 1 to 2.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.getChildAt(0).performClick();
        assertEquals(2, rows(found, R.id.recyclerview));

        // A person with no records still gets the screen, with an empty list.
        Result02Activity none = check(Result02Activity.class, "张三", "110101199003074514");
        assertEquals("无司法执行记录", text(none, R.id.tv_res));
        assertEquals(0, rows(none, R.id.recyclerview));
    }

    @Test
    public void litigationAndBusinessRecordsOfAListedPersonAndNoneOfAnother() throws Exception {
        operator(STATE);
        Result03Activity suits = check(Result03Activity.class, "李四", "441802198511123025");
        assertEquals("存在涉诉记录", text(suits, R.id.tv_res));
        assertEquals(1, rows(suits, R.id.recyclerview));
        assertEquals("无涉诉记录", text(check(Result03Activity.class, "王五", "440106197812056710"), R.id.tv_res));

        Result04Activity business = check(Result04Activity.class, "李四", "441802198511123025");
        assertEquals("存在相关工商信息", text(business, R.id.tv_res));
        assertEquals("记录条数：2条", text(business, R.id.tv_res_item2));
        assertEquals(1, rows(business, R.id.recyclerview)); // executive (supervisor)
        assertEquals(0, rows(business, R.id.recyclerview02)); // legal representative
        assertEquals(1, rows(business, R.id.recyclerview03)); // shareholder
        Result04Activity legal = check(Result04Activity.class, "王五", "440106197812056710");
        assertEquals(1, rows(legal, R.id.recyclerview02));
        assertEquals("无相关工商记录", text(check(Result04Activity.class, "张三", "110101199003074514"), R.id.tv_res));
        // Two litigation and three business checks ran, each priced 3, and those that found
        // nothing were charged too.
        assertEquals(20 - 3 * 5, balance(), 0.001);
    }

    @Test
    public void aShortBalanceLeadsToTopUpButAnotherRefusalIsOnlyShown() throws Exception {
        // Lowering the starting balance from 20 to 2 makes the litigation check, priced 3,
        // unaffordable.
        operator(STATE.replace("\"last\":20", "\"last\":2"));
        Result03Activity poor = check(Result03Activity.class, "李四", "441802198511123025");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals("余额不足，是否去充值？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the top-up dialog opens BalanceRechargeActivity and finishes the result
        // screen.
        dialog.findViewById(R.id.tv_define).performClick();
        assertEquals(BalanceRechargeActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(poor.isFinishing());
        // The refused check charged nothing, so the balance stays at 2.
        assertEquals(2.0, balance(), 0.001);

        // business records not on sale: the backend's refusal is shown, not a top-up
        operator(STATE.replace("\"verifyType\":\"personBusiness\"", "\"verifyType\":\"none\""));
        Result04Activity closed = check(Result04Activity.class, "李四", "441802198511123025");
        assertEquals("该核验暂未开通", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        // No screen is started for this refusal, neither top-up nor any other.
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void aPaidChecksResultShowsThePersonThePhotoAndTheAnswer() {
        // The result arrives in extras: a JSON answer whose msg is shown as the result, the head
        // photo as NO_WRAP Base64, and jump 0, which goes with the three-element title asserted
        // below.
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), CheckResultActivity.class)
                .putExtra("name", "李四").putExtra("id", "441802198511123025").putExtra("jump", 0)
                .putExtra("result", "{\"code\":\"1\",\"msg\":\"身份核验一致\"}")
                .putExtra("header", Base64.encodeToString(jpeg(), Base64.NO_WRAP));
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class, paid).setup().get();
        assertEquals("核验项目：身份三要素核验", text(result, R.id.tv_res_item_title));
        assertEquals("身份证号：441802198511123025", text(result, R.id.tv_res_item2));
        assertEquals("身份核验一致", text(result, R.id.tv_res));
        assertTrue(((ImageView) result.findViewById(R.id.iv_header)).getDrawable() != null);
        // The check button only finishes the screen.
        result.findViewById(R.id.tv_check).performClick();
        assertTrue(result.isFinishing());
    }
}
