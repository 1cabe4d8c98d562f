/*
 * Runs MainActivity against the Orders backend and opens its order tab; a stored shop id stands in
 * for a finished first login. list selects a tab through its OrderTabEnum and finds the added
 * TabFragment whose arguments carry that enum, then returns its RecyclerView; orders reads each
 * row's order number. Tests check what each tab lists, the search box and the shop switch, row
 * actions confirmed through the latest dialog's tv_define, and the share screen. Every action is
 * followed by pump so that backend replies land before the assertions.
 */
package com.welsatix.hotel.orders;

import static com.welsatix.hotel.ScreensBackend.orderTabs;
import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMMin;
import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.activity.ShareOrderActivity;
import com.welsatix.hotel.activity.SubscribeActivity;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.enums.OrderTabEnum;
import com.welsatix.hotel.fragment.order.TabFragment;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order tabs, acting on a row, sharing an order */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Orders.start();
        PerferenceUtils.getInstance().putData("current_housere_source_id", 0); // as after the first login
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pumping after the build and again after the tab tap lets the first loads finish before
        // any test reads a list.
        pump(1500);
        Orders.tap(main.findViewById(R.id.rb_tab_order));
        pump(1500);
    }

    @After
    public void tearDown() {
        Orders.stop();
    }

    /**
     * getPosition is one higher than the TabLayout index, so ALREADY_PROMISE at position 1 selects
     * tab 0.
     */
    private RecyclerView list(OrderTabEnum tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.fragment_main_order_tablayout)).getTabAt(tab.getPosition() - 1).select();
        pump(1000);
        for (Fragment f : orderTabs(main)) {
            // Several tab fragments can exist at once; only the added one whose argument is this
            // enum is the tab on screen. Comparing with == works because enum constants are single
            // instances.
            if (f instanceof TabFragment && f.getArguments().getSerializable("TabFragment_mCurrentTab") == tab && f.isAdded()) {
                return f.getView().findViewById(R.id.rlv_list);
            }
        }
        // Fails the test when no added fragment carries the requested tab.
        throw new AssertionError(tab + " not shown");
    }

    private static View row(RecyclerView list, int position) {
        return Orders.row(list, position);
    }

    private static String text(View row, int id) {
        // Trimmed so that expected texts need no leading or trailing spaces.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static List<String> orders(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // One entry per adapter item, in adapter order, each taken from the row's order-number
        // view.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(text(row(list, i), R.id.item_main_order_tab_card_orderno_tv));
        }
        return shown;
    }

    /**
     * Opens the shop picker from the header, checks each item whose text equals name, and
     * confirms. If no item matches, nothing is checked, but confirm is still tapped.
     */
    private void switchShop(String name) throws Exception {
        Orders.tap(main.findViewById(R.id.header_main_fragment_left));
        ListView shops = ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
        for (int i = 0; i < shops.getCount(); i++) {
            if (name.equals(shops.getItemAtPosition(i))) {
                shops.setItemChecked(i, true);
            }
        }
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1000);
    }

    @Test
    public void theTabsShowTheShopsOrdersBySearchAndShop() throws Exception {
        RecyclerView booked = list(OrderTabEnum.ALREADY_PROMISE);
        // The booked tab holds B100 and B400, and the first row lists both customers with a count
        // of 2.
        assertEquals(List.of("B100", "B400"), orders(booked));
        assertEquals("张三,赵六 共2人", text(row(booked, 0), R.id.item_main_order_tab_card_order_customers_tv));
        assertEquals("办理入住", text(row(booked, 0), R.id.item_main_order_tab_card_btn_layout_second));
        assertEquals(List.of("B200"), orders(list(OrderTabEnum.ALREADY_IN)));
        assertEquals("退房", text(row(list(OrderTabEnum.ALREADY_IN), 0), R.id.item_main_order_tab_card_btn_layout_second));
        assertEquals(List.of("B300"), orders(list(OrderTabEnum.ALREADY_CHECKOUT)));

        // The booked tab is shown first so that the search runs on it; only B100 has a customer
        // matching the search.
        list(OrderTabEnum.ALREADY_PROMISE);
        ((TextView) main.findViewById(R.id.someview_search_edittext)).setText("赵六");
        Orders.tap(main.findViewById(R.id.someview_search_tv));
        pump(1000);
        assertEquals(List.of("B100"), orders(list(OrderTabEnum.ALREADY_PROMISE)));

        switchShop("海边木屋");
        assertEquals("海边木屋", ((TextView) main.findViewById(R.id.header_main_fragment_left_tv)).getText().toString());
        // The other shop has no booked orders; switching back restores the first shop's two.
        assertEquals(List.of(), orders(list(OrderTabEnum.ALREADY_PROMISE)));
        switchShop("玫瑰院子");
        assertEquals(List.of("B100", "B400"), orders(list(OrderTabEnum.ALREADY_PROMISE)));
    }

    @Test
    public void aRowOpensItsBookingAndIsCancelledCheckedOutOrDeleted() throws Exception {
        RecyclerView booked = list(OrderTabEnum.ALREADY_PROMISE);
        // The second button of a booked row opens SubscribeActivity with that row's
        // TravellerEntity, here B400.
        Orders.tap(row(booked, 1).findViewById(R.id.item_main_order_tab_card_btn_layout_second));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), open.getComponent().getClassName());
        TravellerEntity b400 = (TravellerEntity) open.getSerializableExtra("travellerEntity");
        assertEquals("B400", b400.getBathId());
        assertEquals("大床房", b400.getTypeName());

        // The lock manager on a room with no lock bound only gives a toast.
        Orders.tap(row(booked, 0).findViewById(R.id.item_main_order_tab_card_lockmanager_tv));
        assertEquals("该房间暂未绑定门锁", Orders.toast());
        // The third button cancels after the dialog is confirmed; B400 then moves from the booked
        // tab to ALREADY_CANCLE.
        Orders.tap(row(booked, 1).findViewById(R.id.item_main_order_tab_card_btn_layout_third));
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
        assertEquals("取消成功", Orders.toast());
        assertEquals(List.of("B100"), orders(booked));
        assertEquals(List.of("B400"), orders(list(OrderTabEnum.ALREADY_CANCLE)));

        RecyclerView in = list(OrderTabEnum.ALREADY_IN);
        Orders.tap(row(in, 0).findViewById(R.id.item_main_order_tab_card_btn_layout_second));
        // The check-out dialog names the order's room, 101 for B200.
        assertEquals("确认退101房间的订单吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
        assertEquals("退房成功", Orders.toast());
        // After check-out B200 shows in TODAY_OUT with a delete button, and in the checked-out tab
        // ahead of B300.
        assertEquals("删除", text(row(list(OrderTabEnum.TODAY_OUT), 0), R.id.item_main_order_tab_card_btn_layout_second));
        assertEquals(List.of("B200", "B300"), orders(list(OrderTabEnum.ALREADY_CHECKOUT)));

        RecyclerView out = list(OrderTabEnum.ALREADY_CHECKOUT);
        // Row 1 of the checked-out tab is B300; deleting it leaves only B200.
        Orders.tap(row(out, 1).findViewById(R.id.item_main_order_tab_card_btn_layout_second));
        Orders.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_define));
        pump(1500);
        assertEquals("删除成功", Orders.toast());
        assertEquals(List.of("B200"), orders(out));
        // The backend's tab 8 list then holds exactly one order.
        assertEquals(1, Orders.tab(8).length());
    }

    @Test
    public void anOrderIsSharedAsTheMiniProgramsQrCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareOrderActivity.class).putExtra("bathId", "B100");
        // The share screen for B100 loads the order's code image as a bitmap.
        ShareOrderActivity share = Robolectric.buildActivity(ShareOrderActivity.class, intent).setup().get();
        pump(1500);
        assertEquals("B100", ((TextView) share.findViewById(R.id.tv_order_code)).getText().toString());
        ImageView code = share.findViewById(R.id.iv_code);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);

        Orders.tap(share.findViewById(R.id.tv_share));
        // The first share fails because no app with that package is installed; once the package is
        // installed, the second tap goes through ShareAction.
        assertEquals("分享失败", Orders.toast()); // WeChat is not installed
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Orders.tap(share.findViewById(R.id.tv_share));
        List<ShareAction> shared = ShareAction.getShared();
        UMMin mini = (UMMin) shared.get(shared.size() - 1).getMedia();
        // The scene that the backend creates for B100 must be the one placed in the mini program
        // path that was shared.
        String scene = Orders.post("wechatApplet/createDynamicPic", "{\"bathId\":\"B100\"}").getJSONObject("data").getString("scene");
        assertNotNull(scene);
        assertEquals("pages/tenantInformation/tenantInformation?scene=" + scene, mini.getPath());
    }
}
