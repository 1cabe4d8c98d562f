/*
 * Runs a room check-in screen in one of two modes, chosen by the Intent's "state" extra. In mode 1
 * it starts a new stay for the room in the passed TravellerEntity; in mode 2 it shows an existing
 * order's travellers so the user can change the checkout time or check out. Travellers are kept in
 * ArrayLists that are handed to TravellerAdapter. Tapping a row opens an identity-check activity,
 * and its result in onActivityResult replaces that row and, if verification passed, submits it
 * through simpleCheckIn. Every request goes through BasePresenter, and the answer comes back in
 * returnData, which branches on the URL constant used as the tag.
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
import com.welsatix.hotel.adapters.TravellerAdapter;
import com.welsatix.hotel.bean.DateModelUtils;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.ResultInfoShare;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.bean.TravellerSimpleEntity;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.TipDialog;
import com.welsatix.hotel.model.UnCheckInModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.IDCardUtils;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.ShadowRelativeLayout;
import com.welsatix.hotel.widget.timepicker.CustomDatePicker;
import com.gyf.immersionbar.ImmersionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets row taps and count/delete events from TravellerAdapter through OnItemClickLitener; its
 * RadioGroup callback only writes an empty log line.
 */
public class CheckInActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener , TravellerAdapter.OnItemClickLitener {

    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.tv_resource_name)
    TextView tvResourceName;
    @BindView(R.id.tv_state_name)
    TextView tvStateName;
    @BindView(R.id.rl_checkIn_room)
    RelativeLayout rlCheckInRoom;
    @BindView(R.id.tv_checkIn_room)
    TextView tvCheckInRoom;
    @BindView(R.id.tv_checkIn_room_name)
    TextView tvCheckInRoomName;
    @BindView(R.id.tv_checkIn_room_type)
    TextView tvCheckInRoomType;
    @BindView(R.id.tv_checkIn_time)
    TextView tvCheckInTime;
    @BindView(R.id.tv_checkIn_startTime)
    TextView tvCheckInStartTime;
    @BindView(R.id.tv_checkIn_endTime)
    TextView tvCheckInEndTime;
    @BindView(R.id.rl_checkIn_time)
    RelativeLayout rlCheckInTime;
    @BindView(R.id.tv_people_num)
    TextView tvPeopleNum;
    @BindView(R.id.iv_share_order)
    ImageView ivShareOrder;
    @BindView(R.id.rl_checkIn_people)
    RelativeLayout rlCheckInPeople;
    @BindView(R.id.tv_lock_way)
    TextView tvLockWay;
    @BindView(R.id.ll_checkIn)
    LinearLayout llCheckIn;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_checkIn)
    TextView btnCheckIn;
    @BindView(R.id.rl_unlocking_style)
    RelativeLayout rlUnlockingStyle;
    @BindView(R.id.rl_switch_unlocking_id)
    RelativeLayout rlSwitchUnlockingId;
    @BindView(R.id.cb_switch_unlocking_id)
    CheckBox cbSwitchUnlockingId;
    @BindView(R.id.tv_unlocking_id)
    TextView tvUnlockingId;
    @BindView(R.id.rl_switch_unlocking_ble)
    RelativeLayout rlSwitchUnlockingBle;
    @BindView(R.id.cb_switch_unlocking_ble)
    CheckBox cbSwitchUnlockingBle;
    @BindView(R.id.tv_unlocking_ble)
    TextView tvUnlockingBle;
    @BindView(R.id.rl_switch_unlocking_pwd)
    RelativeLayout rlSwitchUnlockingPwd;
    @BindView(R.id.cb_switch_unlocking_pwd)
    CheckBox cbSwitchUnlockingPwd;
    @BindView(R.id.tv_unlocking_pwd)
    TextView tvUnlockingPwd;

    /**
     * Renders whichever traveller list is active; it is created in initView before checkState
     * gives it any data.
     */
    private TravellerAdapter travellerAdapter;

    public LinearLayoutManager linearLayoutManager = null;
    /**
     * Travellers loaded from the server in mode 2 by sortDatas; it is never reassigned, so
     * handlers use it as the fallback when travellerSimpleEntities is still null.
     */
    ArrayList<TravellerSimpleEntity> travellerSimpleEntities2 = new ArrayList<>();
    /**
     * Mode 1 list, created in checkState with one blank row. In mode 2 it stays null until a
     * handler aliases it to travellerSimpleEntities2, after which both names refer to the same
     * list.
     */
    ArrayList<TravellerSimpleEntity> travellerSimpleEntities;
    /**
     * Set only in mode 2, then reused by requestNetworkData to repeat the passenger list query.
     */
    private int fkHouseResourcesId;
    /**
     * Batch key for the passenger list query: built from the room id and the clock in mode 1,
     * copied from the order in mode 2.
     */
    private String bathId;

    @BindView(R.id.ll_unlocking_style)
    LinearLayout llUnlockingStyle;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.tv_not_lock_tip)
    TextView tvNotLockTip;
    @BindView(R.id.srl_other_lock)
    ShadowRelativeLayout srlOtherLock;
    /**
     * bathId returned by a successful save; shareOrder falls back to it, and simpleCheckIn sends
     * it in mode 1.
     */
    private String netWorkBathId;
    /**
     * Row whose verification result was handled last. updateCheckInState marks this row when the
     * save response arrives; it stays 0 until a verification result comes in.
     */
    private int currentPosition=0;
    /**
     * Current time as yyyy-MM-dd HH:mm, refreshed every time the picker opens and used as the
     * picker's lower bound.
     */
    private String mNow;
    private CustomDatePicker customDatePicker;
    /**
     * Checkout time as shown when the order loaded, without seconds. updateCheckOutTime refuses to
     * send while the label still equals it.
     */
    private String sourceCheckOutTime;
    /**
     * Time-of-day window passed to DateModelUtils.isInTime in checkCheckInOrCheckOutTime.
     */
    public static final String sourceTime = "00:00-06:00";

    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        // Gives the status bar a white colour with dark icons; keyboardEnable lets the bar library
        // adjust the layout when the soft keyboard opens.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // Must run after setContentView and before initView, because initView uses the bound views
        // at once.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Hides the base class header; rl_title acts as this screen's back control and finishes
        // the activity in onViewClicked.
        fl_common_head.setVisibility(View.GONE);
        // The presenter sends requests on the shared Volley queue and reports to this activity's
        // returnData and onError.
        presenter = new BasePresenter(requestQueue, this);
        // Registers the four endpoints this screen posts to; the same constants are the tags
        // returnData compares against.
        setUrlArrs(Constants.user_savePassengerInfo, Constants.user_passengerInfoList,Constants.user_checkOut,Constants.user_renewal);
        // The extras must hold "state" as an Integer, because the cast unboxes it. 1 means a new
        // check-in and 2 an existing order, which matches the two branches in checkState.
        int checkState = (int) getIntent().getExtras().get("state");

        linearLayoutManager = new LinearLayoutManager(this);
        travellerAdapter = new TravellerAdapter(this);
        travellerAdapter.setOnItemClickLitener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(travellerAdapter);



        // Runs after the adapter is attached, because the mode 1 branch passes the adapter its
        // first row.
        checkState(checkState);

    }

    /**
     * Fills the header, lock section and traveller list for the mode. A state other than 1 or 2
     * leaves all of them unfilled.
     */
    private void checkState(int checkState) {
        if (checkState == 1){
            TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
            // Shows the entity's check-in and checkout times with seconds; the lines below set the
            // same labels again to the same values.
            checkCheckInOrCheckOutTime(impl);

            String houseName = impl.getHouseName();
            tvResourceName.setText(houseName);
            String dited = impl.getRoomName();
            tvCheckInRoomName.setText(dited+"房间");
            String typeName = impl.getTypeName();
            tvCheckInRoomType.setText(typeName);
            String checkInTime = impl.getCheckInTime();
            tvCheckInStartTime.setText(checkInTime);

            String checkOutTime = impl.getCheckOutTime();
            tvCheckInEndTime.setText(checkOutTime);

            // Mode 1 starts with one empty traveller: pattern 1 (ID card reading), realType 0, and
            // checkRes 1, the value new rows carry before verification.
            travellerSimpleEntities = new ArrayList<>();
            TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
            getSimple.setCheckPattern(1);
            getSimple.setRealType(0);
            getSimple.setCheckRes(1);
            travellerSimpleEntities.add(getSimple);
            travellerAdapter.setData(travellerSimpleEntities);


            String mac =  impl.getMac();

            hideUnLockInfo(mac);
            // The llCheckIn section is hidden in mode 1 and shown in mode 2.
            llCheckIn.setVisibility(View.GONE);
            // Client-side batch id: the room id joined to the epoch milliseconds as text. For
            // example, room 12 at 5000 ms gives "125000".
            bathId = impl.getFkRoomId() +""+ System.currentTimeMillis() ;

        }else if (checkState == 2){


            // Relabels the title and the main button, so in this mode btn_checkIn leads to
            // checkout through checkCheckInOrNoState.
            tvStateName.setText("订单详情");
            btnCheckIn.setText("办理退房");
            TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
            String checkInTime = impl.getCheckInTime();
            // Drops the last three characters, the ":ss" seconds, so "yyyy-MM-dd HH:mm:ss" becomes
            // "yyyy-MM-dd HH:mm". Requests later add ":00" back. A string shorter than three
            // characters would make substring throw.
            String s = checkInTime.substring(0, checkInTime.length() - 3);
            tvCheckInStartTime.setText(s);


            String checkOutTime = impl.getCheckOutTime();
            String substring = checkOutTime.substring(0, checkOutTime.length() - 3);
            tvCheckInEndTime.setText(substring);

            // Snapshot that updateCheckOutTime compares with the label to tell whether the
            // checkout time was edited.
            sourceCheckOutTime = substring;
            // In this mode the house name comes from the stored current resource, while mode 1
            // takes it from the entity.
            String houseName = UserUtils.getCurrentHousereSourceName();
            tvResourceName.setText(houseName);
            String dited = impl.getRoomName();
            tvCheckInRoomName.setText(dited+"房间");
            String typeName = impl.getTypeName();
            tvCheckInRoomType.setText(typeName);

            fkHouseResourcesId = impl.getFkHouseResourcesId();
            bathId = impl.getBathId();

            // Travellers arrive asynchronously; travellerSimpleEntities2 stays empty until
            // returnData passes the response to sortDatas.
            requestFindTravellerInfo(fkHouseResourcesId,bathId);

            String mac =  impl.getMac();
            hideUnLockInfo(mac);
            llCheckIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the hour and minute of now against sourceTime, then shows the entity's check-in and
     * checkout times as they are.
     */
    private void checkCheckInOrCheckOutTime(TravellerEntity impl) {
        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.DATE, -1);
        Date calendars = cl.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String format = sdf.format(date);

        // In "yyyy-MM-dd HH:mm:ss", characters 11–13 are the hour and 14–16 the minute. parseInt
        // drops leading zeros, so 09:05 is passed as "9:5".
        String s1 = format.substring(11, 13);
        String s2 = format.substring(14, 16);
        DateModelUtils.isInTime(sourceTime, Integer.parseInt(s1) + ":" + Integer.parseInt(s2));
        Log.i("","");
        tvCheckInStartTime.setText(impl.getCheckInTime());
        tvCheckInEndTime.setText(impl.getCheckOutTime());
    }

    //判断是否展示锁样式
    private void hideUnLockInfo(String mac) {
        // An empty mac and the literal text "null" both count as no lock, which also covers a null
        // that was serialized as a string.
        if (TextUtils.isEmpty(mac)||"null".equals(mac)) {
            //当前不显示解锁方式
            llUnlockingStyle.setVisibility(View.VISIBLE);
            llUnlockingStyle.setVisibility(View.GONE);
            // Without a lock, the unlock options are hidden and the tip is shown instead.
            // srlOtherLock is hidden in both branches.
            tvNotLockTip.setVisibility(View.VISIBLE);
            srlOtherLock.setVisibility(View.GONE);
        } else {
            llUnlockingStyle.setVisibility(View.VISIBLE);
            tvNotLockTip.setVisibility(View.GONE);
            srlOtherLock.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the passenger list query for one batch. loading() keeps the screen in its loading
     * state until returnData calls loadingSuccess or onError calls loadingFailed.
     */
    private void requestFindTravellerInfo(int fkHouseResourcesId, String bathId) {
        loading();
        HashMap<String ,String > params = new HashMap<>();
        params.put("page","1");
        // Asks for one page of at most 100 travellers; any further records are not requested.
        params.put("rows","100");
        params.put("fkHouseResourcesId",fkHouseResourcesId+"");
        params.put("bathId",bathId);

        presenter.requestPostJsonData(Constants.user_passengerInfoList,params);
    }

    @Override
    public void initData() {
        super.initData();
    }


    /**
     * Single handler for all bound clicks; the mode is read from the Intent again on every click.
     */
    @OnClick({R.id.rl_title, R.id.rl_checkIn_time, R.id.rl_checkOut_time, R.id.iv_add, R.id.iv_reduce, R.id.btn_update, R.id.iv_share_order, R.id.btn_checkIn, R.id.cb_switch_unlocking_id, R.id.cb_switch_unlocking_ble, R.id.cb_switch_unlocking_pwd})
    public void onViewClicked(View view) {
        int state = (int) getIntent().getExtras().get("state");
        switch (view.getId()) {
            case R.id.rl_title:
                finish();
                break;
            // The start time can be picked only in mode 1; the checkout time can be picked in both
            // modes.
            case R.id.rl_checkIn_time:
                //点击开始时间的时候
                if (state==1) {
                    showTimeDialog(0);
                }
                break;
            case R.id.rl_checkOut_time:
                showTimeDialog(1);
                break;
            // After each add or remove, onItemNumChangeClick refreshes the people count from the
            // new list size.
            case R.id.iv_add:
                //增加人数时调用
                addData();
                onItemNumChangeClick();
                break;
            case R.id.iv_reduce:
                reduceData();
                onItemNumChangeClick();
                break;
            // Leads to check-in or checkout depending on the mode, as checkCheckInOrNoState
            // decides.
            case R.id.btn_checkIn:
                //点击入住或退房
                checkCheckInOrNoState();
                break;
            case R.id.iv_share_order:
                shareOrder();
                break;
            case R.id.btn_update:
                updateCheckOutTime();
                break;
        }
    }

    /**
     * Picks the batch id for ShareOrderActivity in this order: the order's own bathId, then the
     * first row's bathId, then netWorkBathId from a save response. If all are empty, it only shows
     * a toast.
     */
    private void shareOrder() {
        //需要获取到bathId
        TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        if (!TextUtils.isEmpty(impl.getBathId())) {
            //传递参数
            Bundle bundle = new Bundle();
            bundle.putString("bathId",impl.getBathId());
            Intents.getIntents().Intent(CheckInActivity.this, ShareOrderActivity.class,bundle);
        } else {
            if (travellerSimpleEntities!=null) {
                // Reads row 0 only. That row exists in mode 1 from checkState; in mode 2 this list
                // is null here unless an earlier handler has aliased it.
                String bathId = travellerSimpleEntities.get(0).getBathId();
                if (TextUtils.isEmpty(bathId)) bathId = netWorkBathId;
                if (!TextUtils.isEmpty(bathId)) {
                    //传递参数
                    Bundle bundle = new Bundle();
                    bundle.putString("bathId",bathId);
                    Intents.getIntents().Intent(CheckInActivity.this, ShareOrderActivity.class,bundle);
                } else {
                    toastShow("请先添加入住订单");
                }
            } else {
                toastShow("请先添加入住订单");
            }

        }
    }

    /**
     * After a confirm dialog, renews the stay with the new checkout time, using the ids of the
     * first loaded traveller. The reply arrives in returnData under user_renewal.
     */
    private void updateCheckOutTime() {
        String checkOutTime = tvCheckInEndTime.getText().toString().trim();
        // Equal text means the checkout label was not changed through the picker, so nothing is
        // sent.
        if (sourceCheckOutTime.equals(checkOutTime)) {
            toastShow("请先确认离店时间再次修改");
            return;
        }
        // The ids below come from travellerSimpleEntities2, so the passenger list request must
        // have returned first.
        if (travellerSimpleEntities2.isEmpty()) {
            toastShow("旅客信息未加载，请稍后重试");
            return;
        }

        TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        CommonDialog  dialog = new CommonDialog(CheckInActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean check) {
                if (check){
                    showWaitingDialog();
                    TravellerSimpleEntity travellerSimpleEntity = travellerSimpleEntities2.get(0);
                    String bathId = travellerSimpleEntity.getBathId();
                    int fkHouseResourcesId = travellerSimpleEntity.getFkHouseResourcesId();
                    String fkHouseTypeId = travellerSimpleEntity.getFkHouseTypeId();
                    int fkRoomId = travellerSimpleEntity.getFkRoomId();

                    String checkInTime = tvCheckInStartTime.getText().toString().trim();
                    String checkOutTime = tvCheckInEndTime.getText().toString().trim();

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("bathId",bathId);
                    // The labels hold minutes only, so ":00" restores the seconds field to give
                    // yyyy-MM-dd HH:mm:ss.
                    params.put("checkInTime",checkInTime+":00");
                    params.put("checkOutTime",checkOutTime+":00");
                    params.put("fkHouseResourcesId",fkHouseResourcesId);
                    params.put("fkHouseTypeId",fkHouseTypeId);
                    params.put("fkRoomId",fkRoomId);
                    presenter.requestPostJsonObjData(Constants.user_renewal,params);
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认修改"+impl.getHouseName()+"房间的订单吗？");
        dialog.setDefine("确定");
    }

    /**
     * Appends a blank row to the active list. When travellerSimpleEntities is null (mode 2), it is
     * first aliased to travellerSimpleEntities2, so both names share one list.
     */
    private void addData() {
        if (travellerSimpleEntities == null) travellerSimpleEntities = travellerSimpleEntities2;
        TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
        // A new row takes the verification pattern of the first row as the adapter reports it, and
        // starts with checkRes 1 like the initial row.
        getSimple.setCheckPattern(travellerAdapter.getFirstItemPattern());
        getSimple.setCheckRes(1);
        travellerSimpleEntities.add(travellerSimpleEntities.size(),getSimple);
        // Passes the new size to addOneData; how that value is used is up to TravellerAdapter.
        travellerAdapter.addOneData(travellerSimpleEntities.size());
    }


    /**
     * Removes the last row through the adapter, but never the only remaining row.
     */
    private void reduceData() {
        int ifLogin = (int) getIntent().getExtras().get("state");
        //办理入住的操作
        if (ifLogin==1) {
            // In mode 1 the list was created in checkState, so size() is safe here; a size of 1
            // blocks removal.
            if (travellerSimpleEntities.size() != 1) {
                travellerAdapter.reduceOneData(travellerSimpleEntities.size() - 1);
            }
        }else {//办理离店的操作
            // This local variable hides the field of the same name; in mode 2 it refers to the
            // server-loaded list.
            ArrayList<TravellerSimpleEntity> travellerSimpleEntities = travellerSimpleEntities2;
            if (travellerSimpleEntities.isEmpty()) return;
            // A row with a bathId came from the server or was saved, so it is protected. Only rows
            // added locally, which have no bathId yet, can be removed.
            if (TextUtils.isEmpty((travellerSimpleEntities.get(travellerSimpleEntities.size() - 1)).getBathId())) {
                if (travellerSimpleEntities2.size() != 1) {
                    travellerAdapter.reduceOneData(travellerSimpleEntities2.size() - 1);
                }
            } else {
                toastShow("已入住人员不可删除");
            }
        }

    }
    private void checkCheckInOrNoState() {
        int ifLogin = (int) getIntent().getExtras().get("state");
        // Mode 1 requires the stored attestation state to be 1 before submitting the travellers;
        // any other mode goes to checkout.
        if (ifLogin==1) {
            //入住前需要已实名认证
            if (UserUtils.getUserAttestationState() == 1) {
                checkIn();
            } else {
                toastShow("您还未进行认证，请先进行实名认证");
            }
        }else {
            //退房的处理方式
            checkOut();
        }
    }

    /**
     * After confirmation, posts only the order's bathId to the checkout endpoint. On code "200",
     * returnData broadcasts and closes the screen.
     */
    private void checkOut() {
        //退房办理
        TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        CommonDialog  dialog = new CommonDialog(CheckInActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean check) {
                if (check){
                    showWaitingDialog();
                    TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");

                    HashMap<String, String> params = new HashMap<>();

                    params.put("bathId",impl.getBathId());

                    presenter.requestPostJsonData(Constants.user_checkOut,params);

                }
            }
        });
        dialog.show();
        dialog.setTitle("确认退"+impl.getHouseName()+"房间的订单吗？");
        dialog.setDefine("确定");
    }

    /**
     * Sends every row of travellerSimpleEntities in one JSON array to user_savePassengerInfo. Each
     * object gets the same room ids, times and comment; only the personal fields differ.
     */
    private void checkIn() {
        showWaitingDialog();
        TravellerEntity impl = (TravellerEntity) getIntent().getExtras().get("travellerEntity");
        //旅客入住办理
        JSONArray json = new JSONArray();
        for (int i = 0; i < travellerSimpleEntities.size(); i++) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("certType","0");
            // Times are read from the labels on each loop pass and get ":00" added, as in
            // updateCheckOutTime.
            params.put("checkInTime",tvCheckInStartTime.getText().toString().trim()+":00");
            params.put("checkOutTime",tvCheckInEndTime.getText().toString().trim()+":00");
            params.put("comment","123");
            params.put("fkHouseResourcesId",impl.getFkHouseResourcesId());
            params.put("fkHouseTypeId",impl.getTypeId());
            params.put("fkRoomId",impl.getFkRoomId());
            params.put("img",travellerSimpleEntities.get(i).getBase64LiveImg()); //img传的是base64
            params.put("name",travellerSimpleEntities.get(i).getName());
            params.put("no",travellerSimpleEntities.get(i).getId());
            params.put("tel",travellerSimpleEntities.get(i).getMobile());
            // Maps the UI pattern to the server's realType: 1→0, 2→1, 3→2, and any other value →0.
            int type = travellerSimpleEntities.get(i).getCheckPattern();
            if (type==1) {//  身份认证(0)
                params.put("realType",0);
            }else if (type==2) { // 三要素认证(1)
                params.put("realType",1);
            }else if (type==3) {
                params.put("realType",2);
            }else {
                params.put("realType",0);
            }
            // Sends the row's checkRes unchanged as "state", for example 3 for a row that passed
            // verification.
            params.put("state",travellerSimpleEntities.get(i).getCheckRes()); //通过与否
            JSONObject jsonObject = new JSONObject(params);
            json.put(jsonObject);
        }
        Log.i("","");
        presenter.requestPostJsonArrayData(Constants.user_savePassengerInfo,json);
    }

    /**
     * For every response, clears the waiting dialog and the loading state, then branches on the
     * tag. Only the string code "200" counts as success.
     */
    @Override
    public void returnData(String tag, String response) {
        super.returnData(tag, response);
        cancelWaitingDialog();
        // A single ResultInfo parse gives the code and msg that all branches below check.
        ResultInfo parse = ResultInfo.parse(response);
        loadingSuccess();
        //入住办理
        if (Constants.user_savePassengerInfo.equals(tag)) {
            if ("200".equals(parse.code)) {
                toastShow("入住成功!");
                // On success the response is parsed a second time as ResultInfoShare to get the
                // server's bathId.
                ResultInfoShare shareResultInfo = ResultInfoShare.parse(response);
                //修改当前旅客状态为入住成功
                netWorkBathId = shareResultInfo.bathId;
                // Marks only the row at currentPosition, not every row sent by checkIn: checkRes 0
                // on success, 2 on failure.
                updateCheckInState(true);
                // The same broadcast follows every successful save, checkout and renewal.
                sendBroadcastB();
            } else {
                updateCheckInState(false);
                longToastShow(parse.msg);
            }
            //旅客入住信息
        } else if (Constants.user_passengerInfoList.equals(tag)) {
            // On success the whole response is mapped to UnCheckInModel, and its result list goes
            // to sortDatas.
            if ("200".equals(parse.code)) {
                UnCheckInModel unCheckInModel = GsonUtil.fromJson(response, UnCheckInModel.class );
                List<UnCheckInModel.ResultListBean> resultList = unCheckInModel.getResultList();
                //进行数据规整
                sortDatas(resultList);
            } else {
                longToastShow(parse.msg);
            }
        }else if(Constants.user_checkOut.equals(tag)){
            // Successful checkout and renewal both broadcast and then finish this activity.
            if ("200".equals(parse.code)) {
                toastShow("退房成功!");
                //退房成功发送广播通知界面对应的数据
                sendBroadcastB();
                 finish();
            } else {
                toastShow(parse.msg);
            }
        }else if(Constants.user_renewal.equals(tag)){
            if ("200".equals(parse.code)) {
                toastShow("续租成功!");
                sendBroadcastB();
                finish();
            } else {
                longToastShow(parse.msg);
            }
        }
    }

    /**
     * Sets the row's checkRes in place and redraws only that item; currentPosition must still be a
     * valid index in travellerSimpleEntities.
     */
    private void updateCheckInState(boolean isOk) {
        TravellerSimpleEntity actor = travellerSimpleEntities.get(currentPosition);
        if (isOk){
            actor.setCheckRes(0);
        }else {
            actor.setCheckRes(2);
        }
        travellerSimpleEntities.set(currentPosition,actor);
        travellerAdapter.notifyItemChanged(currentPosition);

    }

    /**
     * Turns server records into rows and appends them to travellerSimpleEntities2. A null list
     * adds nothing but still updates the adapter and the count label.
     */
    private void sortDatas(List<UnCheckInModel.ResultListBean> resultList) {
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
            UnCheckInModel.ResultListBean resultListBean = resultList.get(i);
            getSimple.setName(resultListBean.getName());
            getSimple.setId(resultListBean.getNo());
            // String concatenation turns a null tel into the text "null", not into null.
            getSimple.setMobile(resultListBean.getTel()+"");
            getSimple.setFkHouseResourcesId(resultListBean.getFkHouseResourcesId());
            getSimple.setFkHouseTypeId(resultListBean.getFkHouseTypeId()+"");
            getSimple.setFkRoomId(resultListBean.getFkRoomId());
            // The server's state becomes checkRes, the field that checkIn sends back as "state".
            getSimple.setCheckRes(resultListBean.getState());
            int realType = resultListBean.getRealType();
            getSimple.setBathId(resultListBean.getBathId());
            // Maps realType back to a pattern: 0→1, and both 1 and 2 →2. Other values leave the
            // pattern unset.
            if (realType == 0){
                getSimple.setCheckPattern(1);
            }else if(realType ==1){
                getSimple.setCheckPattern(2);
            }else if(realType ==2){
                getSimple.setCheckPattern(2);
            }
            travellerSimpleEntities2.add(getSimple);
        }
        travellerAdapter.setData(travellerSimpleEntities2);
        tvPeopleNum.setText( travellerSimpleEntities2.size() + "人");
    }

    /**
     * Any failed request closes the waiting dialog and switches to the failed state; row states
     * and lists are not changed.
     */
    @Override
    public void onError(String tag, VolleyError error) {
        super.onError(tag, error);
        cancelWaitingDialog();
        loadingFailed();
    }

    /**
     * Override of the base reload hook; repeats the passenger list query with the stored resource
     * id and batch id.
     */
    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        requestFindTravellerInfo(fkHouseResourcesId,bathId);
    }

    /**
     * Opens a date-time picker for the start label (i==0) or the checkout label, limited from now
     * to mEndTime, and writes the chosen value back into that label.
     */
    private void showTimeDialog(int i) {
        /**
         * 对入住或离店时间选择器进行初始化
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Refreshing mNow on every opening makes the current minute the earliest time that can be
        // chosen; the local copy hides the field.
        mNow = sdf.format(new Date());
        String mNow = this.mNow;

        // Upper bound passed to CustomDatePicker, in the same yyyy-MM-dd HH:mm form as mNow.
        String mEndTime = "2022-12-31 23:59";
        customDatePicker = new CustomDatePicker(CheckInActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (i==0) {
                    tvCheckInStartTime.setText(time);
                }else {
                    tvCheckInEndTime.setText(time);
                }
            }
        }, mNow, mEndTime);
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动

        if (i==0) {
            String startTime = tvCheckInStartTime.getText().toString().trim();
            // The picker opens at the label's current text.
            customDatePicker.show(startTime);
        }else {
            String endTime = tvCheckInEndTime.getText().toString().trim();
            customDatePicker.show(endTime);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        Log.i("","");
    }

    /**
     * Starts verification for the tapped row, which must have a mobile number. Both verification
     * activities answer in onActivityResult with request code 1000 and the row position. Patterns
     * other than 1 and 2 do nothing on tap.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (travellerSimpleEntities == null) {
            travellerSimpleEntities = travellerSimpleEntities2;
        }
        CommonUtils.hideSoftKeybord(this);
        if (travellerSimpleEntities!=null){
            TravellerSimpleEntity impl = travellerSimpleEntities.get(position);
            if (TextUtils.isEmpty(impl.getMobile())) {
                toastShow("手机号不能为空!");
                return;
            }
           int pattern =  impl.getCheckPattern();
            if (pattern==1){
                // On SDK levels above 28 (Android 10 and later), a tip dialog appears instead of
                // the ID card reader.
                if (Build.VERSION.SDK_INT > 28){
                    showDialogTip();
                }else {
                    Intent intent = new Intent(this, ReadIDCardActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",position);
                    bundle.putString("name",impl.getName());
                    bundle.putString("id",impl.getId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1000);
                }

            }else if (pattern==2){
                // Three-element verification needs both a name and an ID number before the camera
                // activity is launched.
                String name = impl.getName();
                String id = impl.getId();

                if (TextUtils.isEmpty(name)||TextUtils.isEmpty(id)){
                    toastShow("姓名和身份证号不能为空");
                }else {
                    try {
                        // isIDCard can throw ParseException; that case shows the same toast as an
                        // invalid number.
                        if (IDCardUtils.isIDCard(id)) {
                            Intent intent = new Intent(this, ThreeElementCameraActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position",position);
                            bundle.putString("name",name);
                            bundle.putString("id",id);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,1000);
                        }else {
                            toastShow("身份证号错误或格式不正确");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        toastShow("身份证号错误或格式不正确");
                    }
                }
            }
        }
    }

    /**
     * Tip dialog whose callback does nothing; it only shows the message.
     */
    private void showDialogTip() {
        TipDialog dialog = new TipDialog(CheckInActivity.this, new TipDialog.OnClickEvent() {
            @Override
            public void onClick(boolean check) {
            }
        });
        dialog.show();
        dialog.setContent("当前系统版本暂不支持,请切换到三要素核验");
    }

    /**
     * Refreshes the people count from the list of the current mode. It is called after add and
     * remove, and also serves as the adapter callback.
     */
    @Override
    public void onItemNumChangeClick() {
        int ifLogin = (int) getIntent().getExtras().get("state");
        if (travellerSimpleEntities == null) travellerSimpleEntities = travellerSimpleEntities2;
        if (ifLogin==1) {
            if (travellerSimpleEntities!=null){
                int size = travellerSimpleEntities.size();
                tvPeopleNum.setText(size+"人");
            }
        }else {
            if (travellerSimpleEntities2!=null){
                int size = travellerSimpleEntities2.size();
                tvPeopleNum.setText(size+"人");
            }
        }
    }
    /**
     * Deletes the row at the given position through the adapter, always keeping at least one row.
     * Unlike reduceData, mode 2 does not check the bathId here.
     */
    @Override
    public void onItemDeleteClick(final int position) {
        int ifLogin = (int) getIntent().getExtras().get("state");
        if (ifLogin==1) {
            if (travellerSimpleEntities!=null) {
                if (travellerSimpleEntities.size() != 1) {
                    travellerAdapter.reduceOneData(position);
                }
            }
        }else {
            if (travellerSimpleEntities2!=null) {
                if (travellerSimpleEntities2.size() != 1) {
                    travellerAdapter.reduceOneData(position);
                }
            }
        }
    }

    /**
     * Handles three verification outcomes for request 1000. Each replaces the row at the returned
     * position with a new entity and keeps the old row's mobile number. A null Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (travellerSimpleEntities == null) travellerSimpleEntities = travellerSimpleEntities2;
            if (requestCode == 1000 && resultCode == 2000) {
                //读身份证人像比对的结果
                Bundle extras = data.getExtras();
                // The position comes from the extras that onItemClick put in the launch Intent, so
                // it points at the row that was tapped.
                int position = extras.getInt("position");
                double sim = extras.getDouble("sim");
                double threshold = extras.getDouble("threshold");
                String name = extras.getString("name");
                String cardNum = extras.getString("cardNum");
                String base64LiveImg = extras.getString("base64LiveImg");
                TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
                getSimple.setName(name);
                getSimple.setId(cardNum);
                getSimple.setMobile(travellerSimpleEntities.get(position).getMobile());
                getSimple.setBase64LiveImg(base64LiveImg);
                getSimple.setCheckPattern(1);
                getSimple.setRealType(0);
                // The comparison is strict. For example, sim 0.82 with threshold 0.75 passes with
                // checkRes 3, while equal values fail with 2.
                if (sim > threshold) {
                    getSimple.setCheckRes(3);
                    toastShow("核验通过!");
                } else {
                    getSimple.setCheckRes(2);
                    toastShow("核验未通过!");
                }
                // Removing and then adding at the same index replaces the row without shifting the
                // others; only that item is redrawn.
                travellerSimpleEntities.remove(position);
                travellerSimpleEntities.add(position, getSimple);
                travellerAdapter.notifyItemChanged(position);
                Log.i("","");
                // Set before simpleCheckIn so the save response in returnData marks this row.
                currentPosition = position;
                // Only a passed verification (checkRes 3) submits the traveller at once.
                if (getSimple.getCheckRes() == 3) simpleCheckIn(getSimple);
            } else if (requestCode == 1000 && resultCode == 3000) {
                //三要素核验的结果
                TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                String name = extras.getString("name");
                String bs64 = extras.getString("bs64");
                String id = extras.getString("id");
                int result = extras.getInt("result");
                extras.getString("info");
                // For the three-element result, result 1 passes with checkRes 3 and any other
                // value fails with 2. realType 1 and pattern 2 record which method was used.
                if (result == 1) {
                    getSimple.setCheckRes(3);
                } else {
                    getSimple.setCheckRes(2);
                }
                getSimple.setName(name);
                getSimple.setId(id);
                getSimple.setRealType(1);
                getSimple.setCheckPattern(2);
                getSimple.setBase64LiveImg(bs64);
                getSimple.setMobile(travellerSimpleEntities.get(position).getMobile());
                travellerSimpleEntities.remove(position);
                travellerSimpleEntities.add(position, getSimple);
                travellerAdapter.notifyItemChanged(position);
                currentPosition = position;
                if (getSimple.getCheckRes() == 3) simpleCheckIn(getSimple);
            } else if (requestCode == 1000 && resultCode == 2001) {
                // For result code 2001, result 1 sets checkRes 0 and any other value sets 1.
                // Neither triggers simpleCheckIn, and currentPosition stays as it was.
                TravellerSimpleEntity getSimple = new TravellerSimpleEntity();
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                String name = extras.getString("name");
                String cardNum = extras.getString("cardNum");
                int result = extras.getInt("result");
                extras.getString("info");
                if (result == 1) {
                    getSimple.setCheckRes(0);
                } else {
                    getSimple.setCheckRes(1);
                }
                getSimple.setName(name);
                getSimple.setId(cardNum);
                getSimple.setRealType(1);
                getSimple.setCheckPattern(2);
                getSimple.setMobile(travellerSimpleEntities.get(position).getMobile());
                travellerSimpleEntities.remove(position);
                travellerSimpleEntities.add(position, getSimple);
                travellerAdapter.notifyItemChanged(position);
            }
        }
    }

    //单个旅客核验后办理入住
    private void simpleCheckIn(TravellerSimpleEntity getSimple) {
        // Saves one verified traveller as a single-element array on the same endpoint as checkIn,
        // so its response goes through the savePassengerInfo branch of returnData.
        showWaitingDialog();
        Bundle extras = getIntent().getExtras();
        int ifLogin = (int) extras.get("state");
        TravellerEntity impl = (TravellerEntity) extras.get("travellerEntity");
        JSONArray json = new JSONArray();
        HashMap<String, Object> params = new HashMap<>();
        params.put("certType","0");
        params.put("checkInTime",tvCheckInStartTime.getText().toString().trim()+":00");
        params.put("checkOutTime",tvCheckInEndTime.getText().toString().trim()+":00");
        params.put("comment","123");
        params.put("fkHouseResourcesId",impl.getFkHouseResourcesId());
        params.put("fkRoomId",impl.getFkRoomId());
        params.put("img",getSimple.getBase64LiveImg());
        params.put("name",getSimple.getName());
        params.put("no",getSimple.getId());
        params.put("tel",getSimple.getMobile());
        // Mode 1 sends the batch id returned by an earlier save together with typeId; mode 2 sends
        // the order's bathId and fkHouseTypeId.
        if (ifLogin==1) {
            params.put("bathId",netWorkBathId);
            params.put("fkHouseTypeId",impl.getTypeId());
        }else {
            params.put("bathId",impl.getBathId());
            params.put("fkHouseTypeId",impl.getFkHouseTypeId());
        }
        // realType was set in onActivityResult: 0 for the ID card comparison, 1 for three-element
        // verification.
        params.put("realType",getSimple.getRealType());
        // "state" is always 0 here, while checkIn sends each row's checkRes.
        params.put("state",0);
        json.put(new JSONObject(params));
        Log.i("","");
        presenter.requestPostJsonArrayData(Constants.user_savePassengerInfo,json);
    }
}
