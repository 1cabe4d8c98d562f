package com.welsatix.hotel.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The backend replacement with the orders of shop 10 "玫瑰院子" (type 20 "大床房"): B100 booked in three days in
 * room 102 for 张三 and 赵六, B200 in room 101 (lock AA:BB:CC:DD:EE:FF) in the house since yesterday with 李四 and
 * 王五, B300 checked out of room 103, B400 booked today in room 103 for 孙八 and a guest still without a name;
 * rooms 104 and the operator's second shop 12 "海边木屋" are free. The operator (13800000000) is attested.
 */
final class Orders {


    /**
     * A yyyy-MM-dd date counted from today: day(-1) is yesterday and day(4) is four days on.
     */
    static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /**
     * Every order is in shop 10 and type 20, in at 14:00:00, out at 12:00:00, and created five
     * days ago.
     */
    private static String order(int id, int room, int state, String bathId, int in, int out) {
        return "{\"id\":" + id + ",\"userId\":1,\"shopId\":10,\"typeId\":20,\"roomId\":" + room + ",\"checkInState\":" + state
                + ",\"bathId\":\"" + bathId + "\",\"checkInTime\":\"" + day(in) + " 14:00:00\",\"checkOutTime\":\"" + day(out)
                + " 12:00:00\",\"createTime\":\"" + day(-5) + " 10:00:00\"}";
    }

    /**
     * A null name or number is written as JSON null, not as a quoted string.
     */
    private static String guest(int id, String bathId, String name, String no, String tel, int state, int checkInState) {
        return "{\"id\":" + id + ",\"bathId\":\"" + bathId + "\",\"name\":" + (name == null ? "null" : "\"" + name + "\"")
                + ",\"no\":" + (no == null ? "null" : "\"" + no + "\"") + ",\"tel\":\"" + tel + "\",\"state\":" + state
                + ",\"checkInState\":" + checkInState + "}";
    }

    /** a fresh backend with the orders above, the operator logged in and shop 10 current */
    static void start() throws Exception {
        String state = "{\"seq\":100,\"users\":[{\"userId\":1,\"mobile\":\"13800000000\",\"password\":\"abc123\",\"state\":1,\"last\":20}],"
                + "\"shops\":[{\"id\":10,\"userId\":1,\"name\":\"玫瑰院子\"},{\"id\":12,\"userId\":1,\"name\":\"海边木屋\"}],"
                + "\"types\":[{\"id\":20,\"fkHouseResources\":10,\"name\":\"大床房\"},{\"id\":22,\"fkHouseResources\":12,\"name\":\"海景房\"}],"
                + "\"rooms\":[{\"id\":30,\"fkHouseTypeId\":20,\"name\":\"101\"},{\"id\":31,\"fkHouseTypeId\":20,\"name\":\"102\"},"
                + "{\"id\":32,\"fkHouseTypeId\":20,\"name\":\"103\"},{\"id\":35,\"fkHouseTypeId\":20,\"name\":\"104\"},{\"id\":34,\"fkHouseTypeId\":22,\"name\":\"301\"}],"
                + "\"locks\":[{\"mac\":\"AA:BB:CC:DD:EE:FF\",\"fkHouseResourcesId\":10,\"fkRoomId\":30,\"key\":\"AAAAAAAAAAAAAAAAAAAAAA==\"}],"
                + "\"orders\":[" + order(40, 31, 0, "B100", 3, 5) + "," + order(41, 30, 3, "B200", -1, 2) + ","
                + order(42, 32, 1, "B300", -3, -2) + "," + order(43, 32, 0, "B400", 0, 1) + "],"
                + "\"passengers\":[" + guest(50, "B100", "张三", "110101199003074514", "13900000000", 1, 0) + ","
                + guest(51, "B100", "赵六", "441802198511123025", "13900000003", 1, 0) + ","
                + guest(52, "B200", "李四", "110101199003071234", "13900000001", 0, 3) + ","
                + guest(53, "B200", "王五", "110101199003072018", "13900000002", 0, 3) + ","
                + guest(54, "B300", "钱七", "110101199003073810", "13900000004", 0, 1) + ","
                + guest(55, "B400", "孙八", "110101199003075530", "13900000005", 1, 0) + ","
                + guest(56, "B400", null, null, "13900000006", 1, 0) + "]}";
        // The backend starts from this state; only then are the operator logged in and attested.
        ScreensBackend.start(state);
        ScreensBackend.loggedIn();
        PerferenceUtils.getInstance().putData("attestation_state", 1);
        allowed();
    }

