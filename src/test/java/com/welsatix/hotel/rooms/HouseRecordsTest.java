/*
 * Tests the house-record screens against ScreensBackend, logged in, with two records saved for
 * house resource 10 in setUp through the backend's save call. Helpers open a screen with extras
 * and settle it, lay out a list so its rows exist, and query the backend directly for records and
 * rooms, so each action is checked on screen and in stored data. Tests cover linking a room to a
 * record, deleting and editing from the list, unlinking, creating a record through the region and
 * type pickers, two search screens that hand back a chosen hit, and confirming a legal person's
 * mobile with a captcha and SMS code read from captured console output.
 */
package com.welsatix.hotel.rooms;

import static com.welsatix.hotel.rooms.Rooms.call;
import static com.welsatix.hotel.rooms.Rooms.dialog;
import static com.welsatix.hotel.rooms.Rooms.nth;
import static com.welsatix.hotel.rooms.Rooms.pick;
import static com.welsatix.hotel.rooms.Rooms.settle;
import static com.welsatix.hotel.rooms.Rooms.tapInDialog;
import static com.welsatix.hotel.rooms.Rooms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.ConfirmMobileInfoActivity;
import com.welsatix.hotel.activity.ConnectionRecordActivity;
import com.welsatix.hotel.activity.HousingRecordActivity;
import com.welsatix.hotel.activity.SearchActivity;
import com.welsatix.hotel.activity.SearchPoliceAddrActivity;
import com.welsatix.hotel.model.PoliceAddressModel;
import com.welsatix.hotel.model.RecordAddressModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** House records filed with the police, linked to rooms (shop 10: room 101 unlinked, 102 linked to W1). */
@RunWith(RobolectricTestRunner.class)
public class HouseRecordsTest {

    /**
     * Id the backend gave the W1 record; the edit test expects it in the intent.
     */
    private int w1;

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
        ScreensBackend.clicksTaken();
        // Records are saved in this order, so W1 sits at index 0 and W2 at 1, both in records()
        // and in the screen's list.
        w1 = record("一号楼", "W1");
        record("二号楼", "W2");
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    private static int record(String name, String code) throws Exception {
        // Saves a record for house resource 10 with fixed owner, address and region fields,
        // varying only name and code, and returns the id from the answer.
        return call("netRoom/fwxxba/saveFwxxba", "{\"wyfmc\":\"" + name + "\",\"fkHouseResources\":10,\"wyfdzQhnxxdz\":\"北门街12号\","
                + "\"fwlb\":10,\"cqrlx\":0,\"cqrXm\":\"王五\",\"cqrZjhm\":\"110101199003074514\",\"lxdh\":\"13900000001\","
                + "\"wyfbm\":\"" + code + "\",\"wyfdzSsxqdm\":\"441802\"}").getInt("id");
    }

    private static JSONArray records() throws Exception {
        // Lists the records of house resource 10 as the backend stores them.
        return call("netRoom/fwxxba/queryFwxxbaList", "{\"fkHouseResources\":10}").getJSONArray("resultList");
    }

    private static JSONObject room(int id) throws Exception {
        // Searches the rooms of house type 20 for this id and returns null when none matches.
        JSONArray rooms = call("room/queryRoomList", "{\"fkHouseTypeId\":20}").getJSONArray("resultList");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getInt("id") == id) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    /** the screen opened with these extras: name, value pairs (Integer or String values) */
    private static <T extends Activity> T open(Class<T> screen, Object... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as name, value pairs, so an odd count fails on extras[i + 1]; any value that
        // is not an Integer is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        // Settles after setup so the screen's loaded state is in place before the caller reads it.
        settle();
        return shown;
    }

