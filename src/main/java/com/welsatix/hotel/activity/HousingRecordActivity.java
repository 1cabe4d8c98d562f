/*
 * Activity that shows a housing record form and creates, edits or unlinks that record through
 * server calls. The integer intent extra "recordContent" picks the mode. In mode 1 it loads a
 * record by roomId, and the bottom button unlinks it. In mode 2 it loads a record by id, and the
 * button submits an edit. Any other value pre-fills the name, and mode 3 submits a new record.
 * Each request goes out through the presenter, and every response comes back to returnData, which
 * branches on the request URL. The loaded record in resultListBean, the picked county id and the
 * address-search result are kept in fields that submitRecordInfo reads later.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

import com.welsatix.hotel.R;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.TipDialog;
import com.welsatix.hotel.model.PoliceAddressModel;
import com.welsatix.hotel.model.RecordAddressModel;
import com.welsatix.hotel.model.RecordInfoModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.WebviewActivity;
import com.welsatix.hotel.utils.AddressPickTask;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HousingRecordActivity extends BaseActivity {
    /**
     * Each endpoint is Constants.BASE_URL plus a path. returnData picks a branch by comparing the
     * incoming url with these same constants, so a request and its handler must use the same
     * field.
     */
    public static final String user_queryJzwdzbm = Constants.BASE_URL + "guangdong/open/business/queryJzwdzbm";
    public static final String user_queryFwxxbaList = Constants.BASE_URL + "netRoom/fwxxba/queryFwxxbaList";
    public static final String user_saveFwxxba = Constants.BASE_URL + "netRoom/fwxxba/saveFwxxba";
    public static final String user_roomRelevenceWyf = Constants.BASE_URL + "room/roomRelevenceWyf";
    public static final String user_queryJwqList = Constants.BASE_URL + "netRoom/fwxxba/queryJwqList";
    public static final String user_editFwxxba = Constants.BASE_URL + "netRoom/fwxxba/editFwxxba";

    @BindView(R.id.rl_immovable_type)
    RelativeLayout rlImmovableType;
    @BindView(R.id.btn_preserve)
    TextView tvPreserve;
    @BindView(R.id.et_hotel_name)
    EditText etHotelName;
    @BindView(R.id.tv_region)
    TextView tvRegion;
    @BindView(R.id.tv_detail_address)
    EditText tvDetailAddress;
    @BindView(R.id.et_address_code)
    EditText etAddressCode;
    @BindView(R.id.tv_police_area)
    EditText tvPoliceArea;
    @BindView(R.id.tv_house_type)
    TextView tvHouseType;
    @BindView(R.id.et_immovable_type)
    TextView etImmovableType;
    @BindView(R.id.et_immovable_code)
    EditText etImmovableCode;
    @BindView(R.id.tv_property_owner_name)
    TextView tvPropertyOwnerName;
    @BindView(R.id.et_property_owner_name)
    EditText etPropertyOwnerName;
    @BindView(R.id.tv_property_owner_id)
    TextView tvPropertyOwnerId;
    @BindView(R.id.et_property_owner_id)
    EditText etPropertyOwnerId;
    @BindView(R.id.tv_property_owner_mobile)
    TextView tvPropertyOwnerMobile;
    @BindView(R.id.rl_room_name)
    RelativeLayout rlRoomName;
    @BindView(R.id.et_property_owner_mobile)
    EditText etPropertyOwnerMobile;
    @BindView(R.id.tv_room_code)
    TextView tvRoomCode;
    @BindView(R.id.et_room_code)
    EditText etRoomCode;
    @BindView(R.id.tv_select_tip)
    TextView tvSelectTip;
    /**
     * Picker options for the house-type row (list) and the owner-type row (list2). Both are filled
     * in initData.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    /**
     * roomType maps a house-type label to the numeric fwlb code sent on submit, and roomType2 maps
     * the string form of that code back to a label when a loaded record is shown. The two must
     * stay in step: "别墅" is sent as 30, and a loaded "30" displays "别墅" again.
     */
    private Map<String, Integer> roomType = new HashMap<String, Integer>();
    private Map<String, String> roomType2 = new HashMap<String, String>();


    /**
     * Set only by the area picker. areaCode is the county's area id, and address joins only the
     * province and city names.
     */
    private String areaCode, address;
    /**
     * Of these, only countyId is read later, as wyfdzSsxqdm on submit. It stays null until the
     * user picks an area.
     */
    private String provinceId, provinceStr, cityId, cityStr, countyId, countyStr;
    /**
     * First entry of the latest successful query response. The edit path takes its id, version
     * lock and fallback county code from it.
     */
    private RecordInfoModel.ResultListBean resultListBean;
    /**
     * Address chosen in SearchActivity. It is null after a manual entry comes back.
     */
    private RecordAddressModel.ResultListBean addressModel;

    //产权人类型：0:自然人;1:企业
    private int propertyOwnerType = 0;
    //0从地址库选择的地址，1手动录入的地址
    private int saveAddressType = 0;
    /**
     * Starts empty and is overwritten whenever a police-area response or selection arrives.
     */
    private String jwqCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initView and initData run, because initData writes to etHotelName
        // and tvPreserve. initView also creates the presenter that initData's queries use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housing_record);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        ButterKnife.bind(this);
        this.initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("房屋信息");
        // The presenter must exist before any request method below is called. Its callbacks arrive
        // in returnData.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_queryJzwdzbm, user_queryFwxxbaList, user_saveFwxxba, user_roomRelevenceWyf, user_queryJwqList);

    }

    @Override
    public void initData() {
        super.initData();
        // Bundle.getInt returns 0 when "recordContent" is missing. An absent key therefore falls
        // into the else branch and only the hotel name is pre-filled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int recordContent = extras.getInt("recordContent");
            if (recordContent == 1) {
                gainData();
                tvPreserve.setText("取消关联房屋信息");
            } else if (recordContent == 2) {
                tvPreserve.setText("确认修改");
                requestGainEditData();
            } else {
                etHotelName.setText(extras.getString("roomName"));
            }
        }

        // layoutView reads roomType2 when the query response arrives, so these entries need to be
        // in place by then.
        list.add("单元楼、公寓楼");
        list.add("筒子楼");
        list.add("别墅");
        list.add("自建楼");
        list.add("平房");
        list.add("四合院");
        list.add("棚户");
        list.add("工地工棚");
        list.add("商铺摊点");
        list.add("其他");
        roomType.put("单元楼、公寓楼", 10);
        roomType.put("筒子楼", 20);
        roomType.put("别墅", 30);
        roomType.put("自建楼", 40);
        roomType.put("平房", 50);
        roomType.put("四合院", 60);
        roomType.put("棚户", 70);
        roomType.put("工地工棚", 81);
        roomType.put("商铺摊点", 82);
        roomType.put("其他", 90);

        roomType2.put("10", "单元楼、公寓楼");
        roomType2.put("20", "筒子楼");
        roomType2.put("30", "别墅");
        roomType2.put("40", "自建楼");
        roomType2.put("50", "平房");
        roomType2.put("60", "四合院");
        roomType2.put("70", "棚户");
        roomType2.put("81", "工地工棚");
        roomType2.put("82", "商铺摊点");
        roomType2.put("90", "其他");


        list2.add("自然人");
        list2.add("企业");
    }

    /**
     * Edit mode fetches the record by its "id" extra. gainData hits the same URL keyed by
     * "roomId", and both responses are handled by the same user_queryFwxxbaList branch.
     */
    private void requestGainEditData() {
        showWaitingDialog();
        HashMap<String, Object> map = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        map.put("id", extras.getInt("id"));
        presenter.requestPostJsonObjData(user_queryFwxxbaList, map);
    }

    private void gainData() {
        showWaitingDialog();
        HashMap<String, Object> map = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        map.put("roomId", extras.getInt("roomId"));
        presenter.requestPostJsonObjData(user_queryFwxxbaList, map);
    }

    @OnClick({R.id.rl_region, R.id.rl_immovable_type, R.id.btn_preserve, R.id.rl_house_type})
    public void onViewClicked(View view) {
        // Each clickable row opens its own picker, and the bottom button goes to
        // checkCommitOrCancel.
        switch (view.getId()) {
            case R.id.rl_region:
                showAreaDialog();
                break;
            case R.id.rl_immovable_type:
                showImmovableType();
                break;
            case R.id.rl_house_type:
                showRoomType();
                break;
            case R.id.btn_preserve:
                checkCommitOrCancel();
                break;
        }
    }

    /**
     * With no extras nothing happens. Mode 1 asks before unlinking, and every other mode submits
     * the form.
     */
    private void checkCommitOrCancel() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int recordContent = extras.getInt("recordContent");
            if (recordContent == 1) {
                showConnectRecordDialog();
            } else {
                submitRecordInfo();
            }
        }
    }

    /**
     * Only a confirmed choice sends the unlink request. Dismissing the dialog leaves the record
     * linked.
     */
    private void showConnectRecordDialog() {
        CommonDialog dialog = new CommonDialog(HousingRecordActivity.this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    cancelConnectRecord();
                }
            }
        });
        dialog.show();
        dialog.setTitle("确认解除关联房屋信息吗");
        dialog.setDefine("确定");
    }

    /**
     * The unlink request sends roomId as "id" with relevenceType 0, plus the version lock and
     * wyfbm taken straight from the extras. On a 200 reply returnData finishes with result code
     * 200.
     */
    private void cancelConnectRecord() {
        showWaitingDialog();
        HashMap<String, Object> map = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        map.put("id", extras.getInt("roomId"));
        map.put("relevenceType", 0);
        map.put("versionOptimizedLock", extras.getString("versionOptimizedLock"));
        map.put("wyfbm", extras.getString("wyfbm"));
        presenter.requestPostJsonObjData(user_roomRelevenceWyf, map);
    }

    /**
     * Any choice other than the "自然人" entry sets owner type 1. sortLayout then relabels the three
     * owner rows to match.
     */
    private void showImmovableType() {
        new DataPickerDialog.Builder(HousingRecordActivity.this)
                .setSelection(0)
                .setData(list2)
                .setTitle("取消")
                .setCenterTitle("请选择房型")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String selectedData) {
                        if ("自然人".equals(selectedData)) {
                            propertyOwnerType = 0;
                        } else {
                            propertyOwnerType = 1;
                        }
                        etImmovableType.setText(selectedData);
                        sortLayout();
                    }
                }).create().show();
    }

    private void showRoomType() {
        new DataPickerDialog.Builder(HousingRecordActivity.this)
                .setSelection(0)
                .setData(list)
                .setTitle("取消")
                .setCenterTitle("请选择房型")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String selectedData) {
                        tvHouseType.setText(selectedData);
                    }
                }).create().show();
    }

    /**
     * Applies the same labels that layoutView sets inline for a loaded record. Both places must
     * change together.
     */
    private void sortLayout() {
        if (propertyOwnerType == 0) { //自然人
            tvPropertyOwnerName.setText("产权人姓名");
            tvPropertyOwnerId.setText("产权人证件号码");
            tvPropertyOwnerMobile.setText("产权人联系电话");
        } else {
            tvPropertyOwnerName.setText("产权单位名称");
            tvPropertyOwnerId.setText("统一社会信用代码");
            tvPropertyOwnerMobile.setText("单位联系电话");
        }
    }

    /**
     * Opens the police-area search with request code 100. It passes the picked address's
     * zaglssjwzrqdm, or an empty string when no address with that code is held. The reply comes
     * back to onActivityResult with result code 300.
     */
    private void gainJwqdz() {
        if(addressModel!=null&&!TextUtils.isEmpty(addressModel.getZaglssjwzrqdm())){
            Intent intent = new Intent(HousingRecordActivity.this, SearchPoliceAddrActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("policeAreaCode", addressModel.getZaglssjwzrqdm());
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }else{
            Intent intent = new Intent(HousingRecordActivity.this, SearchPoliceAddrActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("policeAreaCode", "");
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }

    }

    /**
     * The address search needs the county code from the area picker, so it is blocked with a toast
     * until areaCode is set. Its reply uses request code 100 and result code 200.
     */
    private void gotoSearchActivity() {
        if (areaCode != null) {
            Bundle bundle = new Bundle();
            bundle.putString("areaCode", areaCode);
            bundle.putString("address", address);
            Intent intent = new Intent(HousingRecordActivity.this, SearchActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        } else {
            toastShow("请先选择省市区");
        }
    }

    private void showAreaDialog() {
        AddressPickTask task = new AddressPickTask(HousingRecordActivity.this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                toastShow("数据初始化失败");
            }

            // The county id goes into both areaCode and countyId. The visible region text joins
            // all three names, while address keeps only province plus city. Picking P, C and X
            // shows "PCX" but stores "PC".
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                areaCode = county.getAreaId();
                String provinceName = province.getAreaName();
                String cityName = city.getAreaName();
                address = provinceName + cityName;
                provinceStr = province.getAreaName();
                cityStr = city.getAreaName();
                countyStr = county.getAreaName();
                provinceId = province.getAreaId();
                cityId = city.getAreaId();
                countyId = county.getAreaId();
                tvRegion.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
            }
        });
        task.execute("广东", "清远", "清城");
    }

    @Override
    public void returnData(String url, String data) {
        super.returnData(url, data);
        // Every response, including failures, closes the waiting dialog first and is parsed as
        // ResultInfo. A code of "200" counts as success in every branch.
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(data);
        if (user_queryFwxxbaList.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                RecordInfoModel callBackData = GsonUtil.fromJson(data, RecordInfoModel.class);
                List<RecordInfoModel.ResultListBean> resultList = callBackData.getResultList();
                // A null resultList leaves the form as it is. Otherwise layoutView fills the form
                // from the list.
                if (resultList != null) {
                    layoutView(resultList);
                }
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_queryJzwdzbm.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_saveFwxxba.equals(url)) {
            // After a successful create, the activity returns result code 1 to its caller and
            // closes. Code 801 opens a tip dialog instead of a toast.
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                setResult(1);
                this.finish();
            } else if ("801".equals(resultInfo.code)) {
                showDialogInfo(resultInfo.msg);
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_roomRelevenceWyf.equals(url)) {
            // An unlink returns result code 200, which tells the caller apart from the code 1 sent
            // after create or edit.
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                setResult(200);
                this.finish();
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_queryJwqList.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                // Only the first police-area entry is used. Its name fills the police-area field
                // and its code goes to jwqCode.
                PoliceAddressModel callbackData = GsonUtil.fromJson(data, PoliceAddressModel.class);
                List<PoliceAddressModel.ResultListBean> resultList = callbackData.getResultList();
                PoliceAddressModel.ResultListBean addrModel = resultList.get(0);
                tvPoliceArea.setText(addrModel.getZzjgmc());
                jwqCode = addrModel.getZzjgdm();
                Log.i("","");
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (user_editFwxxba.equals(url)) {
            // An edit reply is handled the same way as a save: 200 returns result code 1 and
            // closes, 801 opens the tip dialog.
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                setResult(1);
                this.finish();
            } else if ("801".equals(resultInfo.code)) {
                showDialogInfo(resultInfo.msg);
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    /**
     * The dialog shows a fixed prompt text. Its click callback does nothing further, so the user
     * stays on the form.
     */
    private void showDialogInfo(String msg) {
        TipDialog dialog = new TipDialog(HousingRecordActivity.this, new TipDialog.OnClickEvent() {
            @Override
            public void onClick(boolean confirm) {

            }

        });
        dialog.show();
        dialog.setContent("请查看工商信息是否为已确认状态");
    }

    /**
     * Passes the given string under the "url" key to WebviewActivity through the Intents helper.
     */
    private void gotoWebview(String freeCode) {
        Bundle bundle = new Bundle();
        bundle.putString("url", freeCode);
        Intents.getIntents().Intent(HousingRecordActivity.this, WebviewActivity.class, bundle);
    }

    private void layoutView(List<RecordInfoModel.ResultListBean> resultList) {
        // In edit mode the owner-type row is disabled and its hint hidden, so the owner type of a
        // loaded record cannot be changed there.
        int recordContent = getIntent().getExtras().getInt("recordContent");
        if (recordContent == 2) {
            etImmovableType.setEnabled(false);
            rlImmovableType.setEnabled(false);
            tvSelectTip.setVisibility(View.GONE);
        }
        // Only the first record of the list is shown and kept for a later edit.
        resultListBean = resultList.get(0);
        String regionCode = resultListBean.getWyfdzSsxqdm();

        etHotelName.setText(resultListBean.getWyfmc());
        tvDetailAddress.setText(resultListBean.getWyfdzQhnxxdz());
        etImmovableCode.setText(resultListBean.getBdcqzsbh());
        // The room code is capped at 30 characters and made read-only whenever a record is loaded,
        // so it is sent back unchanged on submit.
        int i = 30;
        etRoomCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});
        etRoomCode.setText(resultListBean.getWyfbm());
        etRoomCode.setEnabled(false);
        tvPoliceArea.setText(resultListBean.getWyfdzSsjwq());
        etAddressCode.setText(resultListBean.getWyfdzDzbm());
        // cqrlx decides both the row labels and which getter supplies the owner id: the person's
        // id number for 0, the organisation code for any other value.
        propertyOwnerType = resultListBean.getCqrlx();
        if (propertyOwnerType == 0) {//0:自然人
            tvPropertyOwnerName.setText("产权人姓名");
            tvPropertyOwnerId.setText("产权人证件号码");
            tvPropertyOwnerMobile.setText("产权人联系电话");
            etImmovableType.setText("自然人");
            etPropertyOwnerId.setText(resultListBean.getCqrZjhm());
        } else {//1:企业
            tvPropertyOwnerName.setText("产权单位名称");
            tvPropertyOwnerId.setText("统一社会信用代码");
            tvPropertyOwnerMobile.setText("单位联系电话");
            etImmovableType.setText("企业");
            String frhqtzztyshxydm = resultListBean.getCqdwFrhqtzztyshxydm();
            etPropertyOwnerId.setText(frhqtzztyshxydm);
        }
        etPropertyOwnerName.setText(resultListBean.getCqrXm());
        etPropertyOwnerMobile.setText(resultListBean.getLxdh());
        String fwlb = resultListBean.getFwlb();
        // fwlb is looked up in roomType2 as a string. A code missing from that map leaves the
        // house-type text empty.
        String type = roomType2.get(fwlb);
        tvHouseType.setText(type);
        // The region text comes from App.addressMap keyed by the record's wyfdzSsxqdm. countyId is
        // not set here, so an edit without a new pick falls back to the record's code.
        String addr = (String) App.addressMap.get(regionCode);
        tvRegion.setText(addr);
    }

    /**
     * Reverse lookup that returns every key whose value equals the given one, in the map's
     * iteration order. getKey(roomType, 30) gives ["别墅"]. Map values must be non-null, because
     * equals is called on each of them.
     */
    public static List<Object> getKey(Map map, Object value) {
        Iterator it = map.entrySet().iterator();
        List<Object> list = new ArrayList<Object>();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue().equals(value))
                list.add(entry.getKey());
        }
        return list;
    }

    private void submitRecordInfo() {
        // The waiting dialog opened here is closed in returnData when the save or edit reply
        // arrives.
        showWaitingDialog();
        String hotelName = etHotelName.getText().toString().trim();
        String roomCode = etRoomCode.getText().toString().trim();
        String houseRegion = tvRegion.getText().toString().trim();
        String detailAddr = tvDetailAddress.getText().toString().trim();
        String addressCode = etAddressCode.getText().toString().trim();
        String policeArea = tvPoliceArea.getText().toString().trim();
        String addressType = tvHouseType.getText().toString().trim();
        String immovableCode = etImmovableCode.getText().toString().trim();
        String ownerName = etPropertyOwnerName.getText().toString().trim();
        String ownerId = etPropertyOwnerId.getText().toString().trim();
        String ownerMobile = etPropertyOwnerMobile.getText().toString().trim();

        HashMap<String, Object> creatParams = new HashMap<>();
        creatParams.put("wyfmc", hotelName);
        creatParams.put("fkHouseResources", UserUtils.getCurrentHousereSource());
        creatParams.put("wyfdzQhnxxdz", detailAddr);
        creatParams.put("wyfdzSsjwq", tvPoliceArea.getText().toString().trim());
        // saveAddressType stays 0 unless a manual address came back from the search screen.
        creatParams.put("dzbmType", saveAddressType); //0从地址库选择的地址，1手动录入的地址
        // The label text is mapped back to its numeric code. If the house type was never chosen,
        // the lookup yields null and fwlb is sent as null.
        Integer type2 = roomType.get(addressType);
        creatParams.put("fwlb", type2);
        creatParams.put("cqrlx", propertyOwnerType);
        creatParams.put("bdcqzsbh", immovableCode);
        creatParams.put("cqrXm", ownerName);
        creatParams.put("cqrZjhm", ownerId);
        creatParams.put("lxdh", ownerMobile);
        creatParams.put("wyfbm", roomCode);
        creatParams.put("wyfdzDzbm", etAddressCode.getText().toString().trim());
        creatParams.put("wyfdzSsxqdm",countyId);
        JSONObject jsonObject = new JSONObject(creatParams);
        Log.i("","");

        int recordContent = getIntent().getExtras().getInt("recordContent");
        // Modes 1 and 3 create a new record. Any other mode edits and adds the loaded record's
        // version lock and id. In that case the county code falls back to the loaded one when no
        // area was picked.
        if (recordContent == 1 || recordContent == 3) { //新建记录
            presenter.requestPostJsonObjData(user_saveFwxxba, creatParams);
        } else {
            creatParams.put("versionOptimizedLock", resultListBean.getVersionOptimizedLock());
            creatParams.put("id", resultListBean.getId());
            creatParams.put("wyfdzSsxqdm", countyId != null ? countyId : resultListBean.getWyfdzSsxqdm());
            presenter.requestPostJsonObjData(user_editFwxxba, creatParams);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both searches share request code 100, so the result code tells them apart. 200 means an
        // address and 300 means a police area.
        if (requestCode == 100 && resultCode == 200) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A library address sets dzbmType 0, fills its name and code, and immediately asks
                // the server for its police area. A manual entry sets type 1 and clears the
                // address code.
                addressModel = (RecordAddressModel.ResultListBean) bundle.getSerializable("addressModel");
                if(addressModel!=null){
                    saveAddressType = 0;//0从地址库选择的地址
                    tvDetailAddress.setText(addressModel.getDzmc());
                    etAddressCode.setText(addressModel.getDzbm());
                    requestPolicieAddress(addressModel.getZaglssjwzrqdm());
                }else{
                    saveAddressType = 1;//1手动录入的地址
                    String detailAddress = bundle.getString("detailAddress");
                    tvDetailAddress.setText(detailAddress);
                    etAddressCode.setText("");
                }
            }
        } else if (requestCode == 100 && resultCode == 300) {
            Bundle dBundle = data.getExtras();
            PoliceAddressModel.ResultListBean model = (PoliceAddressModel.ResultListBean) dBundle.getSerializable("policeAddressModel");
            tvPoliceArea.setText(model.getZzjgmc());
            jwqCode = model.getZzjgdm();
        }
    }

    /**
     * This is sent through requestPostJsonSearch rather than requestPostJsonObjData. The reply
     * lands in the user_queryJwqList branch of returnData.
     */
    private void requestPolicieAddress(String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("zzjgdm", code);
        presenter.requestPostJsonSearch(user_queryJwqList, map);
    }

    private void editConnectRoomInfo() {

    }
}
