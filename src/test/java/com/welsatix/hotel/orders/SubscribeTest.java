/*
 * Drives the booking screen against the backend seeded by Orders.start, either for a new booking
 * of a free room-day (state 1, entity from Orders.selected) or for an existing order (state 2,
 * entity from Orders.order). Each test acts through the screen's views, then checks what the
 * screen shows or toasts and what the backend now holds, read through the order-list tabs and the
 * guest list. The activity field holds the screen opened last, so the row, type and status helpers
 * act on that screen. Actions that ask first go through confirm, which needs a dialog to be
 * showing.
 */
package com.welsatix.hotel.orders;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.suke.widget.SwitchButton;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.ShareOrderActivity;
import com.welsatix.hotel.activity.SubscribeActivity;
import com.welsatix.hotel.activity.ThreeElementActivity;
import com.welsatix.hotel.bean.TravellerEntity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Booking, opening a booking, early check-in, checking a booked guest in, guests, times, cancelling */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * Set only by open; a test that opens a second screen replaces it, and later helpers act on
     * the new one.
     */
    private SubscribeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend with the fixed orders, so changes made by one test never
        // reach the next.
        Orders.start();
    }

    @After
    public void tearDown() {
        Orders.stop();
    }

    private void open(int state, TravellerEntity entity) throws Exception {
        activity = Orders.open(SubscribeActivity.class, state, entity);
    }

    /**
     * Orders.row lays the list out on every call so the holder exists; a position past the
     * adapter's rows has no holder and ends in a NullPointerException.
     */
    private View row(int position) {
        return Orders.row(activity.findViewById(R.id.recyclerView), position);
    }

    /**
     * Sets the text directly, with no focus or key events, so only what the screen reads from the
     * field at submit time is tested.
     */
    private void type(int position, int id, String text) {
        ((EditText) row(position).findViewById(id)).setText(text);
    }

    /**
     * The label is both the row's status and the button that starts a check or an add, so the same
     * view is read here and tapped elsewhere.
     */
    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_checkIn_check_result)).getText().toString();
    }

    /**
     * Precondition: a dialog is showing. Its confirm button is tapped and 1500 ms are pumped so
     * the request it sends has come back before the asserts.
     */
    private void confirm() throws Exception {
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
    }

    private static JSONObject order(int tab, String bathId) throws Exception {
        JSONArray orders = Orders.tab(tab);
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("bathId").equals(bathId)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aBookingOfTwoGuestsNeedsTheirMobiles() throws Exception {
        // Room 104 (id 35) has no order in the seeded state, so a booking for tomorrow is free to
        // go through.
        open(1, Orders.selected(35, "104", 1));
        type(0, R.id.et_checkIn_people_mobile, "13900000011");
        // A second, empty row is added; the booking must be refused while that row has no mobile.
        Orders.tap(activity.findViewById(R.id.iv_add));
        Orders.tap(activity.findViewById(R.id.btn_checkIn));
        assertEquals("手机号不能为空", Orders.toast());
        type(1, R.id.et_checkIn_people_mobile, "13900000012");
        Orders.tap(row(1).findViewById(R.id.rb_checkIn_unlicensed));
        type(1, R.id.et_checkIn_people_name, "陈三");
        type(1, R.id.et_checkIn_people_id, "441802199201011233");
        ((SwitchButton) activity.findViewById(R.id.switch_button)).setChecked(true);
        // One second of main-looper time lets the switch finish its move before the screen reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch slides over
        Orders.tap(activity.findViewById(R.id.btn_checkIn));
        pump(1500);
        assertEquals("预订成功!", Orders.toast());

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareOrderActivity.class.getName(), share.getComponent().getClassName());
        String bathId = share.getStringExtra("bathId");
        // The new order is looked up by the bath id the share screen was started with, in tab 4,
        // where booked orders are found.
        JSONObject booked = order(4, bathId);
        assertEquals(Orders.day(1) + " 14:00", booked.getString("checkInTime"));
        assertEquals(1, booked.getInt("allowedEarlyCheckIn"));
        // Row 0 only had a mobile, so the name list holds just the one named guest, while both
        // guests are stored.
        assertEquals("陈三", booked.getString("passengerNames"));
        assertEquals(2, Orders.guests(bathId).length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void earlyCheckInIsSwitchedOnlyWhileNobodyIsIn() throws Exception {
        // B100 is booked with nobody in, so switching early check-in on is accepted and saved.
        open(2, Orders.order("B100", 31, "102", 3, 5));
        assertEquals("2人", ((TextView) activity.findViewById(R.id.tv_people_num)).getText().toString());
        assertEquals("赵六", ((EditText) row(1).findViewById(R.id.et_checkIn_people_name)).getText().toString());
        SwitchButton early = activity.findViewById(R.id.switch_button);
        assertFalse(early.isChecked());
        early.setChecked(true);
        pump(1000);
        assertEquals("修改提前入住状态成功!", Orders.toast());
        assertEquals(1, order(4, "B100").getInt("allowedEarlyCheckIn"));

        // B200 is in the house (state 3), so the same switch is refused and slides back to off;
        // its order stays in tab 5 with the flag at 0.
        open(2, Orders.order("B200", 30, "101", -1, 2));
        early = activity.findViewById(R.id.switch_button);
        early.setChecked(true);
        pump(1000);
        assertEquals("订单已入住或已结束，不能修改提前入住状态", Orders.toast());
        assertFalse(early.isChecked());
        assertEquals(0, order(5, "B200").getInt("allowedEarlyCheckIn"));
    }

    /** a row checked by three elements: the check (behind the SenseTime licence) answers */
    private void checked(int position, String name, String id, int result) throws Exception {
        // Choosing no licence on the row turns its label into a check; tapping it must start the
        // three-element screen with the row's id number.
        Orders.tap(row(position).findViewById(R.id.rb_checkIn_unlicensed));
        Orders.tap(row(position).findViewById(R.id.tv_checkIn_check_result));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreeElementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
        Intent answer = new Intent().putExtra("position", position).putExtra("name", name).putExtra("id", id)
                .putExtra("result", result).putExtra("bs64", "AAAA").putExtra("info", "人像与证件不符");
        // The check's answer comes back under result code 3000; result 0 is a failed check and 1 a
        // passed one, as the tests below assert.
        shadowOf(activity).receiveResult(started, 3000, answer);
        pump(1500);
    }

    @Test
    public void aBookedGuestIsCheckedInOnlyAfterPassingHisCheck() throws Exception {
        // B400's second guest has no name or id number, so tapping its label shows a dialog asking
        // to share the order instead of starting a check.
        open(2, Orders.order("B400", 32, "103", 0, 1));
        Orders.tap(row(1).findViewById(R.id.tv_checkIn_check_result));
        assertEquals("请分享给住客补全身份信息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        open(2, Orders.order("B100", 31, "102", 3, 5));
        // A failed check leaves the guest's checkInState at 0, and B100 does not show up in tab 5.
        checked(1, "赵六", "441802198511123025", 0);
        assertEquals("办理失败", status(1));
        assertEquals(0, Orders.guests("B100").getJSONObject(1).getInt("checkInState"));
        assertEquals(null, order(5, "B100"));

        // A passed check moves the guest to checkInState 3 and the order into tab 5, and the
        // screen's main button turns to checking out.
        checked(0, "张三", "110101199003074514", 1);
        assertEquals("入住成功!", Orders.toast());
        assertEquals("已入住", status(0));
        assertEquals("办理退房", ((TextView) activity.findViewById(R.id.btn_subscribe_preserve_update)).getText().toString());
        assertEquals(3, Orders.guests("B100").getJSONObject(0).getInt("checkInState"));
        assertEquals("B100", order(5, "B100").getString("bathId"));
    }

    @Test
    public void guestsAreAddedToAndRemovedFromABooking() throws Exception {
        open(2, Orders.order("B100", 31, "102", 3, 5));
        Orders.tap(activity.findViewById(R.id.iv_add));
        // A fresh row shows the add label instead of a check result, and becomes the third guest
        // once confirmed.
        assertEquals("确认添加", status(2));
        type(2, R.id.et_checkIn_people_name, "褚四");
        type(2, R.id.et_checkIn_people_id, "320102198808084569");
        type(2, R.id.et_checkIn_people_mobile, "13900000013");
        Orders.tap(row(2).findViewById(R.id.tv_checkIn_check_result));
        confirm();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("B100", share.getStringExtra("bathId"));
        // After the add, the share screen is started for the same order with state 1.
        assertEquals(1, share.getIntExtra("state", 0));
        assertEquals("褚四", Orders.guests("B100").getJSONObject(2).getString("name"));

        open(2, Orders.order("B100", 31, "102", 3, 5));
        // Row 1 is 赵六; removing it leaves 张三 and the guest added above, so the count stays at two.
        Orders.tap(row(1).findViewById(R.id.tv_delete_traveller));
        confirm();
        assertEquals("删除成功!", Orders.toast());
        assertEquals("2人", ((TextView) activity.findViewById(R.id.tv_people_num)).getText().toString());
        JSONArray left = Orders.guests("B100");
        assertEquals(2, left.length());
        assertEquals("褚四", left.getJSONObject(1).getString("name"));
    }

    @Test
    public void aBookingIsRescheduledAndCancelled() throws Exception {
        // B400 is booked for today; the times are written straight into the labels the screen
        // reads on save.
        open(2, Orders.order("B400", 32, "103", 0, 1));
        // the picker's ceiling (2022-12-31) offers no time now, so the times are put where the picker puts them
        ((TextView) activity.findViewById(R.id.tv_checkIn_startTime)).setText(Orders.day(2) + " 14:00");
        ((TextView) activity.findViewById(R.id.tv_checkIn_endTime)).setText(Orders.day(1) + " 12:00");
        // An end before the start is refused after the dialog, and the order keeps its times until
        // the second try below.
        Orders.tap(activity.findViewById(R.id.btn_subscribe_preserve_update));
        confirm();
        assertEquals("离店时间须晚于入住时间", Orders.toast());
        ((TextView) activity.findViewById(R.id.tv_checkIn_endTime)).setText(Orders.day(3) + " 12:00");
        Orders.tap(activity.findViewById(R.id.btn_subscribe_preserve_update));
        confirm();
        assertEquals("修改成功!", Orders.toast());
        assertEquals(Orders.day(3) + " 12:00", order(4, "B400").getString("checkOutTime"));

        open(2, Orders.order("B100", 31, "102", 3, 5));
        // Cancelling B100 moves it to tab 6 and closes the screen.
        Orders.tap(activity.findViewById(R.id.btn_subscribe_cancel_order));
        confirm();
        assertEquals("退房或取消成功!", Orders.toast());
        assertEquals("B100", order(6, "B100").getString("bathId"));
        assertTrue(activity.isFinishing());
    }
}
