/*
 * Drives CheckInActivity through the shared Orders helpers, which start the test backend in setUp
 * and stop it in tearDown. In these tests, state 1 with Orders.selected opens a fresh check-in for
 * a room, and state 2 with Orders.order opens an existing order. guest fills a row of the
 * RecyclerView by hand, and photographed plays the camera screen that a row's status tap opens.
 * After each action, pump lets the backend replies land before the test asserts toasts, row
 * status, and the in-house list from tab 5 with its guests.
 */
package com.welsatix.hotel.orders;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.CheckInActivity;
import com.welsatix.hotel.activity.ShareOrderActivity;
import com.welsatix.hotel.activity.ThreeElementCameraActivity;
import com.welsatix.hotel.bean.TravellerEntity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Walk-in check-in, a guest checked in after his check, an order in the house */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * open reassigns this field, so a test that opens twice works on the newest screen.
     */
    private CheckInActivity activity;

    @Before
    public void setUp() throws Exception {
        Orders.start();
    }

    @After
    public void tearDown() {
        Orders.stop();
    }

    private void open(int state, TravellerEntity entity) throws Exception {
        activity = Orders.open(CheckInActivity.class, state, entity);
    }

    /**
     * Rows are looked up again on each call, because taps can make the adapter rebind and a held
     * view may no longer show that position.
     */
    private View row(int position) {
        return Orders.row(activity.findViewById(R.id.recyclerView), position);
    }

    /** a guest checked by three elements (name, ID number, mobile) */
    private void guest(int position, String name, String id, String mobile) {
        View row = row(position);
        // The tap switches the row to manual entry. The row is fetched again afterwards, because
        // that tap can rebind the list and replace the view.
        Orders.tap(row.findViewById(R.id.rb_checkIn_unlicensed));
        row = row(position);
        ((EditText) row.findViewById(R.id.et_checkIn_people_name)).setText(name);
        ((EditText) row.findViewById(R.id.et_checkIn_people_id)).setText(id);
        ((EditText) row.findViewById(R.id.et_checkIn_people_mobile)).setText(mobile);
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_checkIn_check_result)).getText().toString();
    }

    /** the camera screen as the row's status opens it: the guest is photographed and the check comes back */
    private void photographed() throws Exception {
        // The status tap must have started the camera for a result. The test builds that camera
        // from the same intent, takes the picture, and hands the camera's result code and intent
        // back to the check-in screen. It then pumps 1500 ms for the check-in request that
        // follows.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThreeElementCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        ThreeElementCameraActivity camera = Robolectric.buildActivity(ThreeElementCameraActivity.class, started.intent).setup().get();
        Orders.tap(camera.findViewById(R.id.activity_face_verify_take_pic));
        assertTrue(camera.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        pump(1500);
    }

    /**
     * Before any check-in here, tab 5 holds one order, B200, so a new check-in makes it two.
     */
    private static JSONArray inHouse() throws Exception {
        return Orders.tab(5);
    }

    @Test
    public void aWalkInOfTwoGuestsIsCheckedIn() throws Exception {
        open(1, Orders.selected(35, "104", 0));
        assertEquals("104房间", ((TextView) activity.findViewById(R.id.tv_checkIn_room_name)).getText().toString());
        guest(0, "周九", "110101199003077512", "13900000007");
        // Two taps add two empty rows, giving three guests; deleting row 2 brings the count back
        // to two.
        Orders.tap(activity.findViewById(R.id.iv_add));
        Orders.tap(activity.findViewById(R.id.iv_add));
        assertEquals("3人", ((TextView) activity.findViewById(R.id.tv_people_num)).getText().toString());
        Orders.tap(row(2).findViewById(R.id.tv_delete_traveller));
        assertEquals("2人", ((TextView) activity.findViewById(R.id.tv_people_num)).getText().toString());
        guest(1, "吴十", "110101198506123029", "13900000008");
        // btn_checkIn submits all rows at once, unlike the per-row status check in the next test.
        Orders.tap(activity.findViewById(R.id.btn_checkIn));
        pump(1500);
        assertEquals("入住成功!", Orders.toast());
        assertEquals("已入住", status(0));

        JSONArray orders = inHouse();
        // The new order comes first, ahead of B200; its bathId begins with 35, the room id given
        // to selected.
        assertEquals(2, orders.length());
        String bathId = orders.getJSONObject(0).getString("bathId");
        assertTrue(bathId.startsWith("35"));
        // The guests are listed in row order, so index 1 is the second row filled in.
        JSONArray guests = Orders.guests(bathId);
        assertEquals("周九", guests.getJSONObject(0).getString("name"));
        assertEquals("110101198506123029", guests.getJSONObject(1).getString("no"));
        assertEquals(1, guests.getJSONObject(1).getInt("realType"));
    }

    @Test
    public void eachGuestIsCheckedInAfterHisCheckIntoOneOrder() throws Exception {
        open(1, Orders.selected(35, "104", 0));
        guest(0, "郑一", "441802199201011234", "13900000009");
        // With this ID number the check stops at the format toast and starts no screen; changing
        // only the last digit lets it through.
        Orders.tap(row(0).findViewById(R.id.tv_checkIn_check_result));
        assertEquals("身份证号错误或格式不正确", Orders.toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) row(0).findViewById(R.id.et_checkIn_people_id)).setText("441802199201011233");
        Orders.tap(row(0).findViewById(R.id.tv_checkIn_check_result));
        photographed();
        assertEquals("入住成功!", Orders.toast());
        assertEquals("已入住", status(0));

        Orders.tap(activity.findViewById(R.id.iv_add));
        // An empty mobile is rejected with the required-mobile toast before any camera starts.
        guest(1, "冯二", "320102198808084569", "");
        Orders.tap(row(1).findViewById(R.id.tv_checkIn_check_result));
        assertEquals("手机号不能为空!", Orders.toast());
        ((EditText) row(1).findViewById(R.id.et_checkIn_people_mobile)).setText("13900000010");
        Orders.tap(row(1).findViewById(R.id.tv_checkIn_check_result));
        photographed();
        assertEquals("已入住", status(1));

        JSONArray orders = inHouse();
        assertEquals(2, orders.length()); // B200 and the new one, which holds both guests
        String bathId = orders.getJSONObject(0).getString("bathId");
        JSONArray guests = Orders.guests(bathId);
        // Both guests were checked one at a time, yet they land in the same new order.
        assertEquals(2, guests.length());
        assertEquals("冯二", guests.getJSONObject(1).getString("name"));
    }

    @Test
    public void aGuestWhoseFaceDoesNotMatchIsNotCheckedIn() throws Exception {
        open(1, Orders.selected(35, "104", 0));
        guest(0, "郑一", "441802199201011233", "13900000009");
        // Skips the camera and hands the screen a comparison result directly, with similarity 0.41
        // against threshold 0.82, so the match must fail.
        Intent compared = new Intent().putExtra("position", 0).putExtra("name", "郑一").putExtra("cardNum", "441802199201011233")
                .putExtra("sim", 0.41).putExtra("threshold", 0.82).putExtra("base64LiveImg", "");
        shadowOf(activity).callOnActivityResult(1000, 2000, compared); // ID card and face, behind the ArcSoft activation
        pump(1000);
        assertEquals("核验未通过!", Orders.toast());
        assertEquals("入住失败", status(0));
        // Still only the order that was there before, so nothing was created for the failed guest.
        assertEquals(1, inHouse().length());
    }

    @Test
    public void anOrderInTheHouseIsShownExtendedAndCheckedOut() throws Exception {
        // Opening in state 2 shows the existing order's two guests, with row 1 already marked as
        // checked in.
        open(2, Orders.order("B200", 30, "101", -1, 2));
        assertEquals("2人", ((TextView) activity.findViewById(R.id.tv_people_num)).getText().toString());
        assertEquals("李四", ((EditText) row(0).findViewById(R.id.et_checkIn_people_name)).getText().toString());
        assertEquals("已入住", status(1));

        // Tapping update before the end time has changed only gives the confirm-the-time toast.
        Orders.tap(activity.findViewById(R.id.btn_update));
        assertEquals("请先确认离店时间再次修改", Orders.toast());
        // the picker's ceiling (2022-12-31) offers no time now, so the new time is put where the picker puts it
        ((TextView) activity.findViewById(R.id.tv_checkIn_endTime)).setText(Orders.day(4) + " 12:00");
        Orders.tap(activity.findViewById(R.id.btn_update));
        // The second update tap raises a confirmation dialog, and tv_define accepts it.
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
        assertEquals("续租成功!", Orders.toast());
        assertEquals(Orders.day(4) + " 12:00", inHouse().getJSONObject(0).getString("checkOutTime"));

        // Reopened so that the screen shows the order as it stands after the extension.
        open(2, Orders.order("B200", 30, "101", -1, 2));
        // In state 2 this button checks the order out once the dialog is confirmed; the screen
        // finishes and tab 5 ends up empty.
        Orders.tap(activity.findViewById(R.id.btn_checkIn));
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
        assertEquals("退房成功!", Orders.toast());
        assertTrue(activity.isFinishing());
        assertEquals(0, inHouse().length());
    }

    @Test
    public void aFreshCheckInIsSharedWithItsNewOrder() throws Exception {
        open(1, Orders.selected(35, "104", 0));
        guest(0, "周九", "110101199003077512", "13900000007");
        Orders.tap(activity.findViewById(R.id.btn_checkIn));
        pump(1500);
        assertEquals("入住成功!", Orders.toast());
        // The share button after a fresh check-in starts ShareOrderActivity with the bathId of the
        // new order, which is the first one in tab 5.
        Orders.tap(activity.findViewById(R.id.iv_share_order));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareOrderActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(inHouse().getJSONObject(0).getString("bathId"), share.getStringExtra("bathId"));
    }
}
