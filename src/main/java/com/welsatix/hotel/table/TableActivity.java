package com.welsatix.hotel.table;

import android.os.Bundle;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TableActivity extends BaseActivity {

    public static final SimpleDateFormat DAY_UI_MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

    private ScrollablePanelAdapter scrollablePanelAdapter;

    public ScrollablePanel s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_table);
        scrollablePanel = findViewById(R.id.scrollable_panel);
        ScrollablePanelAdapter scrollablePanelAdapter = new ScrollablePanelAdapter();
        generateTestData(scrollablePanelAdapter);
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    private ScrollablePanel scrollablePanel;


    private void generateTestData(ScrollablePanelAdapter scrollablePanelAdapter) {
        this.scrollablePanelAdapter = scrollablePanelAdapter;
        List<RoomInfo> roomInfoList = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setRoomType("SUPK");
            roomInfo.setRoomId(i);
            roomInfo.setRoomName("20" + i);
            roomInfoList.add(roomInfo);
        }

        List<DateInfo> dateInfoList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int j = 0; j < 14; j++) {
            DateInfo dateInfo = new DateInfo();
            String day = DAY_UI_MONTH_DAY_FORMAT.format(calendar.getTime());
            String week = WEEK_FORMAT.format(calendar.getTime());
            dateInfo.setDate(day);
            dateInfo.setWeek(week);
            dateInfoList.add(dateInfo);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.scrollablePanelAdapter.setDateInfoList(dateInfoList);

        List<List<OrderInfo>> orderInfoLists = new ArrayList<>();
        long id = 0;
        for (int i = 0; i < 7; i++) {
            List<OrderInfo> orderInfoList = new ArrayList<>();
            for (int j = 0; j < 14; j++) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setGuestName("NO." + i + j);
                orderInfo.setBegin(true);
                orderInfo.setSelected(false);
                orderInfo.setId(++id);
                orderInfoList.add(orderInfo);
                orderInfo.setStatus(OrderInfo.Status.BLANK);
                ScrollablePanelAdapter.maps.put(id, false);
            }

            orderInfoLists.add(orderInfoList);
        }
        this.scrollablePanelAdapter.setOrdersList(orderInfoLists);
    }


}
