/*
 * Drives the main screen's room-status grid under Robolectric against the backend replacement,
 * which each test starts with a logged-in operator and stops afterwards. Stays are written
 * straight to the backend through Rooms.stay, then the activity is built and Rooms.settle waits
 * for its requests, so every assertion reads the grid only after the data has arrived. The grid is
 * read by position: row 0 is the date header and each later row a room, column 0 holds the room
 * names and column c is day c-1 from today. One test feeds TravellerInfo.parseData directly to
 * check its maps without a screen.
 */
package com.welsatix.hotel.rooms;

import static com.welsatix.hotel.rooms.Rooms.call;
import static com.welsatix.hotel.rooms.Rooms.day;
import static com.welsatix.hotel.rooms.Rooms.pick;
import static com.welsatix.hotel.rooms.Rooms.settle;
import static com.welsatix.hotel.rooms.Rooms.stay;
import static com.welsatix.hotel.rooms.Rooms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.activity.SubscribeActivity;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.bean.TravellerInfo;
import com.welsatix.hotel.fragment.Fragment2;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The room-status grid of the main screen against the backend replacement (shop 10: rooms 101, 102). */
@RunWith(RobolectricTestRunner.class)
public class RoomGridTest {

    /**
     * Set by open; every grid helper below reads this activity, so open must run before any of
     * them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        ScreensBackend.clicksTaken();
        // Room 30 (101) is checked in from today to day 2 and room 31 (102) is booked from day 2
        // to day 4; state 3 goes to the check-in endpoint, any other state to the reservation one.
        stay(30, 0, 2, 3, "李四");
        stay(31, 2, 4, 0, "张三");
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    private void open() throws InterruptedException {
        // setup() runs the lifecycle through resume, which starts the grid's requests; settle then
        // waits until they have come back.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private ViewGroup table() {
        ScrollablePanel panel = main.findViewById(R.id.scrollable_panel);
        // Walks down three single-child levels from the panel to the view whose children are the
        // grid rows, so the helpers depend on the panel's view tree staying this shape.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private View cell(int row, int column) {
        return ((ViewGroup) table().getChildAt(row)).getChildAt(column);
    }

    private int background(int row, int column) {
        // Throws a ClassCastException if the cell's background is not a plain color.
        return ((ColorDrawable) cell(row, column).getBackground()).getColor();
    }

    private int color(int id) {
        return main.getColor(id);
    }

    @Test
    public void theGridShowsThirtyDaysOfRoomsWithBookedAndCheckedInCellsAndPullingRefreshesIt() throws Exception {
        open();
        // One header row plus one row per room of shop 10; the 31 columns are the name column plus
        // thirty days, so the last column, 30, is day 29.
        assertEquals(3, table().getChildCount());
        assertEquals(31, ((ViewGroup) table().getChildAt(0)).getChildCount());
        // substring(5) drops the year and its dash, leaving MM-dd.
        assertEquals(day(29).substring(5), text(cell(0, 30), R.id.date));
        assertEquals("101", text(cell(1, 0), R.id.room_name));
        // Column 1 is today, the first night of the stay in room 101; the guest name shows one
        // column later, in column 2.
        assertEquals(color(R.color.cell_checkIn), background(1, 1));
        assertEquals("李四", text(cell(1, 2), R.id.guest_name));
        assertEquals(color(R.color.cell_subscribe), background(2, 3));
        assertEquals("张三", text(cell(2, 4), R.id.guest_name));
        // Free rooms per day: today one of the two rooms is taken, leaving one; on day 4 the
        // booking of 102 ends at noon, so both are free.
        assertEquals("剩1间", text(cell(0, 1), R.id.tv_room_num));
        assertEquals("剩2间", text(cell(0, 5), R.id.tv_room_num));

        // A stay added after the screen is open only appears once the fragment refreshes and
        // settle has waited for the reload.
        stay(31, 6, 7, 0, "王五");
        ((Fragment2) main.list.get(0)).onRefresh();
        settle();
        assertEquals("王五", text(cell(2, 7), R.id.guest_name));
    }

    @Test
    public void onStartThePropertiesAndRoomTypesLoadAndSwitchingThePropertyShowsItsRooms() throws Exception {
        // Adds a second shop, with one type and room 301, beside shop 10, and keeps its id.
        int shop = call("houseResources/saveHouseResources", "{\"name\":\"山景民宿\"}").getInt("id");
        call("room/saveRoom", "{\"houseTypeSaveVO\":{\"fkHouseResources\":" + shop + ",\"name\":\"观景房\"},\"roomSaveVOList\":[{\"name\":\"301\"}]}");
        // With the saved shop set to 0, opening the screen chooses shop 10.
        PerferenceUtils.getInstance().putData("current_housere_source_id", 0);
        open();
        assertEquals(10, UserUtils.getCurrentHousereSource());
        assertEquals(3, table().getChildCount()); // the first grid after login holds the first shop's rooms only
        assertEquals("大床房", MainActivity.roomsTypeModel.getResultList().get(0).getName());

        main.findViewById(R.id.tv_hotel_name).performClick();
        // Choosing the new shop switches the current shop, reloads the grid to its single room and
        // replaces the static room-type list.
        pick("山景民宿", R.id.lv_data, R.id.tv_define);
        settle();
        assertEquals(shop, UserUtils.getCurrentHousereSource());
        assertEquals(2, table().getChildCount());
        assertEquals("301", text(cell(1, 0), R.id.room_name));
        assertEquals("观景房", MainActivity.roomsTypeModel.getResultList().get(0).getName());
    }

    @Test
    public void filteringByRoomTypeShowsThatTypesRoomsAlsoAfterARefresh() throws Exception {
        // A second type with room 201 gives four rows: header, 101, 102 and 201.
        call("room/saveRoom", "{\"houseTypeSaveVO\":{\"fkHouseResources\":10,\"name\":\"双床房\"},\"roomSaveVOList\":[{\"name\":\"201\"}]}");
        open();
        assertEquals(4, table().getChildCount());
        main.findViewById(R.id.tv_room_type).performClick();
        pick("双床房", R.id.lv_data, R.id.tv_define);
        settle();
        // The filter leaves only the header and room 201.
        assertEquals(2, table().getChildCount());
        assertEquals("201", text(cell(1, 0), R.id.room_name));
        ((Fragment2) main.list.get(0)).onRefresh();
        settle();
        // The refresh keeps the chosen type instead of reloading every room.
        assertEquals(2, table().getChildCount());

        main.findViewById(R.id.tv_room_type).performClick();
        // The all-types entry restores the unfiltered grid.
        pick("全部房型", R.id.lv_data, R.id.tv_define);
        settle();
        assertEquals(4, table().getChildCount());
    }

    @Test
    public void theCalendarStopsAtTheEndDateWrittenInTheCodeAndTodayReloadsTheGrid() throws Exception {
        open();
        // Tapping the calendar ends in the toast that the start may not be later than the end.
        cell(0, 0).findViewById(R.id.im_calendar).performClick();
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());

        stay(31, 8, 9, 0, "王五");
        // Tapping the header title returns to today and reloads, so a stay added meanwhile shows
        // up.
        cell(0, 0).findViewById(R.id.tv_title).performClick();
        settle();
        assertEquals("王五", text(cell(2, 9), R.id.guest_name));
    }

    @Test
    public void selectedDaysRunFromCheckInToLeaveInOneRowAndARangeOverABookingIsRefused() throws Exception {
        open();
        cell(2, 2).performClick();
        // On row 2 (102), columns 2 to 6 span the booking of days 2 to 4, so the selection is
        // refused, and the booking button then refuses as well.
        cell(2, 6).performClick();
        assertEquals("勾选日期中有房客入住或预订,请重新勾选", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_subscribe).performClick();
        assertEquals("勾选的日期中包含预订或入住订单", ShadowToast.getTextOfLatestToast());

        // Columns 4 to 6 on row 101 are days 3 to 5: the first cell is labelled as the check-in,
        // the last as the leave, the middle one stays blank, and the refused selection on row 2 is
        // cleared.
        cell(1, 4).performClick();
        cell(1, 6).performClick();
        assertEquals("入住", text(cell(1, 4), R.id.guest_name));
        assertEquals("", text(cell(1, 5), R.id.guest_name));
        assertEquals("离店", text(cell(1, 6), R.id.guest_name));
        assertEquals("", text(cell(2, 2), R.id.guest_name));
        main.findViewById(R.id.tv_subscribe).performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), booking.getComponent().getClassName());
        TravellerEntity stay = (TravellerEntity) booking.getSerializableExtra("travellerEntity");
        // The first selected day gives a 14:00 arrival and the last a 12:00 departure, so three
        // cells make two nights, from day 3 to day 5.
        assertEquals(day(3) + " 14:00", stay.getCheckInTime());
        assertEquals(day(5) + " 12:00", stay.getCheckOutTime());
        assertEquals(30, stay.getFkRoomId());
    }

    @Test
    public void anEarlyMorningArrivalTakesTheNightBeforeAndAnOrderOfTwoGuestsTakesOneRoom() throws Exception {
        // Two rows of the same order B1 for room 30, arriving at 02:00 on day 1 and leaving on day
        // 2, one booked (state 0) and one checked in (state 3).
        String row = "{\"bathId\":\"B1\",\"fkRoomId\":30,\"checkInTime\":\"" + day(1) + " 02:00:00\",\"checkOutTime\":\""
                + day(2) + " 12:00:00\",\"checkInState\":%d,\"name\":\"%s\"}";
        TravellerInfo.parseData("{\"resultList\":[" + String.format(row, 0, "甲") + "," + String.format(row, 3, "乙")
                + "],\"resourcesRoomMergerEntityList\":[{\"roomId\":30,\"roomName\":\"101\"}]}", false, "");
        // The 02:00 arrival is filed under today, day 0, the night before its calendar date.
        assertNotNull(TravellerInfo.tableMaps.get("30" + day(0)));
        // The stay counts once per night on day 0 and day 1, although the order has two rows.
        assertEquals(Integer.valueOf(1), TravellerInfo.moveRoomsMaps.get(day(0)));
        assertEquals(Integer.valueOf(1), TravellerInfo.moveRoomsMaps.get(day(1)));
        // The order keeps the second row's state, 3.
        assertEquals(Integer.valueOf(3), TravellerInfo.orderStateMaps.get("B1"));
        // The room count comes from the single entry of the merger list.
        assertEquals(1, UserUtils.getHotelRoomNum());
    }
}