    private static View rows(Activity screen, int listId) {
        View list = screen.findViewById(listId);
        // Lists create no row views until measured and laid out; 1000 by 2000 leaves room for
        // every row these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a view of the latest dialog from Rooms.dialog through its window's decor view.
     */
    private static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    @Test
    public void aRoomIsLinkedToAHouseRecordButARoomNotSavedYetIsSentBackFirst() throws Exception {
        // Room 30 is 101, type 1, not yet linked; the second row is the W2 record.
        ConnectionRecordActivity list = open(ConnectionRecordActivity.class, "roomId", 30, "type", 1, "roomName", "101", "versionOptimizedLock", "0");
        assertEquals("二号楼", ((TextView) nth(rows(list, R.id.rlv_record), R.id.tv_name, 1)).getText().toString());
        nth(rows(list, R.id.rlv_record), R.id.tv_connect, 1).performClick();
        assertEquals("确认关联该房屋信息？", dialogText(R.id.tv_title));
        tapInDialog(R.id.tv_define);
        settle();
        // 200 is the result code the screen returns after a confirmed link.
        assertEquals(200, shadowOf(list).getResultCode());
        assertEquals("W2", room(30).getString("fkWyfbm"));

        // Room id 0 with type 2 stands for a room not saved yet, so linking is refused and
        // confirming only closes the screen as cancelled.
        list = open(ConnectionRecordActivity.class, "roomId", 0, "type", 2, "roomName", "", "versionOptimizedLock", "");
        nth(rows(list, R.id.rlv_record), R.id.tv_connect, 0).performClick();
        assertEquals("请先保存房间信息后再关联房屋信息", dialogText(R.id.tv_title));
        tapInDialog(R.id.tv_define);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void aRecordIsDeletedFromTheListOrOpenedForEditingOrANewOne() throws Exception {
        ConnectionRecordActivity list = open(ConnectionRecordActivity.class, "roomId", 30, "type", 1, "roomName", "101", "versionOptimizedLock", "0");
        // Deleting the second row, W2, after the confirm leaves one row on screen and one stored
        // record.
        nth(rows(list, R.id.rlv_record), R.id.tv_delete, 1).performClick();
        tapInDialog(R.id.tv_define);
        settle();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rlv_record)).getAdapter().getItemCount());
        assertEquals(1, records().length());

        // Edit opens HousingRecordActivity for a result with recordContent 2 and the record id;
        // adding a new one uses recordContent 3 and passes the room name.
        nth(rows(list, R.id.rlv_record), R.id.tv_edit, 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(HousingRecordActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.intent.getIntExtra("recordContent", 0));
        assertEquals(w1, edit.intent.getIntExtra("id", 0));
        list.findViewById(R.id.tv_new_add_record).performClick();
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(3, create.getIntExtra("recordContent", 0));
        assertEquals("101", create.getStringExtra("roomName"));
    }

    @Test
    public void aRoomsHouseRecordShowsWithItsRegionAndIsUnlinkedAfterTheConfirm() throws Exception {
        // recordContent 1 shows the record linked to room 31 through its code W1, and its button
        // then unlinks instead of saving.
        HousingRecordActivity form = open(HousingRecordActivity.class, "recordContent", 1, "roomId", 31, "versionOptimizedLock", "0", "wyfbm", "W1");
        assertEquals("一号楼", text(form.getWindow().getDecorView(), R.id.et_hotel_name));
        // The region text is read back from the stored region code 441802 saved in setUp.
        assertEquals("广东省清远市清城区", text(form.getWindow().getDecorView(), R.id.tv_region));
        assertEquals("单元楼、公寓楼", text(form.getWindow().getDecorView(), R.id.tv_house_type));
        assertEquals("取消关联房屋信息", text(form.getWindow().getDecorView(), R.id.btn_preserve));
        form.findViewById(R.id.btn_preserve).performClick();
        tapInDialog(R.id.tv_define);
        settle();
        // Unlinking returns 200, and the stored room's relevenceState becomes 0.
        assertEquals(200, shadowOf(form).getResultCode());
        assertEquals(0, room(31).getInt("relevenceState"));
    }

