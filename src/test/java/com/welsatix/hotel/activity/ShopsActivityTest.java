/*
 * Drives the shops screen under Robolectric against a logged-in backend and checks what its lists
 * show once the startup requests have run during pump. One test reads the room-type and room lists
 * from the two RoomTabFragment tabs and checks that clicking a type starts
 * NewUpdateRoomsTypeActivity with that type's extras. The other clears the stored current shop and
 * checks that startup stores a shop and lists its types. setUp starts the backend and tearDown
 * stops it around every test.
 */
package com.welsatix.hotel.activity;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.fragment.shop.RoomTabFragment;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopsActivityTest {

    @Before
    public void setUp() throws Exception {
        ScreensBackend.start();
        ScreensBackend.loggedIn();
    }

    @After
    public void tearDown() {
        ScreensBackend.stop();
    }

    /**
     * Measure and layout come first because findViewHolderForAdapterPosition returns null for a
     * position with no bound view. The 1000 by 1000 box is enough for the two rows these tests
     * read.
     */
    private static String row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_menu_child_name)).getText().toString();
    }

    @Test
    public void theTwoTabsListTheRoomTypesAndTheRoomsAndATypeOpensItsEditor() throws Exception {
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        pump(1500);
        List<RecyclerView> lists = new ArrayList<>();
        // Fragments are collected in fragment-manager order, so the assertions treat index 0 as
        // the type tab and index 1 as the room tab.
        for (Fragment f : shops.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomTabFragment) {
                lists.add(f.getView().findViewById(R.id.rlv_list));
            }
        }
        // The type tab has one row and the room tab has two, each labelled with its room name and
        // a suffix that differs between the two rooms.
        assertEquals(2, lists.size());
        assertEquals(1, lists.get(0).getAdapter().getItemCount());
        assertEquals("大床房", row(lists.get(0), 0));
        assertEquals(2, lists.get(1).getAdapter().getItemCount());
        assertEquals("101（未关联房屋信息）", row(lists.get(1), 0));
        assertEquals("102（已关联房屋信息）", row(lists.get(1), 1));

        lists.get(0).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = shadowOf(shops).getNextStartedActivity();
        assertEquals(NewUpdateRoomsTypeActivity.class.getName(), editor.getComponent().getClassName());
        // The id, name and resourceId extras come from the clicked row: type 20, shop 10. Shop 10
        // is also the id the second test expects to be stored.
        assertEquals(1, editor.getIntExtra("type", 0));
        assertEquals("20", editor.getStringExtra("id"));
        assertEquals("大床房", editor.getStringExtra("name"));
        assertEquals("10", editor.getStringExtra("resourceId"));
    }

    @Test
    public void withNoCurrentShopTheFirstShopIsChosenAndItsRoomTypesListed() throws Exception {
        // Storing id 0 and an empty name leaves no current shop, so startup has to choose one.
        // After pump the stored id must read 10.
        PerferenceUtils.getInstance().putData("current_housere_source_id", 0);
        PerferenceUtils.getInstance().putData("current_housere_source_name", "");
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        pump(1500);
        assertEquals(10, PerferenceUtils.getInstance().getData("current_housere_source_id", 0));
        RecyclerView types = shops.findViewById(R.id.rlv_room_type_name);
        assertEquals(1, types.getAdapter().getItemCount());
        assertEquals("大床房", row(types, 0));
    }
}
