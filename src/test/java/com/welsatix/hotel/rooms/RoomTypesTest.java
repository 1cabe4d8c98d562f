/*
 * Exercises the room-type editors and the shop screen under Robolectric, checking each change by
 * asking the backend replacement directly through Rooms.call rather than reading the screen. Each
 * test builds an editor from an intent naming shop 10, a mode and the type, edits the room rows in
 * its list, taps save or delete, and settles before it reads toasts, result codes and backend
 * lists. Mode 2 opens an empty editor for a new type and mode 1 loads an existing one. Room rows
 * are found by id in view order, so a row's index is its position in the list.
 */
package com.welsatix.hotel.rooms;

import static com.welsatix.hotel.rooms.Rooms.call;
import static com.welsatix.hotel.rooms.Rooms.dialog;
import static com.welsatix.hotel.rooms.Rooms.nth;
import static com.welsatix.hotel.rooms.Rooms.settle;
import static com.welsatix.hotel.rooms.Rooms.tapInDialog;
import static com.welsatix.hotel.rooms.Rooms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.HousingRecordActivity;
import com.welsatix.hotel.activity.NewUpdateRoomsTypeActivity;
import com.welsatix.hotel.activity.RoomDetailActitity;
import com.welsatix.hotel.activity.ShopsActivity;
import com.welsatix.hotel.activity.UpdateRoomsTypeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Room types and their rooms (shop 10, type 20 大床房: 101, and 102 booked and linked to house record W1). */
@RunWith(RobolectricTestRunner.class)
public class RoomTypesTest {

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        ScreensBackend.clicksTaken();
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, String type, String id, String name) throws Exception {
        // The mode goes in as an int extra and the id as a string, so callers pass both as strings
        // and only the mode is parsed; a null id or name leaves that extra null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("resourceId", "10")
                .putExtra("type", Integer.parseInt(type)).putExtra("id", id).putExtra("name", name).putExtra("versionOptimizedLock", "0");
        // setup() drives the screen through resume, and settle waits for its load of the type's
        // rooms.
        T screenShown = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return screenShown;
    }

    /** the n-th row's view with this id, after the list has been laid out */
    private static View row(Activity screen, int id, int n) {
        View list = screen.findViewById(R.id.rlv_room_name);
        // The list only creates its row views once it has been measured and laid out, so it is
        // given a tall frame before rows are looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return nth(list, id, n);
    }

    private static void name(Activity screen, int n, String name) {
        ((EditText) row(screen, R.id.et_room_name, n)).setText(name);
    }

    private static void tap(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    /** the room names of a type, or the type names of shop 10 (typeId null), as the backend has them */
    private static List<String> names(Integer typeId) throws Exception {
        // A null type id lists the types of shop 10 and any other id lists the rooms of that type;
        // both answers keep their rows under resultList.
        JSONArray rows = (typeId == null ? call("houseType/queryHouseTypeList", "{\"fkHouseResources\":10}")
                : call("room/queryRoomList", "{\"fkHouseTypeId\":" + typeId + "}")).getJSONArray("resultList");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static int newType(String name) throws Exception {
        // Saves a type with the single room 401 and returns the new type's id from the answer.
        return call("room/saveRoom", "{\"houseTypeSaveVO\":{\"fkHouseResources\":10,\"name\":\"" + name + "\"},\"roomSaveVOList\":[{\"name\":\"401\"}]}")
                .getInt("id");
    }

    @Test
    public void aNewRoomTypeIsSavedWithItsRoomsAndARoomNameTheShopHasIsRefused() throws Exception {
        // Mode 2 with no id or name opens the editor for a new type, already holding one empty
        // room row.
        NewUpdateRoomsTypeActivity editor = open(NewUpdateRoomsTypeActivity.class, "2", null, null);
        ((EditText) editor.findViewById(R.id.et_room_type_name)).setText("三人间");
        name(editor, 0, "301");
        tap(editor, R.id.tv_add_room);
        // 101 already belongs to type 20 of the same shop, so the save is refused by name and the
        // editor stays open with its edits.
        name(editor, 1, "101");
        tap(editor, R.id.tv_preserve);
        assertEquals("房间名称重复: 101", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        name(editor, 1, "302");
        tap(editor, R.id.tv_preserve);
        assertTrue(editor.isFinishing());
        // 2001 is the result the editors set after a successful save or delete.
        assertEquals(2001, shadowOf(editor).getResultCode());
        // The new type is second in the shop's list, and its two rooms come back in the order they
        // were entered.
        int id = call("houseType/queryHouseTypeList", "{\"fkHouseResources\":10}").getJSONArray("resultList").getJSONObject(1).getInt("id");
        assertEquals(List.of("大床房", "三人间"), names(null));
        assertEquals(List.of("301", "302"), names(id));
    }

    @Test
    public void renamingTheTypeAndARoomAndAddingARoomAreSavedTogether() throws Exception {
        NewUpdateRoomsTypeActivity editor = open(NewUpdateRoomsTypeActivity.class, "1", "20", "大床房");
        // Row 1 of type 20 is room 102, loaded from the backend.
        assertEquals("102", ((EditText) row(editor, R.id.et_room_name, 1)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_room_type_name)).setText("豪华大床房");
        // Renaming 102 to 101 clashes with row 0 of the same type.
        name(editor, 1, "101");
        tap(editor, R.id.tv_preserve);
        assertEquals("房间名称重复: 101", ShadowToast.getTextOfLatestToast());
        name(editor, 1, "202"); // a retry after the refusal still finds the changes
        tap(editor, R.id.tv_add_room);
        // The added row takes index 2, after the two loaded ones.
        name(editor, 2, "103");
        tap(editor, R.id.tv_preserve);
        assertEquals(2001, shadowOf(editor).getResultCode());
        assertEquals(List.of("豪华大床房"), names(null));
        // The renamed row keeps its place and the new room follows it, all from one save.
        assertEquals(List.of("101", "202", "103"), names(20));
    }

    @Test
    public void tickedRoomsAreDeletedAfterTheConfirmButNotABookedOne() throws Exception {
        NewUpdateRoomsTypeActivity editor = open(NewUpdateRoomsTypeActivity.class, "1", "20", "大床房");
        // With no row ticked, the delete button only shows a toast and opens no dialog.
        tap(editor, R.id.tv_delete_room);
        assertEquals("请先选择房间", ShadowToast.getTextOfLatestToast());
        // Ticking row 1 selects room 102, the booked one; after the confirm the backend refuses
        // and names the room.
        row(editor, R.id.cb_check, 1).performClick();
        tap(editor, R.id.tv_delete_room);
        assertEquals("删除该房间包括解除关联的房屋信息", text(dialog().getWindow().getDecorView(), R.id.tv_title));
        tapInDialog(R.id.tv_define);
        settle();
        assertEquals("房间102有未完成的订单，不能删除", ShadowToast.getTextOfLatestToast());

        // A new editor starts with no ticks; row 0 is room 101, which has no order, so its delete
        // goes through and the editor closes.
        editor = open(NewUpdateRoomsTypeActivity.class, "1", "20", "大床房");
        row(editor, R.id.cb_check, 0).performClick();
        tap(editor, R.id.tv_delete_room);
        tapInDialog(R.id.tv_define);
        settle();
        assertTrue(editor.isFinishing());
        assertEquals(List.of("102"), names(20));
    }

    @Test
    public void aRoomTypeIsDeletedAfterTheConfirmButNotWhileARoomIsBooked() throws Exception {
        NewUpdateRoomsTypeActivity editor = open(NewUpdateRoomsTypeActivity.class, "1", "20", "大床房");
        // Deleting type 20 is refused because its room 102 still has an unfinished order, the same
        // rule as for a single room.
        tap(editor, R.id.btn_delete_room_type);
        tapInDialog(R.id.tv_define);
        settle();
        assertEquals("房间102有未完成的订单，不能删除", ShadowToast.getTextOfLatestToast());

        // A type whose only room, 401, has no order can be removed.
        int id = newType("三人间");
        editor = open(NewUpdateRoomsTypeActivity.class, "1", String.valueOf(id), "三人间");
        tap(editor, R.id.btn_delete_room_type);
        tapInDialog(R.id.tv_define);
        settle();
        assertEquals(2001, shadowOf(editor).getResultCode());
        assertEquals(List.of("大床房"), names(null));
    }

    @Test
    public void theOlderEditorAddsAndRenamesRoomsAndDeletesATypeThroughItsDialog() throws Exception {
        // The older editor saves with btn_preserve and adds rows through an add icon on a row
        // rather than a toolbar button.
        UpdateRoomsTypeActivity editor = open(UpdateRoomsTypeActivity.class, "1", "20", "大床房");
        // Renaming 101 to 102 clashes with the other room of the type.
        name(editor, 0, "102");
        tap(editor, R.id.btn_preserve);
        assertEquals("房间名称重复: 102", ShadowToast.getTextOfLatestToast());
        // The add icon on row 0 puts the new row at the end, index 2, not directly after row 0.
        row(editor, R.id.iv_add, 0).performClick();
        name(editor, 2, "103");
        name(editor, 0, "100");
        tap(editor, R.id.btn_preserve);
        assertEquals(2001, shadowOf(editor).getResultCode());
        // The rename, the unchanged 102 and the added 103 come back in list order.
        assertEquals(List.of("100", "102", "103"), names(20));

        int id = newType("三人间");
        editor = open(UpdateRoomsTypeActivity.class, "1", String.valueOf(id), "三人间");
        // Here the delete asks first through a dialog whose content warns that the type's rooms
        // are deleted with it.
        tap(editor, R.id.btn_delete_room_type);
        assertEquals("删除该房型会同时删除该房型下的所有房间，是否继续？", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        tapInDialog(R.id.tv_define);
        settle();
        assertTrue(editor.isFinishing());
        assertEquals(List.of("大床房"), names(null));
    }

    @Test
    public void aRoomOpensItsRecordSettingsOrItsLinkedHouseRecord() throws Exception {
        NewUpdateRoomsTypeActivity editor = open(NewUpdateRoomsTypeActivity.class, "1", "20", "大床房");
        // Room 101 has no linked house record, so its record link offers the settings and opens
        // the room detail screen.
        assertEquals("备案设置", ((TextView) row(editor, R.id.tv_record, 0)).getText().toString());
        row(editor, R.id.tv_record, 0).performClick();
        assertEquals(RoomDetailActitity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Room 102 (id 31) is linked to house record W1, so its link opens the record screen for a
        // result, carrying the room id, a recordContent of 1 and W1 under wyfbm.
        row(editor, R.id.tv_record, 1).performClick();
        ShadowActivity.IntentForResult record = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(HousingRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        assertEquals(31, record.intent.getIntExtra("roomId", 0));
        assertEquals(1, record.intent.getIntExtra("recordContent", 0));
        assertEquals("W1", record.intent.getStringExtra("wyfbm"));
    }

    @Test
    public void theShopScreenListsTheRoomTypesAndOpensOneForEditing() throws Exception {
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        settle();
        View list = shops.findViewById(R.id.rlv_room_type_name);
        list.measure(0, 0);
        // Like the editor's list, the type list needs a layout pass before its rows exist.
        list.layout(0, 0, 1000, 1000);
        assertEquals("大床房", text(list, R.id.tv_menu_child_name));
        ((ViewGroup) list).getChildAt(0).performClick();
        // Tapping the first type opens the editor for a result with request code 1000, in mode 1,
        // with type id 20 passed as a string.
        ShadowActivity.IntentForResult editor = shadowOf(shops).getNextStartedActivityForResult();
        assertEquals(1000, editor.requestCode);
        assertEquals("20", editor.intent.getStringExtra("id"));
        assertEquals(1, editor.intent.getIntExtra("type", 0));
    }
}
