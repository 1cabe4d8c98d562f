/*
 * Exercises custom widgets and dialogs inside a bare AppCompatActivity built fresh before each
 * test: raw view ids used by click handlers, the ranged date picker, the list picker dialog, the
 * room-type adapter's ticks, and the order delete dialog. Listeners write what they receive into
 * picked, and confirm clicks tv_define, the confirming control of each of these dialogs.
 */
package com.welsatix.hotel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.NewUpdateRoomTypeAdapter;
import com.welsatix.hotel.dialog.OrderDeleterDialog;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    private AppCompatActivity activity;
    /**
     * A one-element array so lambdas and anonymous listeners can record a result through a final
     * field; it starts null in each test because JUnit makes a new instance per test method.
     */
    private final String[] picked = new String[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** SubscribeActivity's and OrderFragment's @OnClick name raw numbers: each must be the view its switch expects. */
    @Test
    public void numericClickIdsAreTheViewsTheirSwitchesName() {
        // Inflating without a parent is enough for findViewById; nothing is attached to the
        // window.
        View subscribe = LayoutInflater.from(activity).inflate(R.layout.activity_subscribe, null);
        int[] ids = {2131296417, 2131296416, 2131296418, 2131296378, 2131296622, 2131296642, 2131297256, 2131296855,
                2131296856, 2131296399, 2131296400, 2131296648};
        String[] names = {"cb_switch_unlocking_id", "cb_switch_unlocking_ble", "cb_switch_unlocking_pwd", "btn_checkIn",
                "iv_add", "iv_reduce", "tv_resource_name", "rl_checkIn_time", "rl_checkOut_time",
                "btn_subscribe_cancel_order", "btn_subscribe_preserve_update", "iv_share_order"};
        for (int i = 0; i < ids.length; i++) {
            // Each raw number must name the resource entry listed beside it and exist in the
            // layout, so renumbered generated ids fail here.
            assertEquals(names[i], activity.getResources().getResourceEntryName(ids[i]));
            assertNotNull(names[i], subscribe.findViewById(ids[i]));
        }
        View order = LayoutInflater.from(activity).inflate(R.layout.fragment_main_order, null);
        // The order fragment's numbers are only checked to exist in its layout.
        for (int id : new int[]{2131296566, 2131296568, 2131297012, 2131297010, 2131297011}) {
            assertNotNull(order.findViewById(id));
        }
        // Pins the search view's generated id to the raw value used in the list above.
        assertEquals(R.id.someview_search_tv, 2131297012);
    }

    /** The pickers' written ceilings stay in force: past the end date nothing can be chosen. */
    @Test
    public void datePickerOffersOnlyTimesBetweenStartAndEnd() {
        CustomDatePicker picker = new CustomDatePicker(activity, time -> picked[0] = time, "2022-01-01 12:00", "2022-12-31 23:59");
        picker.showSpecificTime(true);
        picker.show("2022-03-04 05:06");
        // A time within range comes back unchanged, minutes included, because specific time is on.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("2022-03-04 05:06", picked[0]);

        // A requested time past the end is clamped, so the year wheel shows 2022.
        picker.show("2030-01-01 00:00");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2022, ((NumberPicker) dialog.findViewById(R.id.np_year)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.np_month)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.np_day)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(11);
        // 1 January at 11 o'clock is before the 12:00 start, so confirming is refused: picked
        // keeps the earlier time and a toast names the range.
        confirm(dialog);
        assertEquals("2022-03-04 05:06", picked[0]);
        assertEquals("请选择2022-01-01 12:00至2022-12-31 23:59之间的时间", ShadowToast.getTextOfLatestToast());

        // With specific time off the picker works in dates, and the result has no time part.
        picker.showSpecificTime(false);
        picker.show("2022-01-01");
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("2022-01-01", picked[0]);

        Dialog last = ShadowDialog.getLatestDialog();
        // Start after end: show opens no new dialog and only toasts.
        new CustomDatePicker(activity, time -> picked[0] = time, "2024-06-01 08:00", "2023-12-31 23:59").show("2024-06-01 08:00");
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataPickerHandsOnTheCheckedEntryOnlyOnConfirm() {
        DataPickerDialog dialog = new DataPickerDialog.Builder(activity).setData(Arrays.asList("全部房型", "大床房", "标间"))
                .setTitle("取消").setCenterTitle("请选择房型").setOnDataSelectedListener(s -> picked[0] = s).create();
        dialog.setSelection("标间");
        dialog.show();
        // Cancel does not call the listener.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertNull(picked[0]);
        dialog.show();
        // Shown again, the dialog hands on the preselected entry when confirmed.
        confirm(dialog);
        assertEquals("标间", picked[0]);
    }

    /** Ticked rooms survive removing a row above them; the row leaves the caller's own list. */
    @Test
    public void removingARoomRowKeepsTheOtherTicksOnTheirRooms() {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        NewUpdateRoomTypeAdapter adapter = new NewUpdateRoomTypeAdapter(activity);
        recyclerView.setAdapter(adapter);
        List<RoomsModel.ResultListBean> rooms = new ArrayList<>();
        for (String name : new String[]{"101", "102", "103"}) {
            RoomsModel.ResultListBean room = new RoomsModel.ResultListBean();
            room.setName(name);
            rooms.add(room);
        }
        adapter.setData(rooms);
        // Idling lets the RecyclerView lay out its rows, so getChildAt finds views for rows 0 and
        // 2.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) recyclerView.getChildAt(0).findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) recyclerView.getChildAt(2).findViewById(R.id.cb_check)).setChecked(true);
        // Removing row 1, room 102, also removes it from rooms, the list given to setData.
        adapter.reduceOneData(1);
        assertEquals(Arrays.asList("101", "103"), Arrays.asList(rooms.get(0).getName(), rooms.get(1).getName()));
        // The ticks move with their rooms: 101 keeps key 0 and 103 moves from key 2 to key 1.
        assertEquals("{0=true, 1=true}", adapter.hasCheckedMap.toString());
    }

    @Test
    public void orderDeleteDialogLeavesClosingToItsListener() {
        OrderDeleterDialog dialog = new OrderDeleterDialog(activity);
        dialog.setCustomerListener(new OrderDeleterDialog.CustomerListener() {
            @Override
            public void onConfirmClick(Dialog d) {
                picked[0] = "confirm";
            }

            @Override
            public void onCancleClick(Dialog d) {
                picked[0] = "cancel";
                d.dismiss();
            }
        });
        dialog.show();
        // The confirm listener here only records and does not dismiss.
        confirm(dialog);
        assertEquals("confirm", picked[0]);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("cancel", picked[0]);
        // The dialog closes through the cancel listener's dismiss.
        assertFalse(dialog.isShowing());
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.tv_define).performClick();
    }
}