    @Test
    public void aNewRecordTakesRegionAndTypesFromThePickersAndAnUnconfirmedCompanyGetsTheTip() throws Exception {
        // recordContent 3 starts a new record with the room name filled in.
        HousingRecordActivity form = open(HousingRecordActivity.class, "recordContent", 3, "roomName", "201");
        assertEquals("201", text(form.getWindow().getDecorView(), R.id.et_hotel_name));
        form.findViewById(R.id.rl_region).performClick();
        // The region picker loads before it shows, so the loop waits up to 3 s for an AlertDialog
        // that is not a ProgressDialog, settling each round; ProgressDialog extends AlertDialog,
        // hence the second test.
        long end = System.currentTimeMillis() + 3000;
        while (!(dialog() instanceof AlertDialog) || dialog() instanceof ProgressDialog) {
            assertTrue("the region picker opens", System.currentTimeMillis() < end);
            settle();
        }
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting the picker as it opened gives the region shown.
        assertEquals("广东省清远市清城区", text(form.getWindow().getDecorView(), R.id.tv_region));
        form.findViewById(R.id.rl_house_type).performClick();
        pick("别墅", R.id.lv_data, R.id.tv_define);
        form.findViewById(R.id.rl_immovable_type).performClick();
        pick("企业", R.id.lv_data, R.id.tv_define);
        // Choosing a company as owner relabels the owner id field as a unified social credit code.
        assertEquals("统一社会信用代码", text(form.getWindow().getDecorView(), R.id.tv_property_owner_id));
        type(form, R.id.et_property_owner_name, "清远市某某民宿管理有限公司");
        type(form, R.id.et_property_owner_id, "91441802MA4W000001");
        type(form, R.id.et_room_code, "W3");
        form.findViewById(R.id.btn_preserve).performClick();
        settle();
        // Saving as a company whose business information is not confirmed is held back with this
        // tip and the form stays open; the last test confirms the same credit code, after which a
        // company record saves.
        assertEquals("请查看工商信息是否为已确认状态", dialogText(R.id.tv_content));
        assertFalse(form.isFinishing());

        // Dismisses the tip, then switches the owner to a natural person, whose record saves.
        tapInDialog(R.id.tv_define);
        form.findViewById(R.id.rl_immovable_type).performClick();
        pick("自然人", R.id.lv_data, R.id.tv_define);
        type(form, R.id.et_property_owner_name, "孙七");
        type(form, R.id.et_property_owner_id, "110101199003074514");
        form.findViewById(R.id.btn_preserve).performClick();
        settle();
        // A new record returns result code 1 and is stored third, after W1 and W2, with the picked
        // house type as fwlb 30.
        assertEquals(1, shadowOf(form).getResultCode());
        JSONObject saved = records().getJSONObject(2);
        assertEquals("201", saved.getString("wyfmc"));
        assertEquals("30", saved.getString("fwlb"));
        assertEquals("441802", saved.getString("wyfdzSsxqdm"));
        assertEquals(10, saved.getInt("fkHourseResources"));
    }

    @Test
    public void anEditedRecordKeepsItsOwnerTypeAndIsSaved() throws Exception {
        HousingRecordActivity form = open(HousingRecordActivity.class, "recordContent", 2, "id", w1);
        assertEquals("广东省清远市清城区", text(form.getWindow().getDecorView(), R.id.tv_region));
        // An existing record's owner type cannot be changed, so its picker row is disabled and the
        // button reads as a change confirm.
        assertFalse(form.findViewById(R.id.rl_immovable_type).isEnabled());
        assertEquals("确认修改", text(form.getWindow().getDecorView(), R.id.btn_preserve));
        type(form, R.id.et_hotel_name, "一号楼A");
        form.findViewById(R.id.btn_preserve).performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // An edit also returns result code 1 and updates W1 in place at index 0.
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals("一号楼A", records().getJSONObject(0).getString("wyfmc"));
    }