    /** the user allows what the app asks for, and a tap of an earlier test does not hold back the next */
    static void allowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest asks for is granted, so permission checks on any screen
        // pass.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        ScreensBackend.clicksTaken();
    }

    /** a screen opened with its state and the order or room-days it is about, once its request has come back */
    static <T extends Activity> T open(Class<T> screen, int state, TravellerEntity entity) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("state", state).putExtra("travellerEntity", entity);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The 1 s pump lets the screen's first request come back before the screen is returned.
        ScreensBackend.pump(1000);
        return activity;
    }

    /** one row of a list, laid out */
    static View row(RecyclerView list, int position) {
        // The list is laid out in a 1000×3000 px area. A row that does not fit gets no view
        // holder, and the lookup then fails with a null pointer.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** a finger's tap: the click, then what it posted */
    static void tap(View view) {
        // Only work already due runs here; delayed work waits for a pump.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stop() {
        ScreensBackend.stop();
    }

    /** the backend's answer to a request of the operator */
    static JSONObject post(String path, String json) throws Exception {
        // The request is sent with the token the app saved at login.
        return new JSONObject(ScreensBackend.post(path, json, PerferenceUtils.getInstance().getData("token", "")));
    }

    /** the guests of an order as the backend keeps them */
    static JSONArray guests(String bathId) throws Exception {
        return post("passengerInfo/queryPassengerInfoList", "{\"bathId\":\"" + bathId + "\"}").getJSONArray("resultList");
    }

    /** the orders of shop 10 in one tab of the order list (1-8) */
    static JSONArray tab(int type) throws Exception {
        return post("roomOrder/queryRoomOrderList", "{\"fkHouseResourcesId\":10,\"type\":" + type + ",\"page\":1,\"rows\":20}")
                .getJSONArray("result");
    }

    /** an order as its row in the list or the grid hands it to the check-in and booking screens */
    static TravellerEntity order(String bathId, int room, String roomName, int in, int out) {
        // This starts from selected(), then takes the order's own times with seconds, its bathId
        // and its type.
        TravellerEntity entity = selected(room, roomName, in);
        entity.setBathId(bathId);
        entity.setCheckInTime(day(in) + " 14:00:00");
        entity.setCheckOutTime(day(out) + " 12:00:00");
        entity.setFkHouseTypeId(20);
        return entity;
    }

    /** what the grid hands to the check-in and booking screens for one room from one day to the next */
    static TravellerEntity selected(int roomId, String roomName, int fromToday) {
        TravellerEntity entity = new TravellerEntity();
        // selected(35, "104", 0) runs from today 14:00 to tomorrow 12:00, without seconds.
        entity.setCheckInTime(day(fromToday) + " 14:00");
        entity.setCheckOutTime(day(fromToday + 1) + " 12:00");
        entity.setFkHouseResourcesId(10);
        entity.setTypeId(20);
        entity.setRoomName(roomName);
        entity.setTypeName("大床房");
        entity.setFkRoomId(roomId);
        entity.setHouseName("玫瑰院子");
        return entity;
    }

    /** the text of the latest toast, also of the app's own toasts with a view */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        // The app's toasts with a custom view carry no plain text, so the view's texts are joined
        // instead. The result is null only when no toast was shown.
        return text != null || toast == null || toast.getView() == null ? text : texts(toast.getView());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The walk is depth-first, so texts come in layout order; views that are neither text nor
        // group add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
