/*
 * Runs the order screen for one room. It is started with the intent extras "state" and
 * "travellerEntity". In state 1 it builds a new reservation from one blank guest row and posts
 * every row to the save endpoint. In state 2 it loads the order's guests, then lets the user add,
 * delete, verify and check in guests, change the stay times, toggle early check-in, cancel or
 * check out. Every request goes through the presenter, and returnData routes each reply by its URL
 * path. Identity checks run in other activities under request code 1000 and come back through
 * onActivityResult, which replaces the row and may post a check-in.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.TravellerSubscribeAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.ResultInfoShare;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.bean.TravellerInfo;
import com.welsatix.hotel.bean.TravellerSimpleEntity;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.TipDialog;
import com.welsatix.hotel.model.UnCheckInModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.ShadowRelativeLayout;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;
import com.gyf.immersionbar.ImmersionBar;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, TravellerSubscribeAdapter.OnItemClickLitener {
    /**
     * Static formatters are shared by every instance; SimpleDateFormat keeps mutable state, and
     * the library does not support using one instance from several threads at once.
     */
    public static SimpleDateFormat formatSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat simpleSdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each endpoint is a path appended to Constants.BASE_URL. returnData compares the urlPath it
     * receives against these exact strings, and for save and checkOut also against the same string
     * with "other" appended, which is a separate branch.
     */
    public static final String user_checkOut = Constants.BASE_URL + "passengerInfo/checkOut";
    public static final String user_modifyEarlyCheckInState = Constants.BASE_URL + "passengerInfo/modifyEarlyCheckInState";
    public static final String user_newIdentityInfo = Constants.BASE_URL + "passengerInfo/newIdentityInfo";
    public static final String user_passengerInfoList = Constants.BASE_URL + "passengerInfo/queryPassengerInfoList";
    public static final String user_savePassengerReserveInfo = Constants.BASE_URL + "passengerInfo/savePassengerReserveInfo";
    @BindView(R.id.btn_checkIn)
    TextView btnCheckIn;
    @BindView(R.id.btn_subscribe_cancel_order)
    TextView btnSubscribeCancelOrder;
    @BindView(R.id.btn_subscribe_preserve_update)
    TextView btnSubscribePreserveUpdate;
    @BindView(R.id.cb_switch_unlocking_ble)
    CheckBox cbSwitchUnlockingBle;
    @BindView(R.id.cb_switch_unlocking_id)
    CheckBox cbSwitchUnlockingId;
    @BindView(R.id.cb_switch_unlocking_pwd)
    CheckBox cbSwitchUnlockingPwd;
    /**
     * Rebuilt on every showTimeDialog call, so it only ever holds the picker for the latest start
     * or end time request.
     */
    private CustomDatePicker customDatePicker;
    /**
     * Filled only in state 2, from the entity passed in the intent.
     */
    private int fkHouseResourcesId;
    @BindView(R.id.iv_share_order)
    ImageView ivShareOrder;
    @BindView(R.id.ll_unlocking_style)
    LinearLayout llUnlockingStyle;
    private String mNow;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl_checkIn_people)
    RelativeLayout rlCheckInPeople;
    @BindView(R.id.rl_checkIn_room)
    RelativeLayout rlCheckInRoom;
    @BindView(R.id.rl_checkIn_time)
    RelativeLayout rlCheckInTime;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.rl_empty_subscribe)
    RelativeLayout rlEmptySubscribe;
    @BindView(R.id.rl_empty_subscribe_result)
    LinearLayout rlEmptySubscribeResult;
    @BindView(R.id.rl_switch)
    RelativeLayout rlSwitch;
    @BindView(R.id.rl_switch_unlocking_ble)
    RelativeLayout rlSwitchUnlockingBle;
    @BindView(R.id.rl_switch_unlocking_id)
    RelativeLayout rlSwitchUnlockingId;
    @BindView(R.id.rl_switch_unlocking_pwd)
    RelativeLayout rlSwitchUnlockingPwd;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.rl_unlocking_style)
    ShadowRelativeLayout rlUnlockingStyle;
    @BindView(R.id.srl_other_lock)
    ShadowRelativeLayout srlOtherLock;
    private TravellerSubscribeAdapter subscribeAdapter;
    @BindView(R.id.switch_button)
    SwitchButton switchButton;
    /**
     * Guest rows of a new reservation, created in checkState for state 1. In state 2 it starts
     * null, and several handlers point it at travellerSimpleEntities2 so that later index lookups
     * hit the loaded rows.
     */
    ArrayList<TravellerSimpleEntity> travellerSimpleEntities;
    @BindView(R.id.tv_checkIn_endTime)
    TextView tvCheckInEndTime;
    @BindView(R.id.tv_checkIn_room)
    TextView tvCheckInRoom;
    @BindView(R.id.tv_checkIn_room_name)
    TextView tvCheckInRoomName;
    @BindView(R.id.tv_checkIn_room_type)
    TextView tvCheckInRoomType;
    @BindView(R.id.tv_checkIn_startTime)
    TextView tvCheckInStartTime;
    @BindView(R.id.tv_checkIn_time)
    TextView tvCheckInTime;
    @BindView(R.id.tv_lock_way)
    TextView tvLockWay;
    @BindView(R.id.tv_not_lock_tip)
    TextView tvNotLockTip;
    @BindView(R.id.tv_people_num)
    TextView tvPeopleNum;
    @BindView(R.id.tv_resource_name)
    TextView tvResourceName;
    @BindView(R.id.tv_state_name)
    TextView tvStateName;
    @BindView(R.id.tv_unlocking_ble)
    TextView tvUnlockingBle;
    @BindView(R.id.tv_unlocking_id)
    TextView tvUnlockingId;
    @BindView(R.id.tv_unlocking_pwd)
    TextView tvUnlockingPwd;
    @BindView(R.id.view2)
    View view2;
    /**
     * Copied from the intent entity in state 2; requests read the id from the entity again rather
     * than from this field.
     */
    private String bathId;
    /**
     * Rows built from the server's passenger list. sortDatas appends to this list and does not
     * clear it first.
     */
    ArrayList<TravellerSimpleEntity> travellerSimpleEntities2 = new ArrayList<>();
    public LinearLayoutManager linearLayoutManager = null;
    /**
     * Index of the row whose request is pending. updateCheckInState and updateCheckInState2 read
     * it when the reply arrives, so a second request sent before the first answers redirects the
     * first reply to the newer row.
     */
    private int currentPosition = 0;
    /**
     * Today's date formatted as yyyy-MM-dd with a fixed clock time appended, giving the same shape
     * as formatSdf output. Both values are fixed when the activity object is built.
     */
    private String noonTime = simpleSdf.format(new Date()) + " 12:00";
    private String sixAmTime = simpleSdf.format(new Date()) + " 06:00";
    /**
     * Result of comparing the check-out text through CommonUtils.compareDateStr: false when it
     * returns 0 and true otherwise. sortDatas uses it to map a status of 1 to row result 1 or -1.
     */
    private boolean compareRes = false;
    /**
     * Counts switch changes. While it is 0 the next change is swallowed instead of being sent, so
     * setting the switch from loaded data or reverting it does not post an early check-in update.
     */
    private int currentNum = 0;
    /**
     * When true, the two bottom buttons swap roles: the cancel button updates the times and the
     * preserve button checks out.
     */
    private boolean checkInSuccess = false;

    /**
     * The order matters: the layout must exist before bind, bind before initView touches views,
     * and initData registers the switch listener. The passenger-list reply that sets the switch
     * arrives asynchronously after this method has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        ImmersionBar.with(this).keyboardEnable(true).barColor(R.color.white).statusBarDarkFont(true).init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    /**
     * Reads the required "state" extra. Missing extras or a missing state throw a
     * NullPointerException on the get or the unboxing. The adapter is attached before checkState
     * because checkState hands it data.
     */
    @Override
    public void initView() {
        super.initView();
        this.fl_common_head.setVisibility(View.GONE);
        // All later requests use this presenter, which posts on the inherited request queue and
        // calls back into returnData or onError.
        this.presenter = new BasePresenter(this.requestQueue, this);
        setUrlArrs(user_savePassengerReserveInfo, user_passengerInfoList, user_checkOut, user_newIdentityInfo);
        int state = ((Integer) getIntent().getExtras().get("state")).intValue();
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.subscribeAdapter = new TravellerSubscribeAdapter(this);
        this.subscribeAdapter.setOnItemClickLitener(this);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setAdapter(this.subscribeAdapter);
        checkState(state);
    }

    /**
     * State 1 shows an empty reservation form with one guest row. State 2 shows an existing order
     * and loads its guests from the server. Any other value leaves the views untouched.
     */
    private void checkState(int state) {
        if (state == 1) {
            TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
            checkCheckInOrCheckOutTime(travellerEntity);
            this.tvResourceName.setText(travellerEntity.getHouseName());
            this.tvCheckInRoomName.setText(travellerEntity.getRoomName() + "房间");
            this.tvCheckInRoomType.setText(travellerEntity.getTypeName());
            this.tvCheckInStartTime.setText(travellerEntity.getCheckInTime());
            this.tvCheckInEndTime.setText(travellerEntity.getCheckOutTime());
            this.travellerSimpleEntities = new ArrayList<>();
            // Blank first guest: pattern 1 together with realType 0 is the pairing that subscribe
            // and simpleCheckIn map to realType 0, and checkRes 1 with state 1 is what addData
            // also gives new rows in state 1.
            TravellerSimpleEntity simpleEntity2 = new TravellerSimpleEntity();
            simpleEntity2.setCheckPattern(1);
            simpleEntity2.setRealType(0);
            simpleEntity2.setCheckRes(1);
            simpleEntity2.setState(1);
            this.travellerSimpleEntities.add(simpleEntity2);
            this.subscribeAdapter.setData(this.travellerSimpleEntities);
            hideUnLockInfo(travellerEntity.getMac());
            this.rlEmptySubscribe.setVisibility(View.VISIBLE);
            this.rlEmptySubscribeResult.setVisibility(View.GONE);
            this.ivShareOrder.setVisibility(View.GONE);
        } else if (state == 2) {
            this.tvStateName.setText("预订订单");
            this.btnCheckIn.setText("办理退订");
            TravellerEntity travellerEntity2 = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
            this.tvResourceName.setText(UserUtils.getCurrentHousereSourceName());
            this.tvCheckInRoomName.setText(travellerEntity2.getRoomName() + "房间");
            this.tvCheckInRoomType.setText(travellerEntity2.getTypeName());
            String checkInTime = travellerEntity2.getCheckInTime();
            // Drops the last three characters. For example, a 19-character yyyy-MM-dd HH:mm:ss
            // value becomes its 16-character yyyy-MM-dd HH:mm prefix, which matches the picker and
            // the ":00" that requests append. A value shorter than three characters throws.
            String str = checkInTime.substring(0, checkInTime.length() - 3);
            this.tvCheckInStartTime.setText(str);
            String checkOutTime = travellerEntity2.getCheckOutTime();
            String str2 = checkOutTime.substring(0, checkOutTime.length() - 3);
            this.tvCheckInEndTime.setText(str2);
            this.fkHouseResourcesId = travellerEntity2.getFkHouseResourcesId();
            this.bathId = travellerEntity2.getBathId();
            // The time texts must be set before this request, because requestFindTravellerInfo
            // reads the check-out text to set compareRes.
            loading();
            requestFindTravellerInfo();
            hideUnLockInfo(travellerEntity2.getMac());
            this.rlEmptySubscribe.setVisibility(View.GONE);
            this.rlEmptySubscribeResult.setVisibility(View.VISIBLE);
            // The order state comes from a static map keyed by bathId, and a missing entry counts
            // as 0. Only a mapped value of 3 together with a checkInState of 0 switches the screen
            // into checked-in mode.
            Integer num = TravellerInfo.orderStateMaps.get(travellerEntity2.getBathId());
            if (num == null) {
                num = 0;
            }
            int checkInState = travellerEntity2.getCheckInState();
            if (num.intValue() == 3 && checkInState == 0) {
                this.tvStateName.setText("办理入住");
                this.checkInSuccess = true;
                this.btnSubscribePreserveUpdate.setText("确认退房");
                this.btnSubscribeCancelOrder.setText("确认修改");
            }
        }
    }

    /**
     * Appends ":00" to both times. checkState sets both texts again right after this call, so the
     * value left on screen is the entity's value without the suffix.
     */
    private void checkCheckInOrCheckOutTime(TravellerEntity travellerEntity) {
        Calendar calendar = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this moves the calendar back one day.
        calendar.add(5, -1);
        Date date = new Date();
        String format = sdf.format(date);
        // Characters 11 to 12 and 14 to 15 of a yyyy-MM-dd HH:mm:ss string are the hour and
        // minute. For a time of 09:05:00, hours is 9, minutes is 5, and s is "9:5", because the
        // numbers are not zero-padded.
        int hours = Integer.parseInt(format.substring(11, 13));
        int minutes = Integer.parseInt(format.substring(14, 16));
        String s = hours + ":" + minutes;
        this.tvCheckInStartTime.setText(travellerEntity.getCheckInTime() + ":00");
        this.tvCheckInEndTime.setText(travellerEntity.getCheckOutTime() + ":00");
        return;
    }

    /**
     * A lock is taken to be present when mac is non-empty and is not the literal text "null". Both
     * branches show the unlocking card and the early check-in switch row.
     */
    private void hideUnLockInfo(String mac) {
        if (!TextUtils.isEmpty(mac) && !"null".equals(mac)) {
            this.tvNotLockTip.setVisibility(View.GONE);
            this.rlUnlockingStyle.setVisibility(View.VISIBLE);
            this.srlOtherLock.setVisibility(View.GONE);
            this.llUnlockingStyle.setVisibility(View.VISIBLE);
            this.rlSwitch.setVisibility(View.VISIBLE);
            this.srlOtherLock.setVisibility(View.GONE);
            return;
        }
        this.rlUnlockingStyle.setVisibility(View.VISIBLE);
        this.srlOtherLock.setVisibility(View.GONE);
        this.tvNotLockTip.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the unlocking options in the layout, so
        // the card keeps its height while the options are hidden.
        this.llUnlockingStyle.setVisibility(View.INVISIBLE);
        this.rlSwitch.setVisibility(View.VISIBLE);
    }

    private void requestFindTravellerInfo() {
        String checkInTime = this.tvCheckInStartTime.getText().toString().trim();
        String checkOutTime = this.tvCheckInEndTime.getText().toString().trim();
        try {
            // If the comparison throws, compareRes keeps whatever value it had before.
            int compareResult = CommonUtils.compareDateStr(checkOutTime);
            if (compareResult == 0) {
                this.compareRes = false;
            } else {
                this.compareRes = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears only the list held in travellerSimpleEntities. In state 2 that is the loaded list
        // only after a handler has pointed it there; before that it is null and nothing is
        // cleared.
        ArrayList<TravellerSimpleEntity> arrayList = this.travellerSimpleEntities;
        if (arrayList != null) {
            arrayList.clear();
            this.subscribeAdapter.notifyDataSetChanged();
        }
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        HashMap hashMap = new HashMap();
        // Asks for page 1 with 100 rows. checkInState goes in as an Integer while the other values
        // are strings.
        hashMap.put("page", "1");
        hashMap.put("rows", "100");
        hashMap.put("fkHouseResourcesId", travellerEntity.getFkHouseResourcesId() + "");
        hashMap.put("bathId", travellerEntity.getBathId());
        hashMap.put("checkInState", 0);
        this.presenter.requestPostJsonObjData(user_passengerInfoList, hashMap);
    }

    @Override
    public void initData() {
        super.initData();
        // The listener posts the early check-in flag on user changes. The currentNum guard lets
        // one programmatic change pass without a request.
        this.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The first change comes from loading the order, not from the user
                if (SubscribeActivity.this.currentNum != 0) {
                    SubscribeActivity.this.requestBeforeCheckIn(isChecked);
                }
                // Counted after the guard, so the swallowed change moves currentNum to 1 and every
                // later change is sent.
                SubscribeActivity.this.currentNum++;
            }
        });
    }

    /**
     * Sends allowedEarlyCheckIn as 1 or 0 for the whole order. Nothing is sent when the entity has
     * no bathId. A reply with code 819 makes returnData revert the switch.
     */
    private void requestBeforeCheckIn(boolean checked) {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        String bathId2 = travellerEntity.getBathId();
        if (!TextUtils.isEmpty(bathId2)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            if (!checked) {
                hashMap.put("allowedEarlyCheckIn", 0);
            } else {
                hashMap.put("allowedEarlyCheckIn", 1);
            }
            hashMap.put("bathId", bathId2);
            hashMap.put("fkHouseResourcesId", travellerEntity.getFkHouseResourcesId());
            hashMap.put("fkHouseTypeId", travellerEntity.getFkHouseTypeId());
            hashMap.put("fkRoomId", travellerEntity.getFkRoomId());
            this.presenter.requestPostJsonObjData(user_modifyEarlyCheckInState, hashMap);
        }
    }

    @OnClick({2131296417, 2131296416, 2131296418, 2131296378, 2131296622, 2131296642, 2131297256, 2131296855,
            2131296856, 2131296399, 2131296400, 2131296648})
    public void onViewClicked(View view) {
        ((Integer) getIntent().getExtras().get("state")).intValue();
        // Every case returns at once. The add and reduce cases also refresh the guest count
        // through onItemNumChangeClick, and tapping the resource name closes the screen.
        switch (view.getId()) {
            case R.id.btn_checkIn:
                checkCheckInOrNoState();
                return;
            case R.id.btn_subscribe_cancel_order:
                checkCancelOrderOrUpdateOrder();
                return;
            case R.id.btn_subscribe_preserve_update:
                checkUpdateSubscribeCheckOutOr();
                return;
            case R.id.iv_add:
                addData();
                onItemNumChangeClick();
                return;
            case R.id.iv_reduce:
                reduceData();
                onItemNumChangeClick();
                return;
            case R.id.iv_share_order:
                shareOrder();
                return;
            case R.id.rl_checkIn_time:
                showTimeDialog(0);
                return;
            case R.id.rl_checkOut_time:
                showTimeDialog(1);
                return;
            case R.id.tv_resource_name:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Before check-in this button cancels the order (checkInState 2). After check-in it saves the
     * edited times instead.
     */
    private void checkCancelOrderOrUpdateOrder() {
        if (!this.checkInSuccess) {
            cancelOrder(2);
        } else {
            updateSubscribeTime();
        }
    }

    /**
     * The mirror of checkCancelOrderOrUpdateOrder: before check-in this button saves the times,
     * and after check-in it checks out (checkInState 1).
     */
    private void checkUpdateSubscribeCheckOutOr() {
        if (!this.checkInSuccess) {
            updateSubscribeTime();
        } else {
            cancelOrder(1);
        }
    }

    /**
     * Opens the share screen for this order's bathId, without waiting for any request.
     */
    private void shareOrder() {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        Bundle b = new Bundle();
        b.putString("bathId", travellerEntity.getBathId());
        Intents.getIntents().Intent(this, ShareOrderActivity.class, b);
    }

    /**
     * Posts the edited stay times to Constants.user_renewal after the user confirms. A successful
     * reply closes the screen.
     */
    private void updateSubscribeTime() {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
                if (define) {
                    SubscribeActivity.this.showWaitingDialog();
                    // Takes the bathId from the first loaded row, so at least one row must exist
                    // in travellerSimpleEntities2; with none, get(0) throws.
                    String bathId2 = SubscribeActivity.this.travellerSimpleEntities2.get(0).getBathId();
                    String checkInTime = SubscribeActivity.this.tvCheckInStartTime.getText().toString().trim();
                    String checkOutTime = SubscribeActivity.this.tvCheckInEndTime.getText().toString().trim();
                    HashMap hashMap = new HashMap();
                    hashMap.put("bathId", bathId2);
                    // The texts hold yyyy-MM-dd HH:mm, so appending ":00" yields the yyyy-MM-dd
                    // HH:mm:ss form the other requests also send.
                    hashMap.put("checkInTime", checkInTime + ":00");
                    hashMap.put("checkOutTime", checkOutTime + ":00");
                    hashMap.put("fkHouseResourcesId", travellerEntity.getFkHouseResourcesId());
                    hashMap.put("fkHouseTypeId", travellerEntity.getFkHouseTypeId());
                    hashMap.put("fkRoomId", travellerEntity.getFkRoomId());
                    SubscribeActivity.this.presenter.requestPostJsonObjData(Constants.user_renewal, hashMap);
                }
            }
        });
        dialog.show();
        // The dialog's title and button text are set after show().
        dialog.setTitle("确认修改" + travellerEntity.getHouseName() + "房间的订单吗？");
        dialog.setDefine("确定");
    }

    /**
     * Appends a blank guest row and tells the adapter the new size. In state 2 the row goes into
     * the loaded list with pattern -1, which onItemClick treats as a guest not yet saved, and it
     * has no bathId. In state 1 the row copies the first row's pattern.
     */
    private void addData() {
        if (((Integer) getIntent().getExtras().get("state")).intValue() == 2) {
            TravellerSimpleEntity entity = new TravellerSimpleEntity();
            this.subscribeAdapter.getFirstItemPattern();
            entity.setCheckPattern(-1);
            entity.setCheckRes(4);
            entity.setState(3);
            ArrayList<TravellerSimpleEntity> arrayList = this.travellerSimpleEntities2;
            // Inserting at index size() appends to the end.
            arrayList.add(arrayList.size(), entity);
            this.subscribeAdapter.addOneData(this.travellerSimpleEntities2.size());
            return;
        }
        TravellerSimpleEntity entity2 = new TravellerSimpleEntity();
        entity2.setCheckPattern(this.subscribeAdapter.getFirstItemPattern());
        entity2.setCheckRes(1);
        entity2.setState(1);
        ArrayList<TravellerSimpleEntity> arrayList2 = this.travellerSimpleEntities;
        arrayList2.add(arrayList2.size(), entity2);
        this.subscribeAdapter.addOneData(this.travellerSimpleEntities.size());
    }

    /**
     * Removes the last guest row but never goes below one row. In state 2 a last row without a
     * bathId is only removed locally. A row with a bathId asks for confirmation and then a server
     * delete.
     */
    private void reduceData() {
        if (((Integer) getIntent().getExtras().get("state")).intValue() == 2) {
            if (this.travellerSimpleEntities2.size() != 1) {
                ArrayList<TravellerSimpleEntity> arrayList = this.travellerSimpleEntities2;
                if (TextUtils.isEmpty(arrayList.get(arrayList.size() - 1).getBathId())) {
                    this.subscribeAdapter.reduceOneData(this.travellerSimpleEntities2.size() - 1);
                    return;
                } else {
                    checkDeleteItem(this.travellerSimpleEntities2.size() - 1);
                    return;
                }
            } else {
                return;
            }
        }
        ArrayList<TravellerSimpleEntity> arrayList4 = this.travellerSimpleEntities;
        if (arrayList4.size() != 1) {
            this.subscribeAdapter.reduceOneData(arrayList4.size() - 1);
        }
    }

    /**
     * In state 1 the main button submits the reservation, but only when UserUtils reports
     * attestation state 1; otherwise it only shows a toast. In every other state it starts the
     * cancel flow in checkOut.
     */
    private void checkCheckInOrNoState() {
        if (((Integer) getIntent().getExtras().get("state")).intValue() == 1) {
            if (UserUtils.getUserAttestationState() == 1) {
                subscribe();
            } else {
                toastShow("您还未进行认证，请先进行实名认证");
            }
        } else {
            checkOut();
        }
    }

    /**
     * After confirmation, posts only the bathId to the checkOut endpoint. The entity is read from
     * the intent again inside the callback.
     */
    private void checkOut() {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
                if (define) {
                    SubscribeActivity.this.showWaitingDialog();
                    TravellerEntity travellerEntity2 = (TravellerEntity) SubscribeActivity.this.getIntent().getExtras()
                            .get("travellerEntity");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("bathId", travellerEntity2.getBathId());
                    SubscribeActivity.this.presenter.requestPostJsonData(user_checkOut, hashMap);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认取消" + travellerEntity.getHouseName() + "房间的订单吗？");
        dialog.setDefine("确定");
    }

    /**
     * The state argument is sent as the string checkInState: 2 cancels the order and 1 checks it
     * out. It also picks the dialog title. Both go to the same endpoint, and a successful reply
     * closes the screen.
     */
    private void cancelOrder(int state) {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
                if (define) {
                    SubscribeActivity.this.showWaitingDialog();
                    TravellerEntity travellerEntity2 = (TravellerEntity) SubscribeActivity.this.getIntent().getExtras()
                            .get("travellerEntity");
                    HashMap hashMap = new HashMap();
                    hashMap.put("bathId", travellerEntity2.getBathId());
                    hashMap.put("checkInState", state + "");
                    SubscribeActivity.this.presenter.requestPostJsonData(user_checkOut, hashMap);
                }
            }
        });
        dialog.show();
        if (state == 2) {
            dialog.setTitle("确认取消" + travellerEntity.getHouseName() + "房间的订单吗？");
        } else {
            dialog.setTitle("确认退" + travellerEntity.getHouseName() + "房间的订单吗？");
        }
        dialog.setDefine("确定");
    }

    /**
     * Builds one JSON object per guest row and posts them all as one array to the save endpoint.
     */
    private void subscribe() {
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        String mac = travellerEntity.getMac();
        JSONArray jsonArray = new JSONArray();
        // This Integer 0 is reused as the literal 0 for both allowedEarlyCheckIn and realType.
        Integer allowedEarlyCheckIn = 0;
        for (int i = 0; i < this.travellerSimpleEntities.size(); i++) {
            HashMap hashMap = new HashMap();
            hashMap.put("certType", "0");
            hashMap.put("checkInTime", this.tvCheckInStartTime.getText().toString().trim() + ":00");
            hashMap.put("checkOutTime", this.tvCheckInEndTime.getText().toString().trim() + ":00");
            hashMap.put("comment", "123");
            hashMap.put("fkHouseResourcesId", travellerEntity.getFkHouseResourcesId());
            hashMap.put("fkHouseTypeId", travellerEntity.getTypeId());
            hashMap.put("fkRoomId", travellerEntity.getFkRoomId());
            hashMap.put("img", this.travellerSimpleEntities.get(i).getBase64LiveImg());
            String name = this.travellerSimpleEntities.get(i).getName();
            String id = this.travellerSimpleEntities.get(i).getId();
            String mobile = this.travellerSimpleEntities.get(i).getMobile();
            // A row without a mobile number stops the whole submission: the method returns before
            // any request, and the objects already built are discarded.
            if (TextUtils.isEmpty(mobile)) {
                toastShow("手机号不能为空");
                return;
            }
            hashMap.put("name", name);
            hashMap.put("no", id);
            // Every row gets the same early check-in value, taken from the switch.
            if (!this.switchButton.isChecked()) {
                hashMap.put("allowedEarlyCheckIn", allowedEarlyCheckIn);
            } else {
                hashMap.put("allowedEarlyCheckIn", 1);
            }
            hashMap.put("tel", mobile);
            // Maps checkPattern to realType as 1→0, 2→1 and 3→2, and any other value to 0. This is
            // the reverse of the realType-to-pattern mapping in sortDatas.
            int checkPattern = this.travellerSimpleEntities.get(i).getCheckPattern();
            if (checkPattern == 1) {
                hashMap.put("realType", allowedEarlyCheckIn);
            } else if (checkPattern == 2) {
                hashMap.put("realType", 1);
            } else if (checkPattern == 3) {
                hashMap.put("realType", 2);
            } else {
                hashMap.put("realType", allowedEarlyCheckIn);
            }
            hashMap.put("state", this.travellerSimpleEntities.get(i).getCheckRes());
            // JSONObject(Map) copies the entries, so each row's map becomes its own array element.
            jsonArray.put(new JSONObject(hashMap));
        }
        Log.i("", "");
        showWaitingDialog();
        this.presenter.requestPostJsonArrayData(user_savePassengerReserveInfo, jsonArray);
    }

    /**
     * Shared reply handler for every presenter request. It first clears the waiting dialog and the
     * loading state for any path, then parses the common code and message, then branches on the
     * exact URL. Only code "200" counts as success.
     */
    @Override
    public void returnData(String urlPath, String result) {
        super.returnData(urlPath, result);
        cancelWaitingDialog();
        loadingSuccess();
        ResultInfo info = ResultInfo.parse(result);
        // A new reservation succeeds when the reply carries a bathId, which is passed to the share
        // screen before this one closes.
        if (user_savePassengerReserveInfo.equals(urlPath)) {
            if ("200".equals(info.code)) {
                ResultInfoShare shareInfo2 = ResultInfoShare.parse(result);
                toastShow("预订成功!");
                sendBroadcastB();
                Bundle b = new Bundle();
                b.putString("bathId", shareInfo2.bathId);
                Intents.getIntents().Intent(this, ShareOrderActivity.class, b);
                finish();
                return;
            }
            longToastShow(info.msg);
        } else if (user_passengerInfoList.equals(urlPath)) {
            if ("200".equals(info.code)) {
                sortDatas(GsonUtil.fromJson(result, UnCheckInModel.class).getResultList());
            } else {
                longToastShow(info.msg);
            }
        } else if (user_checkOut.equals(urlPath)) {
            if ("200".equals(info.code)) {
                toastShow("退房或取消成功!");
                sendBroadcastB();
                finish();
                return;
            }
            toastShow(info.msg);
        } else if (user_newIdentityInfo.equals(urlPath)) {
            if ("200".equals(info.code)) {
                toastShow("入住成功!");
                // A check-in reply updates the row at currentPosition: result 3 on success and 8
                // on failure. Success also flips the buttons into checked-in mode.
                updateCheckInState(true);
                sendBroadcastB();
                updateButtonState();
                return;
            }
            updateCheckInState(false);
            longToastShow(info.msg);
        } else if (user_modifyEarlyCheckInState.equals(urlPath)) {
            if ("200".equals(info.code)) {
                toastShow("修改提前入住状态成功!");
            } else if ("819".equals(info.code)) {
                toastShow(info.msg);
                cancelSwitchButton();
            } else {
                toastShow(info.msg);
            }
        } else if ((user_savePassengerReserveInfo + "other").equals(urlPath)) {
            if ("200".equals(info.code)) {
                sendBroadcastB();
                ResultInfoShare shareInfo3 = ResultInfoShare.parse(result);
                Bundle b2 = new Bundle();
                b2.putString("bathId", shareInfo3.bathId);
                b2.putInt("state", 1);
                Intents.getIntents().Intent(this, ShareOrderActivity.class, b2);
                finish();
                return;
            }
            longToastShow(info.msg);
        } else if ((user_checkOut + "other").equals(urlPath)) {
            if ("200".equals(info.code)) {
                toastShow("删除成功!");
                updateCheckInState2(true);
                return;
            }
            toastShow(info.msg);
            updateCheckInState2(false);
        } else if (Constants.user_renewal.equals(urlPath)) {
            if ("200".equals(info.code)) {
                toastShow("修改成功!");
                sendBroadcastB();
                finish();
                return;
            }
            longToastShow(info.msg);
        }
    }

    /**
     * Puts the screen into checked-in mode, as checkState does for orders that are already in
     * check-in.
     */
    private void updateButtonState() {
        this.checkInSuccess = true;
        this.btnSubscribePreserveUpdate.setText("办理退房");
        this.btnSubscribeCancelOrder.setText("确认修改");
    }

    /**
     * Always leaves the switch unchecked: when it is checked it becomes false, and when it is not
     * it is set to false again. currentNum is reset first so that the resulting listener call is
     * swallowed instead of sending another request.
     */
    private void cancelSwitchButton() {
        this.currentNum = 0;
        boolean checked = this.switchButton.isChecked();
        if (checked) {
            this.switchButton.setChecked(!checked);
        } else {
            this.switchButton.setChecked(checked);
        }
    }

    /**
     * Marks the row at currentPosition as checked in (3) or failed (8), then redraws only that
     * item. It reads travellerSimpleEntities, which by this point has been pointed at the loaded
     * list through onItemClick or onActivityResult.
     */
    private void updateCheckInState(boolean b) {
        TravellerSimpleEntity simpleEntity = this.travellerSimpleEntities.get(this.currentPosition);
        if (b) {
            simpleEntity.setCheckRes(3);
        } else {
            simpleEntity.setCheckRes(8);
        }
        this.travellerSimpleEntities.set(this.currentPosition, simpleEntity);
        this.subscribeAdapter.notifyItemChanged(this.currentPosition);
    }

    /**
     * On a failed delete nothing changes. On success the adapter drops the row and the count label
     * is recomputed from travellerSimpleEntities.
     */
    private void updateCheckInState2(boolean b) {
        if (b) {
            this.subscribeAdapter.reduceOneData(this.currentPosition);
            int size = this.travellerSimpleEntities.size();
            this.tvPeopleNum.setText(size + "人");
        }
    }

    /**
     * Turns the server's passenger rows into guest rows and appends them to
     * travellerSimpleEntities2. A null list adds nothing.
     */
    private void sortDatas(List<UnCheckInModel.ResultListBean> resultList) {
        int allowedEarlyCheckIn = 0;
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            TravellerSimpleEntity simpleEntity = new TravellerSimpleEntity();
            UnCheckInModel.ResultListBean resultListBean = resultList.get(i);
            simpleEntity.setName(resultListBean.getName());
            simpleEntity.setId(resultListBean.getNo());
            simpleEntity.setMobile(resultListBean.getTel() + "");
            simpleEntity.setBathId(resultListBean.getBathId());
            simpleEntity.setUniqueId(resultListBean.getId());
            simpleEntity.setFkHouseTypeId(resultListBean.getFkHouseTypeId() + "");
            int status = resultListBean.getState();
            // Overwritten on every row, so the switch ends up reflecting the last row only. For
            // example, rows with flags 1 and then 0 leave the switch off, and an empty list also
            // leaves it off.
            allowedEarlyCheckIn = resultListBean.getAllowedEarlyCheckIn();
            // Status 1 becomes result 1 when compareRes is true and -1 when it is false. Any other
            // status is copied as it is.
            if (status == 1) {
                if (this.compareRes) {
                    simpleEntity.setCheckRes(1);
                } else {
                    simpleEntity.setCheckRes(-1);
                }
            } else {
                simpleEntity.setCheckRes(status);
            }
            // A checkInState of 3 overrides the status result and marks the row as checked in.
            if (resultListBean.getCheckInState() == 3) {
                simpleEntity.setCheckRes(3);
            }
            // realType 0, 1 and 2 map to patterns 1, 2 and 3. Any other value leaves the row's
            // pattern as the entity's default.
            int realType2 = resultListBean.getRealType();
            if (realType2 == 0) {
                simpleEntity.setCheckPattern(1);
            } else if (realType2 == 1) {
                simpleEntity.setCheckPattern(2);
            } else if (realType2 == 2) {
                simpleEntity.setCheckPattern(3);
            }
            this.travellerSimpleEntities2.add(simpleEntity);
        }
        this.subscribeAdapter.setData(this.travellerSimpleEntities2);
        this.tvPeopleNum.setText(this.travellerSimpleEntities2.size() + "人");
        // When the switch is set to off, currentNum is bumped here so that the next user toggle is
        // sent. When it is set to on, the listener's own increment does that.
        if (allowedEarlyCheckIn == 0) {
            this.switchButton.setChecked(false);
            this.currentNum++;
            return;
        }
        this.switchButton.setChecked(true);
    }

    /**
     * Clears the same dialog and loading state that returnData clears, so a failed request does
     * not leave the spinner up.
     */
    @Override
    public void onError(String urlPath, VolleyError error) {
        super.onError(urlPath, error);
        cancelWaitingDialog();
        loadingFailed();
    }

    /**
     * Reload hook from the base activity; it reissues the passenger-list request.
     */
    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        requestFindTravellerInfo();
    }

    /**
     * flag 0 edits the check-in time and flag 1 the check-out time. The picker writes the chosen
     * text straight into the matching view.
     */
    private void showTimeDialog(final int flag) {
        String startTime = this.tvCheckInStartTime.getText().toString().trim() + ":00";
        // The current start time plus ":00" is passed as the picker's first bound and a fixed
        // string as the second.
        this.customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (flag == 0) {
                    SubscribeActivity.this.tvCheckInStartTime.setText(time);
                } else {
                    SubscribeActivity.this.tvCheckInEndTime.setText(time);
                }
            }
        }, startTime, "2022-12-31 23:59");
        this.customDatePicker.showSpecificTime(true);
        this.customDatePicker.setIsLoop(true);
        if (flag == 0) {
            String checkInTime = this.tvCheckInStartTime.getText().toString().trim();
            this.customDatePicker.show(checkInTime);
            return;
        }
        String checkOutTime = this.tvCheckInEndTime.getText().toString().trim();
        this.customDatePicker.show(checkOutTime);
    }

    /**
     * The RadioGroup callback only logs an empty message.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.i("", "");
    }

    /**
     * Tapping a guest row starts its identity check. Every route requires a mobile number. Pattern
     * 1 needs a name and an id and opens ReadIDCardActivity2, pattern 2 needs them too and opens
     * ThreeElementActivity, and pattern -1 asks to save the new guest. Any other pattern does
     * nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        CommonUtils.hideSoftKeybord(this);
        ((Integer) getIntent().getExtras().get("state")).intValue();
        if (this.travellerSimpleEntities == null) {
            this.travellerSimpleEntities = this.travellerSimpleEntities2;
        }
        TravellerSimpleEntity simpleEntity = this.travellerSimpleEntities.get(position);
        int checkPattern = simpleEntity.getCheckPattern();
        String mobile = simpleEntity.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            toastShow("手机号不能为空!");
            return;
        }
        if (checkPattern != 1) {
            if (checkPattern == -1) {
                checkeSubscribePerson(position);
            } else if (checkPattern == 2) {
                String name = simpleEntity.getName();
                String idCard = simpleEntity.getId();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    checkIdInfoDialog();
                    return;
                }
                Intent intent = new Intent(this, ThreeElementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("name", name);
                bundle.putString("id", idCard);
                intent.putExtras(bundle);
                // The position travels in the extras so onActivityResult can put the verified data
                // back into the same row.
                startActivityForResult(intent, 1000);
            }
        } else if (TextUtils.isEmpty(simpleEntity.getName()) || TextUtils.isEmpty(simpleEntity.getId())) {
            checkIdInfoDialog();
        } else if (Build.VERSION.SDK_INT > 28) {
            showDialogTip();
        } else {
            Intent intent2 = new Intent(this, ReadIDCardActivity2.class);
            Bundle bundle2 = new Bundle();
            bundle2.putInt("position", position);
            bundle2.putString("name", simpleEntity.getName());
            bundle2.putString("id", simpleEntity.getId());
            intent2.putExtras(bundle2);
            startActivityForResult(intent2, 1000);
        }
    }

    /**
     * Shows an information dialog; its click handler does nothing.
     */
    private void showDialogTip() {
        TipDialog dialog = new TipDialog(this, new TipDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
            }
        });
        dialog.show();
        dialog.setContent("当前系统版本暂不支持,请切换到三要素核验");
    }

    private void checkIdInfoDialog() {
        TipDialog dialog = new TipDialog(this, new TipDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
            }
        });
        dialog.show();
        dialog.setContent("请分享给住客补全身份信息");
    }

    /**
     * The position is captured by the dialog callback and used only if the user confirms.
     */
    private void checkeSubscribePerson(int position) {
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
                if (define) {
                    SubscribeActivity.this.addSubscribePerson(position);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认添加该入住人信息吗？添加新的\n入住人请提前告知其他客人。");
        dialog.setDefine("确定");
    }

    /**
     * Saves one added guest to the existing order as a single-element array. currentPosition is
     * recorded before the request is sent.
     */
    private void addSubscribePerson(int position) {
        showWaitingDialog();
        this.currentPosition = position;
        TravellerSimpleEntity simpleEntity = this.travellerSimpleEntities.get(position);
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        ((Integer) bundle.get("state")).intValue();
        TravellerEntity travellerEntity = (TravellerEntity) bundle.get("travellerEntity");
        JSONArray jsonArray = new JSONArray();
        HashMap hashMap = new HashMap();
        hashMap.put("certType", "0");
        hashMap.put("checkInTime", this.tvCheckInStartTime.getText().toString().trim() + ":00");
        hashMap.put("checkOutTime", this.tvCheckInEndTime.getText().toString().trim() + ":00");
        hashMap.put("fkHouseResourcesId", travellerEntity.getFkHouseResourcesId());
        hashMap.put("fkRoomId", travellerEntity.getFkRoomId());
        hashMap.put("name", simpleEntity.getName());
        hashMap.put("no", simpleEntity.getId());
        hashMap.put("tel", simpleEntity.getMobile());
        hashMap.put("fkHouseTypeId", travellerEntity.getFkHouseTypeId());
        hashMap.put("bathId", travellerEntity.getBathId());
        // An added guest is always saved with early check-in 0, whatever the switch shows.
        hashMap.put("allowedEarlyCheckIn", 0);
        jsonArray.put(new JSONObject(hashMap));
        Log.i("", "");
        this.presenter.requestPostJsonArrayData2(user_savePassengerReserveInfo, jsonArray);
    }

    /**
     * Recomputes the people count from the active list, pointing it at the loaded list first when
     * it is still null.
     */
    @Override
    public void onItemNumChangeClick() {
        if (this.travellerSimpleEntities == null) {
            this.travellerSimpleEntities = this.travellerSimpleEntities2;
        }
        int size = this.travellerSimpleEntities.size();
        this.tvPeopleNum.setText(size + "人");
    }

    /**
     * Deleting a row depends on the state and the row count. In state 2, or when only one row is
     * left, a row with a bathId needs confirmation and a server delete unless it is the only row,
     * in which case nothing happens. A row without a bathId is removed locally. In state 1 with
     * two or more rows, the row is removed locally at once.
     */
    @Override
    public void onItemDeleteClick(int position) {
        int state = ((Integer) getIntent().getExtras().get("state")).intValue();
        if (this.travellerSimpleEntities == null) {
            this.travellerSimpleEntities = this.travellerSimpleEntities2;
        }
        if (state == 2 || this.travellerSimpleEntities.size() == 1) {
            if (!TextUtils.isEmpty(this.travellerSimpleEntities.get(position).getBathId())) {
                if (this.travellerSimpleEntities.size() != 1) {
                    checkDeleteItem(position);
                    return;
                }
                return;
            }
            this.subscribeAdapter.reduceOneData(position);
            return;
        }
        this.subscribeAdapter.reduceOneData(position);
    }

    @Override
    public void onItemTipClick() {
        TipDialog dialog = new TipDialog(this, new TipDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
            }
        });
        dialog.show();
        dialog.setContent("完成预订后可通过微信分享给住客补全身份信息及自助入住");
    }

    /**
     * Confirmation step before deleteSubscribePerson; cancelling leaves the row as it is.
     */
    private void checkDeleteItem(int position) {
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean define) {
                if (define) {
                    SubscribeActivity.this.deleteSubscribePerson(position);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认删除该入住人吗？删除入住\n人请提前告知其他客人。");
        dialog.setDefine("确定");
    }

    /**
     * Deletes one saved guest by its uniqueId, sending checkInState "2". The reply is matched in
     * returnData under the checkOut path with "other" appended.
     */
    private void deleteSubscribePerson(int position) {
        this.currentPosition = position;
        showWaitingDialog();
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        int uniqueId = this.travellerSimpleEntities.get(position).getUniqueId();
        HashMap hashMap = new HashMap();
        hashMap.put("bathId", travellerEntity.getBathId());
        hashMap.put("checkInState", "2");
        hashMap.put("id", uniqueId + "");
        this.presenter.requestPostJsonDataDeletePerson(user_checkOut, hashMap);
    }

    /**
     * Handles the results of request code 1000 with three result codes. Each one builds a new row
     * that keeps the old row's mobile and uniqueId, replaces the row at the returned position, and
     * records it as currentPosition. Null data or any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int state = ((Integer) getIntent().getExtras().get("state")).intValue();
        if (data != null) {
            if (this.travellerSimpleEntities == null) {
                this.travellerSimpleEntities = this.travellerSimpleEntities2;
            }
            // Result 2000 carries a similarity and a threshold. The check passes (result 2) only
            // when sim is strictly greater: sim 0.8 against threshold 0.8 fails with result 8.
            // Missing values read as 0.0 and also fail.
            if (requestCode == 1000 && resultCode == 2000) {
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                double similarity = extras.getDouble("sim");
                double threshold = extras.getDouble("threshold");
                String name = extras.getString("name");
                String cardNum = extras.getString("cardNum");
                String base64LiveImg = extras.getString("base64LiveImg");
                TravellerSimpleEntity simpleEntity = new TravellerSimpleEntity();
                simpleEntity.setName(name);
                simpleEntity.setId(cardNum);
                simpleEntity.setMobile(this.travellerSimpleEntities.get(position).getMobile());
                simpleEntity.setBase64LiveImg(base64LiveImg);
                simpleEntity.setCheckPattern(1);
                simpleEntity.setRealType(0);
                // In state 1 the uniqueId is always taken from row 0, whichever row was verified.
                if (state == 1) {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(0).getUniqueId());
                } else {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(position).getUniqueId());
                }
                if (similarity > threshold) {
                    simpleEntity.setCheckRes(2);
                } else {
                    simpleEntity.setCheckRes(8);
                    toastShow("核验未通过!");
                }
                this.travellerSimpleEntities.remove(position);
                this.travellerSimpleEntities.add(position, simpleEntity);
                this.subscribeAdapter.notifyItemChanged(position);
                this.currentPosition = position;
                // With results limited to 2 or 8 here, check-in is posted only after a passing
                // comparison.
                if (simpleEntity.getCheckRes() == 2 || simpleEntity.getCheckRes() == 0) simpleCheckIn(simpleEntity);
                Log.i("", "");
            } else if (requestCode == 1000 && resultCode == 3000) {
                TravellerSimpleEntity simpleEntity = new TravellerSimpleEntity();
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                String name = extras.getString("name");
                String base64Img = extras.getString("bs64");
                String id = extras.getString("id");
                int result = extras.getInt("result");
                String resultInfo = extras.getString("info");
                if (result == 1) {
                    simpleEntity.setCheckRes(2);
                } else {
                    longToastShow("" + resultInfo);
                    simpleEntity.setCheckRes(8);
                }
                simpleEntity.setName(name);
                simpleEntity.setId(id);
                simpleEntity.setRealType(1);
                simpleEntity.setCheckPattern(2);
                simpleEntity.setBase64LiveImg(base64Img);
                simpleEntity.setMobile(this.travellerSimpleEntities.get(position).getMobile());
                if (state == 1) {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(0).getUniqueId());
                } else {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(position).getUniqueId());
                }
                this.travellerSimpleEntities.remove(position);
                this.travellerSimpleEntities.add(position, simpleEntity);
                this.subscribeAdapter.notifyItemChanged(position);
                this.currentPosition = position;
                if (simpleEntity.getCheckRes() == 2 || simpleEntity.getCheckRes() == 0) simpleCheckIn(simpleEntity);
            } else if (requestCode == 1000 && resultCode == 2001) {
                TravellerSimpleEntity simpleEntity = new TravellerSimpleEntity();
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                String name = extras.getString("name");
                String cardNum = extras.getString("cardNum");
                int result = extras.getInt("result");
                String resultInfo = extras.getString("info");
                if (result == 1) {
                    toastShow("核验通过!");
                    simpleEntity.setCheckRes(0);
                } else {
                    longToastShow("" + resultInfo);
                    simpleEntity.setCheckRes(1);
                }
                simpleEntity.setName(name);
                simpleEntity.setId(cardNum);
                simpleEntity.setRealType(1);
                simpleEntity.setCheckPattern(2);
                simpleEntity.setMobile(this.travellerSimpleEntities.get(position).getMobile());
                if (state == 1) {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(0).getUniqueId());
                } else {
                    simpleEntity.setUniqueId(this.travellerSimpleEntities.get(position).getUniqueId());
                }
                this.travellerSimpleEntities.remove(position);
                this.travellerSimpleEntities.add(position, simpleEntity);
                this.subscribeAdapter.notifyItemChanged(position);
                this.currentPosition = position;
                if (simpleEntity.getCheckRes() == 2 || simpleEntity.getCheckRes() == 0) simpleCheckIn(simpleEntity);
            }
        }
    }

    /**
     * Posts the verified guest's check-in: the row's uniqueId as id and its image, with realType
     * "0" for pattern 1 and "1" for patterns 2 and 3. The reply is applied to the row at
     * currentPosition, which the caller has just set.
     */
    private void simpleCheckIn(TravellerSimpleEntity simpleEntity) {
        showWaitingDialog();
        TravellerEntity travellerEntity = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        int unitId = simpleEntity.getUniqueId();
        String bathId2 = travellerEntity.getBathId();
        HashMap hashMap = new HashMap();
        hashMap.put("bathId", bathId2);
        hashMap.put("id", unitId + "");
        hashMap.put("imageValue", simpleEntity.getBase64LiveImg());
        int realType = simpleEntity.getCheckPattern();
        if (realType == 1) {
            hashMap.put("realType", "0");
        } else if (realType == 2) {
            hashMap.put("realType", "1");
        } else if (realType != 3) {
            hashMap.put("realType", "0");
        } else {
            hashMap.put("realType", "1");
        }
        this.presenter.requestPostJsonData(user_newIdentityInfo, hashMap);
    }
}
