/*
 * Shows a room-by-date occupancy table for the current property, lets the user mark a run of days
 * in one room row, and sends the result to the check-in or reservation screen. Requests go through
 * the presenter with a page/rows/time parameter map. returnData sends each response by its URL:
 * passenger lists are parsed into the static TravellerInfo state that feeds the
 * ScrollablePanelAdapter, and room types are stored in MainActivity.roomsTypeModel for the type
 * picker. Cell selection state lives in TravellerInfo.tableMaps and is shared by checkData and
 * commitSelectedData. Four broadcast receivers, registered on first view creation and unregistered
 * in onDestroy, trigger reloads after property changes, check-ins and check-outs.
 */
package com.welsatix.hotel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsatix.hotel.R;
import com.welsatix.hotel.activity.AttestationActivity;
import com.welsatix.hotel.activity.CheckInActivity;
import com.welsatix.hotel.activity.MainActivity;
import com.welsatix.hotel.activity.SubscribeActivity;
import com.welsatix.hotel.bean.CacheTraverllerEnity;
import com.welsatix.hotel.bean.DateModelUtils;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.SimpleShopEntity;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.bean.TravellerInfo;
import com.welsatix.hotel.bean.event.OrderFragmentLoadState;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.lisenter.ITableViewListener;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.model.RoomsTypeModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.table.ScrollablePanelAdapter;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the table's cell and header listener, the click listener for the four header buttons,
 * and the pull-to-refresh listener, so every reload path ends in gainData or a direct presenter
 * request.
 */
