/*
 * Runs the shop screens against ScreensBackend, seeded in setUp with two shops for the logged-in
 * operator, and checks both the screens and what the backend stored. until pumps the main looper
 * until a condition holds or five seconds pass. shopForm opens the add and edit form, save and
 * pickArea act on it, and shops reads the backend's list back. The map tests set the phone's GPS
 * fix before opening the map picker, and row reads a list row's name after forcing a layout.
 */
package com.welsatix.hotel.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.activity.AddShopActivity;
import com.welsatix.hotel.activity.ShopsActivity;
import com.welsatix.hotel.baidumap.SearchActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop screen, adding and editing a shop (shop 10 玫瑰院子 in 广东省清远市清城区, shop 11 西湖小筑 in 浙江省杭州市西湖区),
 * the area picker, and the map picker on the places file (stubs/run/places.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode's NumberPicker shadow hides the wheels' names from their text input
public class ShopsTest {

    /**
     * Area names, area codes, street and point for shop 10; it starts with a comma and ends with
     * the record's closing brace because setUp splices it in right after the name field.
     */
    private static final String AREA = ",\"fkDeptIdPS\":\"广东省\",\"fkDeptIdUS\":\"清远市\",\"fkDeptIdAS\":\"清城区\","
            + "\"fkDeptIdP\":440000,\"fkDeptIdU\":441800,\"fkDeptIdA\":441802,\"detailAddress\":\"北江路8号\",\"latitude\":23.68,\"longitude\":113.05}";

    @Before
    public void setUp() throws Exception {
        // The replace finds the end of shop 10's record, adds AREA, then appends shop 11 with area
        // codes only, so the form has to resolve shop 11's names from its codes.
        ScreensBackend.start(ScreensBackend.STATE.replace("\"name\":\"玫瑰院子\"}", "\"name\":\"玫瑰院子\"" + AREA
                + ",{\"id\":11,\"userId\":1,\"name\":\"西湖小筑\",\"fkDeptIdP\":330000,\"fkDeptIdU\":330100,\"fkDeptIdA\":330106}"));
        ScreensBackend.loggedIn();
        // Cleared so the tests that check LOCATION_CITY see only what the screen under test wrote.
        PerferenceUtils.getInstance().putData(Constants.LOCATION_CITY, "");
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /** runs the main looper (the app's replies, the picker's loading, the map's answers) until the condition holds */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each 20 ms pump, and the test fails with the given
            // description once five seconds pass.
            assertTrue(what, System.currentTimeMillis() < end);
            ScreensBackend.pump(20);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AddShopActivity shopForm(String id) throws InterruptedException {
        // An id of "-1" opens an empty form for a new shop, any other id loads that shop;
        // versionOptimizedLock is passed as "0", and test 866 expects the backend to hold 1 after
        // one saved edit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddShopActivity.class).putExtra("id", id).putExtra("versionOptimizedLock", "0");
        AddShopActivity form = Robolectric.buildActivity(AddShopActivity.class, intent).setup().get();
        ScreensBackend.pump(100);
        return form;
    }

    private static void save(AddShopActivity form, String name, String toast) throws InterruptedException {
        ScreensBackend.pump(50); // ButterKnife takes the next click after a frame
        ((EditText) form.findViewById(R.id.et_hotel_name)).setText(name);
        // Waits for exactly the expected toast, so any other message fails only at the five-second
        // limit.
        form.findViewById(R.id.btn_preserve).performClick();
        until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the operator's shops as the backend has them */
    private static JSONArray shops() throws Exception {
        // Uses the token the app stored at login, so the list shows what the app's own requests
        // saved.
        String answer = ScreensBackend.post("houseResources/queryHouseResourcesList", "{}", PerferenceUtils.getInstance().getData("token", ""));
        return new JSONObject(answer).getJSONArray("resultList");
    }

    /** opens the area picker, turns its wheels (province, city…) to these names as a finger types them, and confirms */
    private static void pickArea(AddShopActivity form, String... turns) throws InterruptedException {
        ScreensBackend.pump(50);
        form.findViewById(R.id.ll_area_name).performClick();
        // ProgressDialog extends AlertDialog, so a loading dialog is excluded and the wait ends
        // only at the picker itself.
        until("the area picker opens", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        // Wheels with no name given keep their current value, so pickArea(form) only confirms the
        // picker's defaults.
        for (int i = 0; i < turns.length; i++) {
            // A wheel's text field is the platform's numberpicker_input view; setting its text and
            // then reporting lost focus makes the wheel take the typed name as its value.
            EditText shown = wheels.get(i).findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
            shown.setText(turns[i]);
            shown.getOnFocusChangeListener().onFocusChange(shown, false);
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensBackend.pump(50);
    }

    /**
     * Collects the NumberPickers depth first, so the list follows the layout order of the wheels.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** the map picker opened from the shop form, with the phone's position fix here */
    private static SearchActivity map(double latitude, double longitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is set before the map activity is built, so it is already available when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        SearchActivity map = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ScreensBackend.pump(100);
        return map;
    }

    private static String row(ListView list, int n) {
        list.measure(0, 0);
        // A ListView makes no child views until laid out, and getChildAt counts visible rows, so n
        // matches the adapter position only while the first row is at the top, which the 3000 px
        // height keeps for these short lists.
        list.layout(0, 0, 1000, 3000);
        return ((TextView) list.getChildAt(n).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void withNoCurrentShopTheShopScreenMakesTheFirstCurrentAndEditsItInTheShopForm() throws Exception {
        // 0 means no current shop, so the screen chooses the first shop, id 10, and stores it.
        PerferenceUtils.getInstance().putData("current_housere_source_id", 0);
        ShopsActivity screen = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        until("the first shop shows", () -> "玫瑰院子".equals(text(screen, R.id.tv_hotel_name)));
        assertEquals(10, PerferenceUtils.getInstance().getData("current_housere_source_id", 0));

        screen.findViewById(R.id.tv_update_hotel_info).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddShopActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The form is started for a result with request code 100, type 1 and shop id "10".
        assertEquals(100, edit.requestCode);
        assertEquals("10", edit.intent.getStringExtra("id"));
        assertEquals(1, edit.intent.getIntExtra("type", 0));
    }

    @Test
    public void editingAShopFillsItsAreaFromCityJsonRefusesAnEmptyNameAndSavesTheNewName() throws Exception {
        AddShopActivity form = shopForm("10");
        // The form shows the names for shop 10's stored codes and the seeded detail address.
        until("the area resolves", () -> "广东省清远市清城区".equals(text(form, R.id.tv_area_name)));
        assertEquals("北江路8号", text(form, R.id.tv_user_detail_address));
        save(form, "", "民宿名称不能为空");
        // An empty name is refused in the form, which stays open.
        assertFalse(form.isFinishing());

        save(form, "玫瑰院子二号", "修改成功");
        assertTrue(form.isFinishing());
        JSONObject shop = shops().getJSONObject(0);
        assertEquals("玫瑰院子二号", shop.getString("name"));
        // The backend moves the version from 0 to 1 on a saved edit, and the area code stays as
        // seeded.
        assertEquals(1, shop.getInt("versionOptimizedLock"));
        assertEquals(441802, shop.getInt("fkDeptIdA"));
    }

    @Test
    public void anEditOnAStaleVersionIsRefusedAndTheFormStays() throws Exception {
        AddShopActivity form = shopForm("11");
        until("the area resolves", () -> "浙江省杭州市西湖区".equals(text(form, R.id.tv_area_name)));
        // A direct edit on version 0 moves the backend past the version the form loaded, so the
        // form's save is stale.
        ScreensBackend.post("houseResources/editHouseResources", "{\"id\":\"11\",\"versionOptimizedLock\":\"0\",\"name\":\"西湖小筑\"}",
                PerferenceUtils.getInstance().getData("token", ""));
        ((EditText) form.findViewById(R.id.tv_user_detail_address)).setText("龙井路2号");
        form.findViewById(R.id.btn_preserve).performClick();
        until("the refusal shows", () -> !"ok".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The refused save left shop 11, at index 1, unchanged.
        assertEquals("西湖小筑", shops().getJSONObject(1).getString("name"));
    }

    @Test
    public void aNewShopNeedsANameAndAnAreaPickedFromTheWheels() throws Exception {
        AddShopActivity form = shopForm("-1");
        // An empty name is refused first; a named shop without an area is refused next.
        save(form, "", "民宿名称不能为空");
        save(form, "海曙客栈", "地区不能为空");

        // Only province and city are typed; the district wheel keeps the value the picker gives
        // it, here 海曙区 with code 330203.
        pickArea(form, "浙江省", "宁波市");
        assertEquals("浙江省宁波市海曙区", text(form, R.id.tv_area_name));
        // Confirming the area also stores the chosen city as LOCATION_CITY.
        assertEquals("宁波市", PerferenceUtils.getInstance().getData(Constants.LOCATION_CITY, ""));
        ((EditText) form.findViewById(R.id.tv_user_detail_address)).setText("中山西路1号");
        save(form, "海曙客栈", "添加成功");
        // The new shop follows the two seeded ones, at index 2.
        JSONObject shop = shops().getJSONObject(2);
        assertEquals("海曙客栈", shop.getString("name"));
        assertEquals(330203, shop.getInt("fkDeptIdA"));
    }

    @Test
    public void thePlacePickedOnTheMapFillsTheAddressAndItsPointIsSaved() throws Exception {
        AddShopActivity form = shopForm("-1");
        // The permissions are granted before the click that opens the map picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        form.findViewById(R.id.iv_baiduMap).performClick();
        ScreensBackend.pump(50);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 777 is the result code the map picker finishes with; the address field then shows
        // address and name joined by a hyphen.
        shadowOf(form).receiveResult(picker.intent, 777, new Intent().putExtra("address", "清城区北江二路")
                .putExtra("name", "北江大桥").putExtra("longitude", "113.0498").putExtra("latitude", "23.6751"));
        assertEquals("清城区北江二路-北江大桥", text(form, R.id.tv_user_detail_address));

        // A new shop needs an area, so the picker is confirmed with its defaults.
        pickArea(form);
        save(form, "桥边客栈", "添加成功");
        JSONObject shop = shops().getJSONObject(2);
        // The point from the map reply is stored, within 1e-4 degrees.
        assertEquals(23.6751, shop.getDouble("latitude"), 1e-4);
        assertEquals(113.0498, shop.getDouble("longitude"), 1e-4);
    }

    @Test
    public void theMapListsThePlacesAroundThePhoneAndAPickedOneGoesBackAs777() throws Exception {
        SearchActivity map = map(23.6821, 113.0561);
        ListView places = map.findViewById(R.id.lv);
        // Three places in the places file lie near this fix; the map also stores the located city.
        until("the places near the fix", () -> places.getCount() == 3);
        assertEquals("清远市政府", row(places, 0));
        assertEquals("清远市", PerferenceUtils.getInstance().getData(Constants.LOCATION_CITY, ""));

        // Picking row 2 returns its name, its address, its latitude as text and its district name
        // under fkDeptIdA, with result code 777.
        places.performItemClick(null, 2, 2);
        assertTrue(map.isFinishing());
        assertEquals(777, shadowOf(map).getResultCode());
        Intent place = shadowOf(map).getResultIntent();
        assertEquals("清远市政府-东门", place.getStringExtra("name"));
        assertEquals("清城区北江一路", place.getStringExtra("address"));
        assertEquals("23.6823", place.getStringExtra("latitude"));
        assertEquals("清城区", place.getStringExtra("fkDeptIdA"));
    }

    @Test
    public void aTappedPlaceLeadsTheListOnlyUntilTheMapIsDraggedElsewhere() throws Exception {
        SearchActivity map = map(23.6821, 113.0561);
        ListView places = map.findViewById(R.id.lv);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        until("the places near the fix", () -> places.getCount() == 3);
        baiduMap.performPoiClick(new MapPoi("qy03", "清远市政府停车场", new LatLng(23.6815, 113.0552)));
        // A tapped point of interest goes first and the list grows to six; moving the centre to
        // Hangzhou replaces the list with the two places there.
        until("the tapped place leads", () -> places.getCount() == 6 && "清远市政府停车场".equals(row(places, 0)));

        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(30.2412, 120.1302)).build()));
        until("the places at the new centre", () -> places.getCount() == 2);
        assertEquals("西湖文化广场", row(places, 0));
    }

    @Test
    public void farFromEveryKnownPlaceTheMapSaysItFoundNothing() throws Exception {
        // A fix far from every place in the places file makes the reverse geocoder answer with
        // nothing.
        map(22.0, 115.0);
        until("the geocoder's answer", () -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aKeywordSearchListsThePlacesOfTheCityTheMapLocatedAndAPickedOneMovesTheMapThere() throws Exception {
        SearchActivity map = map(30.2412, 120.1302);
        ListView found = map.findViewById(R.id.listViewpoi);
        ListView around = map.findViewById(R.id.lv);
        until("the place at the fix", () -> around.getCount() == 1 && "西湖文化广场".equals(row(around, 0)));
        map.et_search.setText("北江");
        map.findViewById(R.id.tv_search).performClick();
        // The keyword search is limited to the city the map located, so 北江 finds nothing in 杭州.
        until("nothing of 清远 in 杭州", () -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));

        map.et_search.setText("龙井");
        map.findViewById(R.id.tv_search).performClick();
        until("the places of 杭州市 with 龙井", () -> found.getCount() == 2);
        assertEquals("龙井问茶", row(found, 1));

        found.performItemClick(null, 1, 1);
        // Picking a search result stores its latitude; the map then moves there and lists the
        // places sharing its address.
        assertEquals("30.2385", PerferenceUtils.getInstance().getData("location_latitude", ""));
        until("the map moved to the place and lists what shares its address", () -> around.getCount() == 2 && "龙井问茶".equals(row(around, 0)));
        // Runs any tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
