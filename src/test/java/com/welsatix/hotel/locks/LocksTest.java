/*
 * Walks through the lock screens end to end under Robolectric with native graphics. The backend is
 * seeded from state(), a session is logged in, and Bluetooth is on unless a test turns it off.
 * Each test opens an activity with real extras, clicks views, pumps so backend round trips and
 * callbacks finish, and then reads toasts, dialogs, started intents and list rows. Lock hardware
 * is a DoorLock attached to BleLockConnector by address. The scanner reads a frame given through
 * CaptureActivity.setCameraFrame.
 */
package com.welsatix.hotel.locks;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.BindLockQrCodeActivity;
import com.welsatix.hotel.activity.GateLockActivity;
import com.welsatix.hotel.activity.IDAuthorizationActivity;
import com.welsatix.hotel.activity.LockManageActivity;
import com.welsatix.hotel.activity.LockPwdManageActivity;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.dialog.RemotePwdDialog;
import com.welsatix.hotel.fragment.idauthorization.SetAuthorizationFragment;
import com.welsatix.hotel.fragment.lock.SentPwdFragment;
import com.welsatix.hotel.fragment.lock.SentPwdRecordFragment;
import com.welsatix.hotel.utils.PerferenceUtils;

import cn.zelkova.lockprotocol.BleLockConnector;
import device.DoorLock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's lock screens against the backend replacement: shop 10 玫瑰院子 with rooms 101-112 (101
 * lock AA:BB:CC:DD:EE:FF, 102 lock 11:22:33:44:55:66), shop 11 海景民宿 with room 201 (its own lock), a valid password
 * for 张三 and an expired one for 王五 on the lock of 101. (Sending and cancelling a password: fragment.lock.LockPasswordTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocksTest {

    /**
     * A lock address and its key. A DoorLock opens only when its key matches the key state()
     * stores for that address, which e5 shows by attaching KEY_B2 at AA.
     */
    private static final String AA = "AA:BB:CC:DD:EE:FF", KEY_AA = "AAAAAAAAAAAAAAAAAAAAAA==";
    /**
     * The lock of room 102. The same key also serves the other shop's lock; e4 unbinds B2 and e12
     * lists its authorisations.
     */
    private static final String B2 = "11:22:33:44:55:66", KEY_B2 = "AQIDBAUGBwgJCgsMDQ4PEA==";

    /**
     * Builds the seeded backend. Loop step i adds room id 30+i named 101+i, all of type 20. For
     * example, i = 2 gives id 32 named 103, the unbound room used in e2 and e3. Room 60 of type 21
     * follows, then three locks, two grants on AA and a seq of 100.
     */
    private static String state() {
        StringBuilder rooms = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            rooms.append("{\"id\":").append(30 + i).append(",\"fkHouseTypeId\":20,\"name\":\"").append(101 + i).append("\"},");
        }
        // Grant 90 ends in the past and grant 91 in the future; e10's expired row and valid row
        // depend on that.
        return "{\"users\":[{\"userId\":1,\"mobile\":\"13800000000\",\"password\":\"abc123\",\"state\":1}],"
                + "\"shops\":[{\"id\":10,\"userId\":1,\"name\":\"玫瑰院子\"},{\"id\":11,\"userId\":1,\"name\":\"海景民宿\"}],"
                + "\"types\":[{\"id\":20,\"fkHouseResources\":10,\"name\":\"大床房\"},{\"id\":21,\"fkHouseResources\":11,\"name\":\"双床房\"}],"
                + "\"rooms\":[" + rooms + "{\"id\":60,\"fkHouseTypeId\":21,\"name\":\"201\"}],"
                + "\"locks\":[{\"mac\":\"" + AA + "\",\"fkHouseResourcesId\":10,\"fkRoomId\":30,\"key\":\"" + KEY_AA + "\"},"
                + "{\"mac\":\"" + B2 + "\",\"fkHouseResourcesId\":10,\"fkRoomId\":31,\"key\":\"" + KEY_B2 + "\"},"
                + "{\"mac\":\"77:88:99:AA:BB:CC\",\"fkHouseResourcesId\":11,\"fkRoomId\":60,\"key\":\"" + KEY_B2 + "\"}],"
                + "\"grants\":[{\"id\":90,\"openType\":2,\"state\":0,\"mac\":\"" + AA + "\",\"passwordCmd\":\"12345678\",\"startTime\":\"2020-01-01 00:00:00\","
                + "\"endTime\":\"2020-01-02 00:00:00\",\"useName\":\"13600000000\",\"remarks\":\"王五\"},"
                + "{\"id\":91,\"openType\":2,\"state\":0,\"mac\":\"" + AA + "\",\"passwordCmd\":\"24681357\",\"startTime\":\"2020-01-01 00:00:00\","
                + "\"endTime\":\"2031-01-01 12:00:00\",\"useName\":\"13900000000\",\"remarks\":\"张三\"}],\"seq\":100}";
    }

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start(state());
        ScreensBackend.loggedIn();
        // Stores a shop list with shop 11 second, which matches e1 choosing row 1 in the shop
        // picker.
        PerferenceUtils.getInstance().putData("housere_source_json",
                "{\"code\":200,\"resultList\":[{\"id\":10,\"name\":\"玫瑰院子\"},{\"id\":11,\"name\":\"海景民宿\"}]}");
        // Bluetooth starts enabled so lock actions skip the enable prompt; e6 switches it off to
        // reach that prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The looper runs once more before detaching, so callbacks the test left queued finish
        // first. Detaching AA stops one test's DoorLock from answering in the next test.
        pump(0);
        BleLockConnector.attach(AA, null);
        ScreensBackend.stop();
    }

    /**
     * Each screen gets a second of pump after setup, so its startup requests have answered before
     * the test reads it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pump(1000);
        return activity;
    }

    /** the extras GateLockActivity hands a room's lock menu */
    private static Intent room(int roomId, String roomName, String mac) {
        Bundle b = new Bundle();
        b.putString("roomName", roomName);
        b.putInt("fkHouseResources", 10);
        b.putInt("roomId", roomId);
        b.putString("mac", mac);
        return new Intent(RuntimeEnvironment.getApplication(), LockManageActivity.class).putExtras(b);
    }

    /**
     * Resetting first means a null result shows that this click raised no toast, rather than
     * returning an earlier test step's toast.
     */
    private static String click(Activity activity, int id) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        pump(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Exact 1000 by 20000 specs make the list tall enough to bind a holder for every row read
     * here, up to e1's twelve rooms.
     */
    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void e14TheLockTabLeadsToTheLockList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(1500);
        main.findViewById(R.id.rb_tab_lock).performClick();
        pump(1000);
        // Index 2 of main.list is read as the lock tab's fragment. Its gate-lock entry must start
        // GateLockActivity.
        main.list.get(2).getView().findViewById(R.id.tv_gate_lock).performClick();
        assertEquals(GateLockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void e1TheLockListPagesAndSwitchesProperty() throws Exception {
        GateLockActivity gate = open(GateLockActivity.class, new Intent());
        RecyclerView rooms = list(gate.getWindow().getDecorView(), R.id.rlv_room_gate_ock);
        // The first page holds 10 of the 12 rooms. Row 1, room 102, has a lock; row 2, room 103,
        // has none.
        assertEquals(10, rooms.getAdapter().getItemCount());
        assertEquals("已绑定门锁", text(rooms, 1, R.id.tv_lock_state));
        assertEquals("未绑定门锁", text(rooms, 2, R.id.tv_lock_state));
        SmartRefreshLayout refresh = gate.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        pump(1000);
        // Loading more appends the last 2 rooms, giving 12. The toast is reset before the second
        // load, so the no-more-data toast seen afterwards belongs to that load, and the count
        // stays 12.
        assertEquals(12, rooms.getAdapter().getItemCount());
        ShadowToast.reset();
        refresh.autoLoadMore();
        pump(1000);
        assertEquals(12, rooms.getAdapter().getItemCount());
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());

        gate.findViewById(R.id.rl_hotel_name).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_data)).setItemChecked(1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        pump(1000);
        assertEquals("海景民宿", ((TextView) gate.findViewById(R.id.tv_hotel_name)).getText().toString());
        rooms = list(gate.getWindow().getDecorView(), R.id.rlv_room_gate_ock);
        assertEquals(1, rooms.getAdapter().getItemCount());
        assertEquals("201", text(rooms, 0, R.id.tv_room_name));

        // The room's click passes that shop's lock address and room id 60 to the lock menu.
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent menu = shadowOf(gate).getNextStartedActivity();
        assertEquals(LockManageActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("77:88:99:AA:BB:CC", menu.getStringExtra("mac"));
        assertEquals(60, menu.getIntExtra("roomId", 0));
    }

    @Test
    public void e2TheLockMenuOfARoomWithAndWithoutALock() throws Exception {
        // A bound room shows its lock address and refuses a second bind.
        LockManageActivity locked = open(LockManageActivity.class, room(30, "101", AA));
        assertEquals("锁mac:" + AA, ((TextView) locked.findViewById(R.id.tv_lock_hard_info)).getText().toString());
        assertEquals("该房间暂已绑定智能门锁,无需再次绑定", click(locked, R.id.rl_bind_lock));

        // An empty mac leaves the room unbound. Every lock action then gives the same toast and
        // none starts an activity, as the final null check confirms.
        LockManageActivity free = open(LockManageActivity.class, room(32, "103", ""));
        assertEquals("该房间暂未绑定智能门锁", ((TextView) free.findViewById(R.id.tv_lock_hard_info)).getText().toString());
        for (int id : new int[]{R.id.rl_one_open_lock, R.id.rl_sync_time, R.id.rl_unbind_lock, R.id.rl_remote_open_lock,
                R.id.rl_id_authorization}) {
            assertEquals("该房间暂未绑定智能门锁", click(free, id));
        }
        assertNull(shadowOf(free).getNextStartedActivity());
    }

    @Test
    public void e3AScannedQrCodeBindsTheLockAndTheListShowsIt() throws Exception {
        GateLockActivity gate = open(GateLockActivity.class, new Intent());
        LockManageActivity manage = open(LockManageActivity.class, room(32, "103", ""));
        // Before the camera permission is granted, the bind entry only toasts. The grant lets the
        // later scans start the scanner.
        assertEquals("请先获取相机权限", click(manage, R.id.rl_bind_lock));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // A plain white frame holds no code, so the scan fails and the menu shows the failure
        // toast.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        assertEquals("解析二维码失败,请重新再试", scan(manage, blank));
        // A frame encoding a lock address makes the menu start the bind screen with that address
        // as its mac extra.
        scan(manage, CodeUtils.createImage("5C:CF:7F:00:11:22", 300, 300, null));
        Intent bind = shadowOf(manage).getNextStartedActivity();
        assertEquals("5C:CF:7F:00:11:22", bind.getStringExtra("mac"));
        BindLockQrCodeActivity qr = open(BindLockQrCodeActivity.class, bind);
        assertEquals("MAC地址:5C:CF:7F:00:11:22", ((TextView) qr.findViewById(R.id.tv_mac_info)).getText().toString());
        // Saving binds the lock, finishes the screen and returns to GateLockActivity with
        // CLEAR_TOP and SINGLE_TOP. The already open list then shows room 103, row 2, as bound.
        assertEquals("绑定成功", click(qr, R.id.btn_preserve));
        assertTrue(qr.isFinishing());
        Intent back = shadowOf(qr).getNextStartedActivity();
        assertEquals(GateLockActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("已绑定门锁", text(list(gate.getWindow().getDecorView(), R.id.rlv_room_gate_ock), 2, R.id.tv_lock_state));

        // the same lock scanned for another room
        BindLockQrCodeActivity again = open(BindLockQrCodeActivity.class, room(33, "104", "5C:CF:7F:00:11:22"));
        // An address already bound to another room is refused, and the screen stays open.
        assertEquals("该门锁已绑定其他房间", click(again, R.id.btn_preserve));
        assertFalse(again.isFinishing());
    }

    /** bind: the camera sees image; the scanner's answer goes back to the lock menu */
    private static String scan(LockManageActivity manage, Bitmap image) throws InterruptedException {
        ShadowToast.reset();
        manage.findViewById(R.id.rl_bind_lock).performClick();
        // The bind entry starts CaptureActivity for a result. Its intent builds the scanner, so
        // the scanner receives the same extras.
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The frame is set before the scanner is built, because the scanner decodes and finishes
        // during setup, as the next assertion requires.
        CaptureActivity.setCameraFrame(image);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        assertTrue(capture.isFinishing());
        // Passing the scanner's result code and intent back to the menu delivers the activity
        // result the way the system would.
        shadowOf(manage).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void e4UnbindingAsksThenFreesTheRoom() throws Exception {
        GateLockActivity gate = open(GateLockActivity.class, new Intent());
        LockManageActivity manage = open(LockManageActivity.class, room(31, "102", B2));
        // Unbinding asks first, in a dialog titled with the room name and lock address.
        manage.findViewById(R.id.rl_unbind_lock).performClick();
        assertEquals("确认解绑102房间mac:" + B2 + "吗?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        pump(1500);
        // Confirming frees the lock on the backend, finishes the menu and returns to the list,
        // where row 1, room 102, now shows unbound.
        assertTrue(manage.isFinishing());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, shadowOf(manage).getNextStartedActivity().getFlags());
        assertEquals("未绑定门锁", text(list(gate.getWindow().getDecorView(), R.id.rlv_room_gate_ock), 1, R.id.tv_lock_state));
    }

    @Test
    public void e5TheDoorOpensOnlyForTheLocksOwnKey() throws Exception {
        LockManageActivity manage = open(LockManageActivity.class, room(30, "101", AA));
        // A DoorLock at AA holding the matching key answers the open command and counts each
        // opening.
        DoorLock lock = new DoorLock(AA, KEY_AA).attach();
        assertEquals("蓝牙开锁成功", click(manage, R.id.rl_one_open_lock));
        assertEquals(1, lock.timesOpened());

        new DoorLock(AA, KEY_B2).attach(); // another lock answering at this address
        // A lock with the wrong key refuses, and the toast carries the refusal code. With nothing
        // attached, the connection times out.
        assertEquals("code:" + DoorLock.REFUSED, click(manage, R.id.rl_one_open_lock));
        BleLockConnector.attach(AA, null);
        assertEquals("连接超时,请稍后再试", click(manage, R.id.rl_one_open_lock));
    }

    @Test
    public void e6WithBluetoothOffTheAppAsksThenSetsTheLocksClock() throws Exception {
        // With Bluetooth off, the sync entry first asks to enable it. Accepting enables the
        // adapter, and the sync then goes ahead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LockManageActivity manage = open(LockManageActivity.class, room(30, "101", AA));
        DoorLock lock = new DoorLock(AA, KEY_AA).attach();
        manage.findViewById(R.id.rl_sync_time).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("蓝牙功能尚未打开，是否打开蓝牙", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(1500);
        assertEquals("同步时间成功", ShadowToast.getTextOfLatestToast());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The clock the sync set on the lock must lie within 60 seconds of the test's current
        // time.
        assertTrue(Duration.between(lock.clock(), LocalDateTime.now()).abs().getSeconds() < 60);
    }

    @Test
    public void e7TheRemotePasswordDialogShowsTheKeypadPassword() throws Exception {
        LockManageActivity manage = open(LockManageActivity.class, room(30, "101", AA));
        Method remote = LockManageActivity.class.getDeclaredMethod("openLockByRemote"); // no caller in the app
        remote.setAccessible(true);
        // The method is not public, so it is called through reflection. The dialog must show an
        // eight-digit password, then a start-time line and an end-time line.
        remote.invoke(manage);
        pump(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemotePwdDialog);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(shown, shown.matches("密码：\\d{8}\n生效时间：.+\n失效时间：.+"));
    }

    @Test
    public void e8ThePasswordTabsFollowTheirPages() throws Exception {
        LockPwdManageActivity pwd = open(LockPwdManageActivity.class, room(30, "101", AA));
        ViewPager pager = pwd.findViewById(R.id.vp);
        int[] tabs = {R.id.rb_tab_lock, R.id.rb_tab_room, R.id.rb_tab_mine};
        String[] labels = {"发送密码", "已发密码", "作废密码"};
        // Visiting pages 2, 1 and 0 from the opening page 0 makes every click move the pager. A
        // click that did nothing would therefore fail the page assertion.
        for (int page = 2; page >= 0; page--) {
            RadioButton tab = pwd.findViewById(tabs[page]);
            tab.performClick();
            pump(0); // ButterKnife takes clicks again once the looper has run
            assertEquals(page, pager.getCurrentItem());
            assertEquals(labels[page], tab.getText().toString());
            assertTrue(tab.isChecked());
        }
        assertTrue(pwd.list.get(0) instanceof SentPwdFragment);
    }

    @Test
    public void e10AValidPasswordIsResentBySmsToTheGuestsPhone() throws Exception {
        LockPwdManageActivity pwd = open(LockPwdManageActivity.class, room(30, "101", AA));
        // The assertions below read row 0 as the valid grant and row 1 as the expired one.
        RecyclerView sent = list(fragment(pwd, SentPwdRecordFragment.class).getView(), R.id.rlv_sent_record);
        assertEquals("张三", text(sent, 0, R.id.tv_name));
        sent.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirming resends the password in an SMS intent to the guest's phone. The body holds
        // the password and its end time.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        Intent sms = shadowOf(pwd).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getDataString());
        assertEquals("24681357,您的密码于2031-01-01 12:00:00失效，请妥善保管。", sms.getStringExtra("sms_body"));

        // the expired one shows as such and is not sent
        assertEquals("已过期", text(sent, 1, R.id.tv_state_name));
        // An expired row only toasts and starts nothing.
        sent.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("密码已作废", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pwd).getNextStartedActivity());
    }

    private static String authorise(IDAuthorizationActivity activity, String name, String id, boolean allLocks)
            throws InterruptedException {
        // Fills the name and id fields and the all-locks box, then saves. Because the toast is
        // reset just before, the returned text belongs to this save alone.
        View form = fragment(activity, SetAuthorizationFragment.class).getView();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_id)).setText(id);
        ((CheckBox) form.findViewById(R.id.cb_all_lock)).setChecked(allLocks);
        ShadowToast.reset();
        form.findViewById(R.id.btn_preserve).performClick();
        pump(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent authorisations(String mac) {
        // Reuses the room extras with only mac varied and retargets the intent to
        // IDAuthorizationActivity.
        return room(30, "101", mac).setClass(RuntimeEnvironment.getApplication(), IDAuthorizationActivity.class);
    }

    @Test
    public void e12AnIdCardIsAuthorisedForOneLockOrAllLocksOfTheShop() throws Exception {
        IDAuthorizationActivity auth = open(IDAuthorizationActivity.class, authorisations(AA));
        // A Latin-letter name is rejected with the format toast, and so is an id that differs only
        // in its last digit from the accepted one. The valid pair then saves and finishes the
        // screen, so each further grant needs a fresh screen.
        assertEquals("姓名或身份证格式错误", authorise(auth, "abc", "110101199003074514", false));
        assertEquals("姓名或身份证格式错误", authorise(auth, "张三", "110101199003074515", false));
        assertEquals("授权成功", authorise(auth, "张三", "110101199003074514", false));
        assertTrue(auth.isFinishing());

        IDAuthorizationActivity all = open(IDAuthorizationActivity.class, authorisations(AA));
        // The same id cannot be authorised twice for one lock. An all-locks grant adds a second
        // entry on AA and the only entry on B2, and that entry's period is shown as open-ended.
        assertEquals("该身份证已授权此门锁", authorise(all, "张三", "110101199003074514", false));
        assertEquals("授权成功", authorise(all, "李四", "110101198505051238", true));
        assertEquals(2, listed(open(IDAuthorizationActivity.class, authorisations(AA))).getAdapter().getItemCount());
        RecyclerView other = listed(open(IDAuthorizationActivity.class, authorisations(B2)));
        assertEquals(1, other.getAdapter().getItemCount());
        assertEquals("李四", text(other, 0, R.id.tv_name));
        assertTrue(text(other, 0, R.id.tv_time).endsWith(" 至 长期"));
    }

    /** the authorisation list tab of the screen, shown */
    private static RecyclerView listed(IDAuthorizationActivity activity) throws InterruptedException {
        ((TabLayout) activity.findViewById(R.id.tb_layout)).getTabAt(1).select();
        // Tab 1 is the authorisation list. It gets a second to load before layout.
        pump(1000);
        return list(activity.getWindow().getDecorView(), R.id.rlv_record);
    }

    @Test
    public void e13AnAuthorisationIsCancelledFromTheList() throws Exception {
        authorise(open(IDAuthorizationActivity.class, authorisations(AA)), "张三", "110101199003074514", false);
        authorise(open(IDAuthorizationActivity.class, authorisations(AA)), "李四", "110101198505051238", false);
        IDAuthorizationActivity auth = open(IDAuthorizationActivity.class, authorisations(AA));
        RecyclerView rows = listed(auth);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 0, the first grant made, is cancelled after confirmation. The open list drops to the
        // remaining entry, and a freshly opened screen reads the same single entry from the
        // backend.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("确认取消该使用者授权？", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_define).performClick();
        pump(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        rows = list(auth.getWindow().getDecorView(), R.id.rlv_record);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("李四", text(rows, 0, R.id.tv_name));
        assertEquals(1, listed(open(IDAuthorizationActivity.class, authorisations(AA))).getAdapter().getItemCount());
    }
}