public class Fragment2 extends BaseFragment implements ITableViewListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ScrollablePanel scrollablePanel;
    private TextView tv_commit;
    private TextView tv_subscribe;
    private TextView tv_hotel_name;

    /**
     * Cached root view; onCreateView inflates and initialises only while this is null, so
     * returning to the fragment reuses the same view and does not register the receivers a second
     * time.
     */
    View viewRoot;
    private TextView tv_room_type;

    private ScrollablePanelAdapter scrollablePanelAdapter;
    public ScrollablePanel s;
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新控件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the presenter, the room-type label and the refresh
        // layout, and initData calls gainData, which reads all three.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.activity_main_table, null);
            initializeBroadcast();
            initView();
            initData();
        }
        return viewRoot;
    }

    @Override
    public void initView() {
        super.initView();
        //初始化Presenter
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_passengerInfoList, user_HouseTypeList);

        scrollablePanel = viewRoot.findViewById(R.id.scrollable_panel);
        scrollablePanelAdapter = new ScrollablePanelAdapter();
        // Cell, calendar and current-time taps on the table call back into onCellClicked,
        // onCalenderClicked and onCurrentTimeClicked below.
        scrollablePanelAdapter.setListener(this);
        tv_commit = viewRoot.findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);
        tv_subscribe = viewRoot.findViewById(R.id.tv_subscribe);
        tv_subscribe.setOnClickListener(this);
        viewRoot.findViewById(R.id.tv_hotel_name).setOnClickListener(this);
        viewRoot.findViewById(R.id.tv_room_type).setOnClickListener(this);

        tv_hotel_name = viewRoot.findViewById(R.id.tv_hotel_name);
        tv_room_type = viewRoot.findViewById(R.id.tv_room_type);
        // With no stored property name the label falls back to a fixed placeholder; otherwise the
        // stored name is passed through CommonUtils.formatTitleContent.
        tv_hotel_name.setText(TextUtils.isEmpty(UserUtils.getCurrentHousereSourceName()) ? "房源" : CommonUtils.formatTitleContent(UserUtils.getCurrentHousereSourceName()));

        swipeRefreshLayout = (SwipeRefreshLayout) viewRoot.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);//设置下拉刷新
        // Moves the refresh spinner's resting position from 0 to 150 pixels below the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 150);
        swipeRefreshLayout.setColorSchemeResources(R.color.cell_subscribe, R.color.common_bg);

    }

    @Override
    public void initData() {
        super.initData();
        gainData();

    }

    /**
     * The pattern ends in a space, so appending "00:00:00" in gainData gives a full "yyyy-MM-dd
     * 00:00:00" timestamp for midnight today.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");

    /**
     * Loads the default window from midnight today to the date DateModelUtils gives for its 30th
     * entry, for the current property and, if set, the chosen room type. The response arrives in
     * returnData.
     */
    private void gainData() {
        mContext.showWaitingDialog();
        Integer roomTypeId = null;
        // roomTypeIdMap is keyed by the raw type names added in showHotelTypeWheel, so the label
        // text only matches a key when it equals such a name. The all-types entry is never put in
        // the map, so it yields null and no type filter is sent.
        if (resourceIdMap != null) {
            String typeString = tv_room_type.getText().toString().trim();
            roomTypeId = roomTypeIdMap.get(typeString);
        }

        Date date = new Date();
        String timeNow = sdf.format(date);
        String startTime = timeNow + "00:00:00";
        HashMap<String, String> params = new HashMap<>();

        int currentHousereSource = UserUtils.getCurrentHousereSource();
        // Index 29 is the 30th entry of the list, so that list must hold at least 30 items. Its
        // getYear value is used as the end date of the request window.
        String year = DateModelUtils.getDateInfoList().get(29).getYear();
        String endTime = year + " 00:00:00";
        // Tells TravellerInfo.parseData that this is the default window rather than a date picked
        // from the calendar.
        isCalender = false;
        // A property id of 0 means none is selected; the request then omits both the property and
        // the room-type filter.
        if (currentHousereSource != 0) {
            params.put("page", "1");
            // Only the first page of up to 100 rows is requested, here and in every other query in
            // this class.
            params.put("rows", "100");
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("fkHouseResourcesId", currentHousereSource + "");
            //按房型筛选
            if (roomTypeId != null) {
                params.put("fkHouseTypeId", "" + roomTypeId);
            }
            presenter.requestPostJsonData(user_passengerInfoList, params);
        } else {
            params.put("page", "1");
            params.put("rows", "100");
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            presenter.requestPostJsonData(user_passengerInfoList, params);

        }

    }

    //选中日期的列表
    private List<TravellerEntity> selectedList = new ArrayList<>();
    private List<TravellerEntity> temp = new ArrayList<>();

    //返回的参数值
    private List<List<CacheTraverllerEnity>> lists;

    @Override
    public void returnData(String urlString, String result) {
        super.returnData(urlString, result);

        // Both indicators are dismissed for any response, including room-type responses and error
        // codes.
        swipeRefreshLayout.setRefreshing(false);
        mContext.cancelWaitingDialog();

        ResultInfo info = ResultInfo.parse(result);
        if (user_passengerInfoList.equals(urlString)) {
            // On code "200" TravellerInfo.parseData fills static date, room and traveller lists.
            // They are handed to the adapter, and setting the adapter on the panel again rebuilds
            // the table.
            if ("200".equals(info.code)) {
                TravellerInfo.parseData(result, isCalender, calendarString);
                lists = TravellerInfo.lists;
                scrollablePanelAdapter.setDateInfoList(TravellerInfo.dateInfoList);
                scrollablePanelAdapter.setRoomInfoList(TravellerInfo.roomsInfolist);
                scrollablePanelAdapter.setTravellersList(lists);
                scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
                Log.i("", "");
            } else {
                mContext.toastShow(info.msg);
            }
        } else if (user_HouseTypeList.equals(urlString)) {
            Log.i("", "");
            // A room-type response resets the filter label to all types and caches the parsed
            // model where showHotelTypeWheel reads it. The response code is not checked here.
            tv_room_type.setText("全部房型");
            MainActivity.roomsTypeModel = GsonUtil.fromJson(result, RoomsTypeModel.class);


        }

    }

    @Override
    public void onCurrentTimeClicked() {
        // Tapping the current-time header returns the table to the default window starting today.
        gainData();
    }


    /**
     * Both URLs double as keys: returnData compares the request URL against them to decide how to
     * handle each response.
     */
    public static final String user_passengerInfoList = Constants.BASE_URL + "passengerInfo/queryPassengerInfoList";
    public static final String user_HouseTypeList = Constants.BASE_URL + "houseType/queryHouseTypeList ";


    //点击日历间
    @Override
    public void onCalenderClicked() {
        showCalenderWheel();
    }

    private CustomDatePicker customDatePicker;
    private String mNow;

    /**
     * Opens a date-time picker running from six months before now to a fixed end, set to the
     * current time. The picked "yyyy-MM-dd HH:mm" string is passed to gainDataByCalender.
     */
    private void showCalenderWheel() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mNow = sdf.format(new Date());
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.MONTH, -6);//六个月之前
        String startTime = sdf.format(currentDate.getTime());
        String enTime = "2023-12-31 23:59";
        customDatePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                gainDataByCalender(time);
            }
        }, startTime, enTime);
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
        customDatePicker.show(mNow);
    }

    public static SimpleDateFormat formatSdfDetail = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Minute-precision format used to stamp the actual check-in time when checking in today.
     */
    public static SimpleDateFormat formatSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat simpleSdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Passed with calendarString to TravellerInfo.parseData so the parser knows whether the window
     * starts at a picked date.
     */
    private boolean isCalender = false;
    private String calendarString = "";
    /**
     * Today's 12:00 and 06:00, computed once when the fragment is constructed; only checkDate
     * reads them.
     */
    private String noonTime = simpleSdf.format(new Date()) + " 12:00";
    private String morningTime = simpleSdf.format(new Date()) + " 06:00";


    /**
     * Loads a window starting at the picked time, for example "yyyy-MM-dd HH:mm" becomes
     * "yyyy-MM-dd HH:mm:00". It ends at the 30th entry DateModelUtils derives from the picked day.
     * Unlike gainData, this request sends no room-type filter.
     */
    private void gainDataByCalender(String time) {
        // The date part before the first space is kept in calendarString. A value without a space
        // leaves the previous calendarString in place.
        if (time.indexOf(" ") != -1) {
            calendarString = time.substring(0, time.indexOf(" "));
        }
        String year = DateModelUtils.getDateInfoListFind(calendarString).get(29).getYear();
        HashMap<String, String> params = new HashMap<>();

        int currentHousereSource = UserUtils.getCurrentHousereSource();
        isCalender = true;
        String startTime = time + ":00";
        String endTime = year + " 00:00:00";
        if (currentHousereSource != 0) {
            params.put("page", "1");
            params.put("rows", "100");
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("fkHouseResourcesId", currentHousereSource + "");
            presenter.requestPostJsonData(user_passengerInfoList, params);
        } else {
            params.put("page", "1");
            params.put("rows", "100");
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            presenter.requestPostJsonData(user_passengerInfoList, params);
        }
    }

    /**
     * Display name to property and display name to type id. Both are rebuilt each time the
     * matching picker opens, and a duplicate name keeps only its last entry.
     */
    private HashMap<String, SimpleShopEntity> resourceIdMap = new HashMap<>();
    private HashMap<String, Integer> roomTypeIdMap = new HashMap<>();


    //点击单元格，
    @Override
    public void onCellClicked(String status, TravellerEntity info) {
        // temp holds occupied cells found while expanding a selection. It is cleared on every tap,
        // so only the latest selection can block a commit.
        temp.clear();
        // Status "1" marks a cell that already carries an order, so it opens that order instead of
        // changing the selection.
        if ("1".equals(status)) {//退房
            checkOut(info);
        } else {
            checkData(info);
        }
    }

    /**
     * Keeps the selection to a single row and fills every day between the earliest and latest
     * selected cells. Example: marks at columns 3 and 6 of one row give cells 3, 4, 5 and 6, with
     * select types 0, 2, 2 and 1.
     */
    private void checkData(TravellerEntity info) {
        selectedList.clear();
        // Iterator.remove is used so that entries can be dropped while walking the map without a
        // ConcurrentModificationException. Any selected cell outside the tapped row is removed, so
        // a tap in a new row starts a new selection.
        Iterator<Map.Entry<String, TravellerEntity>> iterator = TravellerInfo.tableMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TravellerEntity> next = iterator.next();
            TravellerEntity value = next.getValue();
            if ("3".equals(value.getClickStatus())) {//有勾选的就取消另一行的，
                if (info.getRow() != value.getRow()) {
                    iterator.remove();
                }
            }
        }
        scrollablePanel.notifyDataSetChanged();
        for (Map.Entry<String, TravellerEntity> entry : TravellerInfo.tableMaps.entrySet()) {
            TravellerEntity value = entry.getValue();
            if ("3".equals(value.getClickStatus())) {
                selectedList.add(value);
            }
        }

        // With zero or one selected cell there is no range to fill, so only the refresh above
        // happens.
        if (selectedList.size() != 0 && selectedList.size() != 1) {
            //日期排序
            Collections.sort(this.selectedList, new Comparator<TravellerEntity>() {
                @Override
                public int compare(TravellerEntity o1, TravellerEntity o2) {
                    // Sorts by lexicographic order of the markDate strings, so the first and last
                    // elements give the smallest and largest dates.
                    return o1.getMarkDate().compareTo(o2.getMarkDate());
                }
            });

            //选中的第一个对象
            TravellerEntity firstChoseEntity = selectedList.get(0);
            //选中的最后一个对象
            TravellerEntity lastChoseEntity = selectedList.get(selectedList.size() - 1);

            int rowIndex = firstChoseEntity.getRow();
            int startIndex = firstChoseEntity.getColumn();
            int lastIndex = lastChoseEntity.getColumn();

            // The range is read from the row of the earliest cell, and the column bounds come from
            // the earliest and latest cells.
            List<CacheTraverllerEnity> travellerEntities = lists.get(rowIndex);
            for (int i = startIndex; i <= lastIndex; i++) {
                //从第一个选中的点 到最后一个选中点之间的数据响应为 操作中状态
                TravellerEntity t = new TravellerEntity();
                CacheTraverllerEnity cte = travellerEntities.get(i);

                int fkRoomId = cte.getFkRoomId();
                String markDate = cte.getMarkDate();
                //把中间包含的数据组装在一起
                TravellerEntity travellerEntity = TravellerInfo.tableMaps.get(fkRoomId + markDate);
                // A cell with a bath id already holds a reservation or stay. It is not
                // overwritten, is recorded in temp so commitSelectedData refuses to submit, and a
                // toast is shown for each such cell.
                if (travellerEntity != null && travellerEntity.getBathId() != null) {
                    mContext.toastShow("勾选日期中有房客入住或预订,请重新勾选");
                    temp.add(travellerEntity);
                    continue;
                }

                //首尾各有不同的处理
                //"0"选中第三种的第一个,"1"选中第三种的最后一个,"2"选中第三种的中间一个
                if (i == startIndex) {
                    t.setSelectThreeType(0);//第一个
                } else if (i == lastIndex) {
                    t.setSelectThreeType(1);//最后一个
                } else {
                    t.setSelectThreeType(2);//中间一个
                }

                t.setClickStatus("3");
                t.setUuid(cte.getUuid());
                t.setRow(rowIndex);
                t.setColumn(i);
                t.setMarkDate(cte.getMarkDate());
                t.setRoomName(cte.getRoomName());
                t.setTypeName(cte.getRoomTypeName());
                t.setMarkDate(cte.getMarkDate());
                t.setFkRoomId(cte.getFkRoomId());
                t.setFkHouseResourcesId(cte.getFkHouseResourcesId());
                t.setTypeId(cte.getTypeId());
                t.setMac(cte.getMac());
                // The filled cell is stored under the cell's uuid, replacing any entry with that
                // key. The panel is refreshed once after the loop.
                TravellerInfo.tableMaps.put(cte.getUuid(), t);

            }
            scrollablePanel.notifyDataSetChanged();

        }
    }

    /**
     * Opens the existing order behind a cell: state 0 goes to the reservation screen, and state 3
     * goes to the check-in screen. Both are sent "state" 2, and any other state does nothing.
     */
    private void checkOut(TravellerEntity info) {
        int status = info.getCheckInState();
        String typeString = info.getCheckInTime();
        // The result of CommonUtils.compareDate on the check-in time is passed only to the
        // reservation screen as "buttonType".
        int i = CommonUtils.compareDate(typeString);
        String houseName = info.getHouseName();
        // The house name must hold at least three whitespace-separated parts. The second part is
        // taken as the type name and the third as the room name.
        String[] split = houseName.split("\\s+");
        info.setTypeName(split[1]);
        info.setRoomName(split[2]);

        if (status == 0) {//订单显示预定
            Intent intent1 = new Intent(mContext, SubscribeActivity.class);
            intent1.putExtra("state", 2);
            intent1.putExtra("buttonType", i);
            intent1.putExtra("travellerEntity", info);
            startActivity(intent1);
        } else if (status == 3) {//订单显示在住
            Intent intent = new Intent(mContext, CheckInActivity.class);
            intent.putExtra("state", 2);
            intent.putExtra("travellerEntity", info);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // Check-in passes type 1 and reservation passes type 2. That value selects the target
        // screen and the date rules in the packaging methods.
        switch (v.getId()) {
            case R.id.tv_commit://登记入住
                checkAttestation(1);
                break;
            case R.id.tv_subscribe://办理预定
                checkAttestation(2);
                break;
            case R.id.tv_hotel_name://选择房源
                showHotelNameWheel();
                break;
            case R.id.tv_room_type://选择房型
                showHotelTypeWheel();
                break;
        }
    }

    //已实名认证才可提交，否则提示去认证
    private void checkAttestation(int type) {
        // Only attestation state 1 may submit. Any other state shows a dialog whose confirm button
        // opens the attestation screen, and the selection is left as it is.
        if (UserUtils.getUserAttestationState() == 1) {
            commitSelectedData(type);
        } else {
            CommonDialog dialog = new CommonDialog(mContext, new CommonDialog.OnClickEvent() {
                @Override
                public void onClick(boolean confirmed) {
                    if (confirmed) {
                        mContext.gotoActivity(mContext, AttestationActivity.class);
                    }
                }
            });
            dialog.show();
            // The title and button text are set after show(), on the dialog that is already
            // displayed.
            dialog.setTitle("您当前还未实名认证,请认证之后再办理预定或预定");
            dialog.setDefine("去认证");
        }
    }

    //酒店名字
    private void showHotelNameWheel() {
        resourceIdMap.clear();
        HotelResourcesModel hotelResouresBean = GsonUtil.fromJson(UserUtils.getHousereSourceJson(), HotelResourcesModel.class);

        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(mContext);
        List<String> list = new ArrayList<>();
        List<HotelResourcesModel.ResultListBean> resultList = hotelResouresBean.getResultList();
        if (null != resultList) {
            for (HotelResourcesModel.ResultListBean bean : resultList) {
                SimpleShopEntity shopEntity = new SimpleShopEntity();
                String name = bean.getName();
                int id = bean.getId();
                int version = bean.getVersionOptimizedLock();
                int recordStatus = bean.getRecordStatus();
                shopEntity.setId(id);
                shopEntity.setVersionOptimizedLock(version);
                shopEntity.setCurrentRoomSourceState(recordStatus);
                list.add(name);
                resourceIdMap.put(name, shopEntity);
            }
        } else {
            return;
        }

        // On selection the label, the property query and the stored preferences are updated. Room
        // types for the new property are requested, and an EventBus load event carries the new id
        // and name to other listeners.
        DataPickerDialog dialog = builder.setData(list).setTitle("取消").setCenterTitle("请选择房源").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(final String selected) {
                Toast.makeText(mContext, selected, Toast.LENGTH_SHORT).show();
                tv_hotel_name.setText(CommonUtils.formatTitleContent(selected));
                // The name comes from the list built above, so the lookup finds the entity stored
                // for it.
                SimpleShopEntity t = resourceIdMap.get(selected);
                int id = t.getId();
                int s = t.getCurrentRoomSourceState();
                Log.i("", "");
                requestQueryByResourceId(id);
                PerferenceUtils.getInstance().putData("current_housere_source_name", selected);
                PerferenceUtils.getInstance().putData("current_housere_source_id", id);
                PerferenceUtils.getInstance().putData("current_housere_source_record", s);
                gainRoomTypeData(id);//根据房源切换房型
                EventBus.getDefault().post(new OrderFragmentLoadState(true, id, selected));
            }
        }).create();
        // Preselects the entry that matches the current label text.
        String currentHouseName = tv_hotel_name.getText().toString().trim();
        dialog.setSelection(currentHouseName);
        dialog.show();
    }

    /**
     * Requests room types for a property; returnData stores the result for showHotelTypeWheel. The
     * filter key here is "fkHouseResources", not the "fkHouseResourcesId" used by the passenger
     * queries.
     */
    private void gainRoomTypeData(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseResources", id + "");
        presenter.requestPostJsonData(user_HouseTypeList, params);
    }


    //房源切换房型
    private void showHotelTypeWheel() {
        // The all-types entry is always first in the list but never goes into roomTypeIdMap. The
        // picker does not open until a room-type response has been cached in
        // MainActivity.roomsTypeModel.
        roomTypeIdMap.clear();
        List<String> list = new ArrayList<>();
        list.add(0, "全部房型");
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(mContext);

        RoomsTypeModel roomesBean = MainActivity.roomsTypeModel;
        if (roomesBean == null) {
            return;
        }
        List<RoomsTypeModel.ResultListBean> resultList = roomesBean.getResultList();
        if (null == resultList) {
            return;
        }
        for (RoomsTypeModel.ResultListBean bean : resultList) {
            String name = bean.getName();
            list.add(name);
            int id = bean.getId();
            roomTypeIdMap.put(name, id);
        }

        DataPickerDialog dialog = builder.setData(list).setTitle("取消").setCenterTitle("请选择房型").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(final String selected) {
                Toast.makeText(mContext, selected, Toast.LENGTH_SHORT).show();
                tv_room_type.setText(CommonUtils.formatTitleContent(selected));
                requestQueryByRoomTypeId(selected);
            }
        }).create();
        String currentHouseName = tv_room_type.getText().toString().trim();
        dialog.setSelection(currentHouseName);
        dialog.show();

    }

    //根据房源查询，不限房型
    private void requestQueryByResourceId(int resourceId) {

        // Reloads the newly chosen property with an empty type filter and no start or end time,
        // unlike gainData.
        mContext.showWaitingDialog();

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseResourcesId", resourceId + "");
        params.put("fkHouseTypeId", "");
        presenter.requestPostJsonData(user_passengerInfoList, params);

    }

    //根据房型筛选
    private void requestQueryByRoomTypeId(String roomTypeString) {
        // Filters by the stored property and the chosen type. For the all-types entry the lookup
        // gives null and the parameter becomes the text "null". No time window or waiting dialog
        // is sent.
        int resourceId = UserUtils.getCurrentHousereSource();
        Integer roomTypeId = roomTypeIdMap.get(roomTypeString);

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseResourcesId", resourceId + "");
        params.put("fkHouseTypeId", roomTypeId + "");
        presenter.requestPostJsonData(user_passengerInfoList, params);
        Log.i("", "");

    }

    //登记入住  或者  预定 点击后
    private void commitSelectedData(int type) {
        // Refuses while temp holds occupied cells from the last range expansion. Otherwise it
        // collects every cell with status "3": one cell goes to packagingDataCheck, several go to
        // packagingData, and none shows a toast.
        selectedList.clear();
        if (temp.size() != 0) {
            mContext.toastShow("勾选的日期中包含预订或入住订单");
            return;
        }
        Log.i("", "");
        for (Map.Entry<String, TravellerEntity> entry : TravellerInfo.tableMaps.entrySet()) {
            TravellerEntity value = entry.getValue();
            if ("3".equals(value.getClickStatus())) {
                selectedList.add(value);
            }
        }
        if (selectedList.size() != 0) {
            if (selectedList.size() == 1) {
                packagingDataCheck(selectedList, type);
            } else {
                packagingData(selectedList, type);
            }
        } else {
            mContext.toastShow("请选择房间和日期");
        }
    }

    /**
     * One instance reused for every submission and passed as the "travellerEntity" extra. Each
     * path overwrites the fields it sets, and any field a path does not set keeps its earlier
     * value.
     */
    private TravellerEntity deliverTravellerEntity = new TravellerEntity();


    //点击登记入住  跳到入住界面,点击预定  跳到预定界面
    private void packagingData(List<TravellerEntity> list, int type) {
        //日期排序
        Collections.sort(list, new Comparator<TravellerEntity>() {
            @Override
            public int compare(TravellerEntity o1, TravellerEntity o2) {
                return o1.getMarkDate().compareTo(o2.getMarkDate());
            }
        });

        if (type == 2) {//预定时，如果预定入住时间在当前时间之前无法预定
            Date date = new Date();
            String timeNow = simpleSdf.format(date);
            //入住的时间
            String checkInTime = list.get(0).getMarkDate();
            try {
                // Both sides are "yyyy-MM-dd" strings, so a string comparison rejects a
                // reservation whose first day is before today.
                if (timeNow.compareTo(checkInTime) > 0) {
                    mContext.toastShow("预订入住时间小于当前时间");
                    return;
                }
                Log.i("", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After sorting, the last element is the latest selected day, and formatDate gives the day
        // after it.
        int position = list.size() - 1;
        TravellerEntity entity = list.get(position);
        String markDate = entity.getMarkDate();
        String date = formatDate(markDate);
        int fkRoomId = entity.getFkRoomId();
        TravellerEntity travellerEntity = TravellerInfo.tableMaps.get(fkRoomId + date);
        // Example: a selection up to day d looks up the room's cell for d+1. If that cell has
        // status "1", check-out is d+1 at 12:00; otherwise it is d at 12:00.
        if (travellerEntity != null && "1".equals(travellerEntity.getClickStatus())) {//如果后一天是退房的
            deliverTravellerEntity.setCheckOutTime(date + " 12:00");
        } else {
            deliverTravellerEntity.setCheckOutTime(markDate + " 12:00");
        }
        deliverTravellerEntity.setCheckInTime(list.get(0).getMarkDate() + " 14:00");
        deliverTravellerEntity.setFkHouseResourcesId(list.get(0).getFkHouseResourcesId());
        deliverTravellerEntity.setTypeId(list.get(0).getTypeId());
        deliverTravellerEntity.setRoomName(list.get(0).getRoomName());
        deliverTravellerEntity.setTypeName(list.get(0).getTypeName());
        deliverTravellerEntity.setFkRoomId(list.get(0).getFkRoomId());
        deliverTravellerEntity.setHouseName(tv_hotel_name.getText().toString().trim());
        deliverTravellerEntity.setMac(list.get(0).getMac());
        Intent intent = null;
        if (type == 1) {
            //登记入住，如果入住时间不是当天，将不会跳转
            try {
                String checkInTime = list.get(0).getMarkDate();
                // A parse failure is only logged, so intent stays null when it reaches putExtra.
                if (CommonUtils.isToday(simpleSdf.parse(checkInTime)) == true) {
                    intent = new Intent(mContext, CheckInActivity.class);
                    Date date1 = new Date();
                    String timeNow2 = formatSdf.format(date1);
                    deliverTravellerEntity.setCheckInTime(timeNow2);

                } else {
                    mContext.toastShow("应在当天时间办理入住");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            intent = new Intent(mContext, SubscribeActivity.class);
        }

        intent.putExtra("travellerEntity", deliverTravellerEntity);
        // "state" 1 marks a new booking built from the table; the existing-order path in checkOut
        // sends 2.
        intent.putExtra("state", 1);
        startActivity(intent);
    }


    /**
     * Today's date as "yyyy-MM-dd", built with a fresh formatter on each call.
     */
    public static String getCurrentDateStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns true when CommonUtils.belongCalendar places now between today's 06:00 and the value
     * CommonUtils.getAfterDate derives from today's 12:00. Any exception gives false.
     */
    private boolean checkDate(String now) {
        try {
            String formatNow = CommonUtils.getAfterDate(formatSdf, noonTime);
            Date s = CommonUtils.strToDateLong(morningTime);
            Date e = CommonUtils.strToDateLong(formatNow);
            Date nowDate = CommonUtils.strToDateLong(now);
            //如果now在这个范围里返回true
            boolean isFlag = CommonUtils.belongCalendar(nowDate, s, e);
            return isFlag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds the booking for a single selected day. Check-out is always the next day at 12:00. A
     * reservation checks in at 14:00 on that day and is rejected if the day is before today.
     * Check-in requires the day to be today and uses the current minute.
     */
    private void packagingDataCheck(List<TravellerEntity> list, int type) {
        //入住的时间
        String markDate = list.get(0).getMarkDate();
        //离店时间
        String checkOut = formatDate(markDate);
        if (type == 2) {//预定时，如果预定当天时间在当前时间之前无法预定了
            Date date = new Date();
            String timeNow = simpleSdf.format(date);
            //入住的时间
            String checkInTime = list.get(0).getMarkDate();
            try {
                if (timeNow.compareTo(checkInTime) > 0) {
                    mContext.toastShow("预订入住时间小于当前时间");
                    return;
                }
                Log.i("", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {//如果点击的是办理入住，如果入住不是当天，将不会跳转
            try {
                if (CommonUtils.isToday(simpleSdf.parse(markDate)) == false) {
                    mContext.toastShow("应在当天时间办理入住");
                    return;
                } else {
                    //入住时间是当天，获取当前时间
                    Date date1 = new Date();
                    String timeNow2 = formatSdf.format(date1);
                    deliverTravellerEntity.setCheckInTime(timeNow2);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        Log.i("", "");
        if (type == 2) {
            // For reservations this overwrites any check-in time left from an earlier submission.
            // The check-in branch set its own time above.
            deliverTravellerEntity.setCheckInTime(list.get(0).getMarkDate() + " 14:00");
        }
        deliverTravellerEntity.setCheckOutTime(checkOut + " 12:00");
        deliverTravellerEntity.setFkHouseResourcesId(list.get(0).getFkHouseResourcesId());
        deliverTravellerEntity.setTypeId(list.get(0).getTypeId());
        deliverTravellerEntity.setRoomName(list.get(0).getRoomName());
        deliverTravellerEntity.setTypeName(list.get(0).getTypeName());
        deliverTravellerEntity.setFkRoomId(list.get(0).getFkRoomId());
        deliverTravellerEntity.setHouseName(tv_hotel_name.getText().toString().trim());
        deliverTravellerEntity.setMac(list.get(0).getMac());
        Intent intent = null;
        if (type == 1) {
            //登记入住
            intent = new Intent(mContext, CheckInActivity.class);
        } else {
            intent = new Intent(mContext, SubscribeActivity.class);
        }
        intent.putExtra("travellerEntity", deliverTravellerEntity);
        intent.putExtra("state", 1);
        startActivity(intent);
    }

    //入住时间加一天

    private String formatDate(String markDate) {
        Calendar calendar = null;
        try {
            Date currentTime_2 = df.parse(markDate);
            calendar = Calendar.getInstance();
            calendar.setTime(currentTime_2);
            calendar.add(Calendar.DATE, 1);
            System.out.println("增加一天之后：" + df.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return df.format(calendar.getTime());
    }

    private GainRoomResourcesReciver gainRoomResourcesReciver; //获取到房源之后
    private CheckInSuccessReciver checkInSuccessReciver; //入住成功之后
    private SwitchHotelResourcesReciver switchHotelResourcesReciver; //点击修改房源，然后点击确定之后，发送广播
    private RoomUpdateReciver roomUpdateReciver; //退房成功之后

    /**
     * Registers four receivers on the host context, each for one action string. They stay
     * registered until onDestroy unregisters the same four instances.
     */
    private void initializeBroadcast() {
        gainRoomResourcesReciver = new GainRoomResourcesReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_gain_room_resources");
        mContext.registerReceiver(gainRoomResourcesReciver, intentFilter);
        //注册广播
        checkInSuccessReciver = new CheckInSuccessReciver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("broadcast_check_in_success");
        mContext.registerReceiver(checkInSuccessReciver, intentFilter2);


        //注册广播
        switchHotelResourcesReciver = new SwitchHotelResourcesReciver();
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("broadcast_switch_resources_success");
        mContext.registerReceiver(switchHotelResourcesReciver, intentFilter3);

        //注册退房成功之后的广播
        roomUpdateReciver = new RoomUpdateReciver();
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("broadcast_room_update");
        mContext.registerReceiver(roomUpdateReciver, intentFilter4);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除广播
        mContext.unregisterReceiver(gainRoomResourcesReciver);
        mContext.unregisterReceiver(checkInSuccessReciver);
        mContext.unregisterReceiver(switchHotelResourcesReciver);
        mContext.unregisterReceiver(roomUpdateReciver);
    }

    /**
     * Property data arrived: other listeners are told to reload, the title is refreshed from the
     * stored name, and the table is requested again.
     */
    class GainRoomResourcesReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendLoadEvent();
            Log.i("", "");
            tv_hotel_name.setText(CommonUtils.formatTitleContent(UserUtils.getCurrentHousereSourceName()));
            gainData();
        }
    }

    /**
     * After a successful check-in, other listeners get a load event and the table is reloaded to
     * show the new stay.
     */
    class CheckInSuccessReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendLoadEvent();
            Log.i("", "");
            gainData();
        }
    }

    /**
     * After the property changes, the table is reloaded with the new title. Room types are
     * requested only when a property id is stored, because 0 means none.
     */
    class SwitchHotelResourcesReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendLoadEvent();
            tv_hotel_name.setText(CommonUtils.formatTitleContent(UserUtils.getCurrentHousereSourceName()));
            gainData();
            //title改变了之后，房型要跟着变化
            int id = UserUtils.getCurrentHousereSource();
            if (id != 0) {
                gainRoomTypeData(id);//根据房源切换房型
            }
            Log.i("", "");
        }
    }

    //每次退房后
    class RoomUpdateReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            gainData();
        }
    }


    //刷新界面
    @Override
    public void onRefresh() {
        gainData();
    }


    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
    }

    //发送加载事件
    private void sendLoadEvent() {
        EventBus.getDefault().post(new OrderFragmentLoadState(true));
    }


}