    @Test
    public void thePoliceAreaAndTheStandardAddressAreSearchedWhenTypingStopsAndHandedBack() throws Exception {
        // The search runs once typing has paused; secondHit waits for it and picks a hit.
        SearchPoliceAddrActivity police = open(SearchPoliceAddrActivity.class, "policeAreaCode", "");
        type(police, R.id.et_search, "凤城");
        PoliceAddressModel.ResultListBean area = (PoliceAddressModel.ResultListBean) secondHit(police, 300, "policeAddressModel");
        assertEquals("凤城派出所第二警务区", area.getZzjgmc());

        SearchActivity search = open(SearchActivity.class, "areaCode", "441802", "address", "北门街");
        RecordAddressModel.ResultListBean address = (RecordAddressModel.ResultListBean) secondHit(search, 200, "addressModel");
        assertEquals("44180210000000000014", address.getDzbm());
    }

    @Test
    public void theLegalPersonsMobileIsConfirmedWithTheCaptchaAndTheSmsCodeAndThenTheCompanyMayFile() throws Exception {
        // The backend prints captchas and SMS codes to standard output, so it is captured here and
        // parsed by newest; finally restores System.out even when an assertion fails.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            ConfirmMobileInfoActivity confirm = open(ConfirmMobileInfoActivity.class, "tyshxydm", "91441802MA4W000001");
            type(confirm, R.id.et_phone, "13900000001");
            // A wrong captcha is refused with a toast when the SMS code is requested.
            type(confirm, R.id.et_captcha, "x");
            confirm.findViewById(R.id.tv_sent_code).performClick();
            settle();
            assertEquals("图形验证码不正确", ShadowToast.getTextOfLatestToast());

            // Tapping the image requests a new captcha, whose value appears in the output as
            // [captcha] followed by digits.
            confirm.findViewById(R.id.iv_captcha).performClick();
            settle();
            type(confirm, R.id.et_captcha, newest(console, "\\[captcha\\] (\\d+)"));
            confirm.findViewById(R.id.tv_sent_code).performClick();
            settle();
            // The SMS line names the mobile, so only the code sent to this number is taken.
            type(confirm, R.id.et_mobile_code, newest(console, "\\[sms\\] to 13900000001: .*验证码 (\\d+)"));
            confirm.findViewById(R.id.tv_preserve).performClick();
            settle();
            assertEquals("工商信息已确认", ShadowToast.getTextOfLatestToast());
            assertTrue(confirm.isFinishing());
        } finally {
            System.setOut(out);
        }
        // With the company confirmed, a company-owned record with that credit code now saves with
        // code 200 through the backend directly.
        assertEquals(200, call("netRoom/fwxxba/saveFwxxba", "{\"wyfmc\":\"三号楼\",\"fkHouseResources\":10,\"cqrlx\":1,"
                + "\"cqrZjhm\":\"91441802MA4W000001\",\"wyfbm\":\"W3\"}").getInt("code"));
    }

    /** 1.2 s after typing stops the screen lists two hits; the second is chosen and handed back */
    private static Serializable secondHit(Activity screen, int resultCode, String key) throws InterruptedException {
        // Idles the main looper 1.3 s, past the 1.2 s pause after which the screen searches, then
        // settles so the hits are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        settle();
        ViewGroup hits = (ViewGroup) rows(screen, R.id.rlv_address);
        // Exactly two hits must be laid out; the second is clicked.
        assertEquals(2, hits.getChildCount());
        hits.getChildAt(1).performClick();
        // Each search screen finishes with its own result code, 300 for police areas and 200 for
        // addresses, and hands back the chosen bean as a Serializable extra under its key.
        assertEquals(resultCode, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getSerializableExtra(key);
    }

    private static String newest(ByteArrayOutputStream console, String pattern) {
        // Scans all captured output and keeps the first group of the last match, so a newer
        // captcha or code overrides older ones; returns null when nothing matched.
        Matcher m = Pattern.compile(pattern).matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String found = null;
        while (m.find()) {
            found = m.group(1);
        }
        return found;
    }
}
