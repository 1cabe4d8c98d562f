/*
 * Shows the room booking grid with generated sample data. onCreate builds an adapter and fills it
 * with 7 rooms, 14 consecutive dates starting today and a 7×14 grid of empty cells. It then
 * registers itself as the adapter's listener and attaches the adapter to the ScrollablePanel. Each
 * listener callback only asks the panel to rebind, so cells redraw from the shared state that the
 * adapter's click handler has already updated.
 */
package com.welsatix.hotel.table;

import android.os.Bundle;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.CacheTraverllerEnity;
import com.welsatix.hotel.bean.RoomEntity;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.lisenter.ITableViewListener;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TableActivity extends BaseActivity implements ITableViewListener {

    /**
     * MM-dd uses the default locale, while weekday names are fixed to US English abbreviations
     * such as Mon.
     */
    public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

    private ScrollablePanelAdapter scrollablePanelAdapter;

    public ScrollablePanel s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_table);
        scrollablePanel = findViewById(R.id.scrollable_panel);
        // This local shadows the field; generateTestData assigns the field instead.
        ScrollablePanelAdapter scrollablePanelAdapter = new ScrollablePanelAdapter();
        generateTestData(scrollablePanelAdapter);
        // Set before the adapter is attached, because the adapter's click handlers call the
        // listener without null checks.
        scrollablePanelAdapter.setListener(this);
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    @Override
    public void onCurrentTimeClicked() {
        // Rebinding redraws the date counts and cells from TravellerInfo's maps.
        scrollablePanel.notifyDataSetChanged();
    }

    @Override
    public void onCalenderClicked() {
        scrollablePanel.notifyDataSetChanged();
    }

    @Override
    public void onCellClicked(String status, TravellerEntity info) {
        // The adapter has already updated tableMaps before calling this, so a rebind is enough to
        // show the new cell state.
        scrollablePanel.notifyDataSetChanged();
    }

    private ScrollablePanel scrollablePanel;


    private void generateTestData(ScrollablePanelAdapter scrollablePanelAdapter) {
        this.scrollablePanelAdapter = scrollablePanelAdapter;
        List<RoomInfo> roomInfoList = new ArrayList<>();
        List<RoomEntity> roomEntities = new ArrayList<>();

        // Room names run from 200 to 206 ("20" + i), all of type SUPK; only the RoomEntity copies
        // reach the adapter.
        for (int i = 0; i < 7; i++) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setRoomType("SUPK");
            roomInfo.setRoomId(i);
            roomInfo.setRoomName("20" + i);
            roomInfoList.add(roomInfo);
            RoomEntity roomEntity = new RoomEntity();
            roomEntity.setName(roomInfo.getRoomName());
            roomEntity.setTypeName(roomInfo.getRoomType());
            roomEntities.add(roomEntity);
        }
        this.scrollablePanelAdapter.setRoomInfoList(roomEntities);

        List<DateInfo> dateInfoList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int j = 0; j < 14; j++) {
            DateInfo dateInfo = new DateInfo();
            String day = DAY_UI_MONTH_DAY_FORMAT.format(calendar.getTime());
            String week = WEEK_FORMAT.format(calendar.getTime());
            dateInfo.setDate(day);
            dateInfo.setWeek(week);
            // The year field gets the same MM-dd text, and the adapter uses it as the key into
            // moveRoomsMaps.
            dateInfo.setYear(day);
            dateInfoList.add(dateInfo);
            // The date advances only after formatting, so the first column is today.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.scrollablePanelAdapter.setDateInfoList(dateInfoList);

        List<List<OrderInfo>> orderInfoLists = new ArrayList<>();
        List<List<CacheTraverllerEnity>> travellersList = new ArrayList<>();
        long id = 0;
        for (int i = 0; i < 7; i++) {
            List<OrderInfo> orderInfoList = new ArrayList<>();
            List<CacheTraverllerEnity> travellers = new ArrayList<>();
            for (int j = 0; j < 14; j++) {
                CacheTraverllerEnity traveller = new CacheTraverllerEnity();
                // Each cell's uuid joins the room index and the date index, so room 2 on date 13
                // gives NO.213; this is the tableMaps key the adapter looks up.
                traveller.setUuid("NO." + i + j);
                travellers.add(traveller);
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setGuestName("NO." + i + j);
                orderInfo.setBegin(true);
                orderInfo.setSelected(false);
                // Pre-increment numbers the orders 1 to 98 across the 7×14 grid, and each id is
                // recorded as false in the adapter's static maps.
                orderInfo.setId(++id);
                orderInfoList.add(orderInfo);
                orderInfo.setStatus(OrderInfo.Status.BLANK);
                ScrollablePanelAdapter.maps.put(id, false);
            }

            orderInfoLists.add(orderInfoList);
            travellersList.add(travellers);
        }
        this.scrollablePanelAdapter.setOrdersList(orderInfoLists);
        this.scrollablePanelAdapter.setTravellersList(travellersList);
    }


}
