/*
 * Robolectric test that opens MainActivity against ScreensBackend, switches to the order tab and
 * the lock tab, and checks the counts and names they show. orders() finds the tab fragment for one
 * OrderTabEnum and returns the size of its list.
 */
package com.welsatix.hotel.activity;

import static com.welsatix.hotel.ScreensBackend.pump;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welsatix.hotel.R;
import com.welsatix.hotel.ScreensBackend;
import com.welsatix.hotel.enums.OrderTabEnum;
import com.welsatix.hotel.fragment.order.TabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {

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
     * Returns -1 when no fragment matches, so a missing tab is told apart from an empty one.
     */
    private static int orders(MainActivity main, OrderTabEnum tab) {
        for (Fragment f : ScreensBackend.orderTabs(main)) {
            if (f instanceof TabFragment && f.getArguments().getSerializable("TabFragment_mCurrentTab") == tab) {
                return ((RecyclerView) f.getView().findViewById(R.id.rlv_list)).getAdapter().getItemCount();
            }
        }
        return -1;
    }

    @Test
    public void theOrderAndLockTabsShowTheShopsOrdersAndLocks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(1500);
        main.findViewById(R.id.rb_tab_order).performClick();
        pump(1500);
        ((TabLayout) main.findViewById(R.id.fragment_main_order_tablayout)).getTabAt(3).select();
        pump(1000);
        assertEquals(1, orders(main, OrderTabEnum.ALREADY_PROMISE));
        assertEquals(0, orders(main, OrderTabEnum.ALREADY_CHECKOUT));

        main.findViewById(R.id.rb_tab_lock).performClick();
        pump(1000);
        // Page 2 of MainActivity.list is read as the lock tab, which holds the hotel name and the
        // lock count.
        View lockTab = main.list.get(2).getView();
        assertEquals("玫瑰院子", ((TextView) lockTab.findViewById(R.id.tv_hotel_name)).getText().toString());
        assertEquals("共2间房，已绑定门锁1间", ((TextView) lockTab.findViewById(R.id.tv_lock_count)).getText().toString());
    }
}
