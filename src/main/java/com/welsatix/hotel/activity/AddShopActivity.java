/*
 * Creates a new lodging record or edits an existing one, depending on whether the "id" intent
 * extra is "-1". In edit mode the record is first fetched with a list query. The form is filled
 * from it, and the stored numeric area ids are turned into names from the bundled city.json on a
 * worker thread, which then posts message 0 to the handler. The area names in fkDeptIdP/U/A can
 * also come from the picker dialog or from reverse-geocoding a place chosen on the map search
 * screen. The save or edit request sends those names with the form text. Server replies arrive in
 * returnData, matched by request URL; on success the screen broadcasts and finishes.
 */
package com.welsatix.hotel.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.model.TAddressModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.AddressPickTask;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 添加、更新 门店
 */
public class AddShopActivity extends BaseActivity {

    @BindView(R.id.et_hotel_name)
    EditText etHotelName;
    @BindView(R.id.ll_area_name)
    LinearLayout llAreaName;
    @BindView(R.id.ll_detail_address)
    LinearLayout llDetailAddress;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.btn_preserve)
    TextView btnPreserve;
    @BindView(R.id.tv_area_name)
    TextView tvAreaName;
    /**
     * Despite its prefix this is an editable field; it is filled from the map search result or
     * from the loaded record.
     */
    @BindView(R.id.tv_user_detail_address)
    EditText tvUserDetailAddress;
    /**
     * These hold area names, not ids, for province, city and county, and are sent as fkDeptIdPS,
     * fkDeptIdUS and fkDeptIdAS. They are set by the picker, by handler message 0, or by the
     * reverse-geocode reply.
     */
    private String fkDeptIdP;
    private String fkDeptIdU;
    private String fkDeptIdA;

    /**
     * This stays null in create mode and until the edit-mode query returns; the update uses it to
     * fall back to the stored coordinates.
     */
    private HotelResourcesModel.ResultListBean resultListBean;

    //得到的经纬度
    private float longitude;
    /**
     * Both stay 0 until a map search result is returned, and the update treats 0 as "not picked".
     */
    private float latitude;

    public static final String baiduUrl = "";

    //腾讯webservice
    public static String app_id = "YOUR_TMAP_KEY";

    /**
     * These are one-element arrays so the anonymous worker thread can write the looked-up names.
     * The handler and the update fallback read them afterwards.
     */
    final String[] provinceName = new String[1];
    final String[] cityName = new String[1];
    final String[] countyName = new String[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shop);
        ButterKnife.bind(this);
        initView();
        initData();
        llDetailAddress.requestFocus();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("添加门店");
        etHotelName.requestFocus();//获取焦点
        // Replies to requests made through this presenter are handled in returnData, which tells
        // them apart by URL.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(Constants.userSaveHouseResources, Constants.userQueryHouseResourcesList, Constants.userEditHouseResources);
    }

    @Override
    public void initData() {
        super.initData();
        //区分添加和更新(如果传进来的id == -1 那么是添加，反之是更新)
        gainData();
    }

    /**
     * The province list is searched for provinceId, then its cities for cityId, then that city's
     * counties for districtId, and each match's name is stored. This runs off the main thread
     * because it reads and parses an asset file. Message 0 is sent even when some id is not found.
     * In that case the matching name stays null and the handler leaves the form unchanged. Any
     * exception is printed and no message is sent.
     */
    private void parseCityInfo(final String provinceId, final String cityId, final String districtId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Province> data = new ArrayList<>();
                //解析json
                try {
                    data.addAll(JSON.parseArray(ConvertUtils.toString(getAssets().open("city.json")), Province.class));
                    for (int p = 0; p < data.size(); p++) {
                        String areaId = data.get(p).getAreaId();
                        if (provinceId.equals(areaId)) {
                            provinceName[0] = data.get(p).getAreaName();
                            List<City> cities = data.get(p).getCities();
                            for (int c = 0; c < cities.size(); c++) {
                                String areaId1 = cities.get(c).getAreaId();
                                if (cityId.equals(areaId1)) {
                                    cityName[0] = cities.get(c).getAreaName();

                                    List<County> counties = cities.get(c).getCounties();
                                    for (int d = 0; d < counties.size(); d++) {
                                        String areaId2 = counties.get(d).getAreaId();
                                        if (districtId.equals(areaId2)) {
                                            countyName[0] = counties.get(d).getAreaName();
                                        }
                                    }

                                }

                            }

                        }
                    }
                    Log.i("", "");
                    // Views may only be touched on the handler's thread, so the result is handed
                    // over as a message instead of being shown here.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * This is created during field initialisation of the activity, so it handles messages on the
     * main thread and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // All three names must be found. For example, if the city matched but no
                    // county did, the area text and fields keep their earlier values.
                    if (provinceName[0] != null && cityName[0] != null && countyName[0] != null) {
                        fkDeptIdP = provinceName[0];
                        fkDeptIdU = cityName[0];
                        fkDeptIdA = countyName[0];
                        tvAreaName.setText(provinceName[0] + cityName[0] + countyName[0]);
                        //保存市级信息
                        PerferenceUtils.getInstance().putData(Constants.LOCATION_CITY, cityName[0]);
                    }

                    break;
                case 1:
                    layoutAddress();
                    break;

            }


        }

    };

    /**
     * A trailing 市 is dropped from the province name before display, e.g. "北京市" becomes "北京" and
     * is shown followed by the city and county names. fkDeptIdP must be non-null and non-empty
     * here.
     */
    private void layoutAddress() {
        String substring = fkDeptIdP.substring(fkDeptIdP.length() - 1);
        if ("市".equals(substring)) {
            fkDeptIdP = fkDeptIdP.substring(0, fkDeptIdP.length() - 1);
        }
        tvAreaName.setText(fkDeptIdP + fkDeptIdU + fkDeptIdA);
    }

    /**
     * The activity must be started with extras holding "id". In edit mode the list query asks for
     * page 1 with 100 rows, filtered by that id; the reply is handled in returnData.
     */
    private void gainData() {
        Bundle extras = getIntent().getExtras();
        String id = extras.getString("id");
        if (!"-1".equals(id)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", "1");
            map.put("rows", "100");
            map.put("id", id + "");
            presenter.requestPostJsonData(Constants.userQueryHouseResourcesList, map);
        }
    }

    @OnClick({R.id.ll_area_name, R.id.btn_preserve, R.id.iv_baiduMap, R.id.ll_detail_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_area_name:
                showAreaDialog();
                break;
            case R.id.ll_detail_address:
                break;
            case R.id.btn_preserve:
                checkAddOrUpdate();
                break;
            case R.id.iv_baiduMap:
                getPermission();
                break;
        }
    }

    /**
     * The mode is read again from the intent on each click. versionOptimizedLock is only forwarded
     * in edit mode.
     */
    private void checkAddOrUpdate() {

        Bundle extras = getIntent().getExtras();
        String id = extras.getString("id");
        String versionOptimizedLock = extras.getString("versionOptimizedLock");
        if ("-1".equals(id)) {
            preserveHouseResources();
        } else {
            updateHouseResources(id, versionOptimizedLock);
        }

    }

    /**
     * 保存
     */
    private void preserveHouseResources() {

        String name = etHotelName.getText().toString().trim();
        String detailAddress = tvUserDetailAddress.getText().toString().trim();
        String s = tvAreaName.getText().toString().trim();

        // The checks run in order: name, area text, then detail address. The first empty one shows
        // a toast and stops without sending.
        if (TextUtils.isEmpty(name)) {
            toastShow("民宿名称不能为空");
            return;
        }

        if (TextUtils.isEmpty(s)) {
            toastShow("地区不能为空");
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            toastShow("详细地址不能为空");
            return;
        }

        // Latitude and longitude are sent as 0 if no map result was chosen.
        HashMap<String, Object> map = new HashMap<>();
        map.put("fkDeptIdPS", fkDeptIdP);
        map.put("fkDeptIdUS", fkDeptIdU);
        map.put("fkDeptIdAS", fkDeptIdA);

        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("detailAddress", detailAddress);


        map.put("name", name);
        presenter.requestPostJsonObjData(Constants.userSaveHouseResources, map);

    }

    private void updateHouseResources(String id, String versionOptimizedLock) {

        String name = etHotelName.getText().toString().trim();
        String detailAddress = tvUserDetailAddress.getText().toString().trim();
        String s = tvAreaName.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            toastShow("民宿名称不能为空");
            return;
        }

        if (TextUtils.isEmpty(s)) {
            toastShow("地区不能为空");
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            toastShow("详细地址不能为空");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        // A null field falls back to the name resolved from the loaded record's ids.
        map.put("fkDeptIdPS", fkDeptIdP == null ? provinceName[0] : fkDeptIdP);
        map.put("fkDeptIdUS", fkDeptIdU == null ? cityName[0] : fkDeptIdU);
        map.put("fkDeptIdAS", fkDeptIdA == null ? countyName[0] : fkDeptIdA);

        // If the map was never opened, latitude is 0 and the stored latitude of the loaded record
        // is sent. A chosen coordinate of exactly 0 would also take this fallback.
        map.put("latitude", latitude == 0 && resultListBean != null ? resultListBean.getLatitude() : latitude);
        map.put("longitude", longitude == 0 && resultListBean != null ? resultListBean.getLongitude() : longitude);
        map.put("detailAddress", detailAddress);

        map.put("name", name);
        map.put("id", id);
        map.put("versionOptimizedLock", versionOptimizedLock);
        presenter.requestPostJsonObjData(Constants.userEditHouseResources, map);
    }

    private void openBaiduMap() {
        Intent intent = new Intent(this, com.welsatix.hotel.baidumap.SearchActivity.class);
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    /**
     * Each branch shows the server's msg. Only code "200" counts as success.
     */
    @Override
    public void returnData(String url, String Json) {
        super.returnData(url, Json);
        ResultInfo entity = ResultInfo.parse(Json);
        if (Constants.userSaveHouseResources.equals(url)) {
            if ("200".equals(entity.code)) {
                sendBroadcastE();
                sendBroadcastC();
                toastShow(entity.msg);
                finish();
            } else {
                toastShow(entity.msg);
            }
        } else if (Constants.userQueryHouseResourcesList.equals(url)) {
            if ("200".equals(entity.code)) {
                toastShow(entity.msg);
                HotelResourcesModel resourcesModel = GsonUtil.fromJson(Json, HotelResourcesModel.class);
                // Only the first result is used; the query was filtered by this record's id.
                resultListBean = resourcesModel.getResultList().get(0);

                fillLayout(resultListBean);

            } else {
                toastShow(entity.msg);
            }
        } else if (Constants.userEditHouseResources.equals(url)) {
            if ("200".equals(entity.code)) {
                sendBroadcastE();
                sendBroadcastC();
                toastShow(entity.msg);
                finish();
            } else {
                toastShow(entity.msg);
            }
        }
    }

    /**
     * The model's getters return Object, so the address is cast to String and the area ids to
     * Integer.
     */
    private void fillLayout(HotelResourcesModel.ResultListBean resultListBean) {
        etHotelName.setText(resultListBean.getName());
        String detailAddress = (String) resultListBean.getDetailAddress();

        if (detailAddress != null) {
            tvUserDetailAddress.setText(detailAddress);
            tvUserDetailAddress.setSelection(detailAddress.length());
        }

        int fkDeptIdP = (Integer) resultListBean.getFkDeptIdP();
        int fkDeptIdU = (Integer) resultListBean.getFkDeptIdU();
        int fkDeptIdA = (Integer) resultListBean.getFkDeptIdA();
        // 解析json文件

        if (fkDeptIdP != 0 && fkDeptIdU != 0 && fkDeptIdA != 0) {
            // The ids are turned into strings because city.json area ids are compared as strings.
            parseCityInfo(fkDeptIdP + "", fkDeptIdU + "", fkDeptIdA + "");
        }


    }

    /**
     * When the picker returns no county, it only shows a toast and no field or text changes.
     * Otherwise all three names and the preference are updated.
     */
    private void showAreaDialog() {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                toastShow("数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                if (county == null) {
                    toastShow(province.getAreaName() + city.getAreaName());
                } else {
                    toastShow(province.getAreaName() + city.getAreaName() + county.getAreaName());
                    tvAreaName.setText(province.getAreaName() + city.getAreaName() + county.getAreaName() + "");
                    fkDeptIdP = province.getAreaName();
                    fkDeptIdU = city.getAreaName();
                    fkDeptIdA = county.getAreaName();

                    //保存市级信息
                    PerferenceUtils.getInstance().putData(Constants.LOCATION_CITY, city.getAreaName());
                }

            }
        });
        // An empty area text opens the picker on a preset default. Otherwise it opens on the
        // current names.
        if (TextUtils.isEmpty(tvAreaName.getText().toString().trim())) {
            task.execute("广东", "清远", "清城");
        } else {
            task.execute(fkDeptIdP, fkDeptIdU, fkDeptIdA);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen reports a chosen place with result code 777. Its coordinates arrive as
        // strings and are parsed to float, which throws if either is missing or not numeric.
        if (data != null) {
            if (requestCode == 1000 && resultCode == 777) {
                Bundle extras = data.getExtras();
                String address = extras.getString("address");
                String name = extras.getString("name");
                String longitude1 = extras.getString("longitude");
                String latitude1 = extras.getString("latitude");
                this.longitude = Float.parseFloat(longitude1);
                this.latitude = Float.parseFloat(latitude1);
                // For example, address "X路1号" and name "Y" give "X路1号-Y".
                String detailAddress = address + "-" + name;

                // The location parameter is latitude first, then longitude; the reply overwrites
                // the three area names.
                getTMapLocation("https://apis.map.qq.com/ws/geocoder/v1/?location=" + latitude + "," + longitude + "&key=" + app_id + "&get_poi=1");

                tvUserDetailAddress.setText(detailAddress);
                if (!TextUtils.isEmpty(detailAddress)) {
                    tvUserDetailAddress.setSelection(detailAddress.length());
                }
            }
        }
    }

    //腾讯Url
    private void getTMapLocation(String url) {
        // AsyncHttpResponseHandler posts its callbacks to the looper of the thread that created
        // it. This one is made on the main thread, so views can be updated inside them.
        HttpTools.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (responseBody != null) {
                    TAddressModel taddressModel = GsonUtil.fromJson(new String(responseBody), TAddressModel.class);
                    // A missing result or address component counts as a failure, and the area is
                    // left unchanged.
                    if (taddressModel == null || taddressModel.getResult() == null
                            || taddressModel.getResult().getAddress_component() == null) {
                        toastShow("添加地址失败,请重新再试");
                        return;
                    }
                    TAddressModel.ResultBean.AddressComponentBean addressComponent = taddressModel.getResult().getAddress_component();


                    fkDeptIdP = addressComponent.getProvince();
                    fkDeptIdU = addressComponent.getCity();
                    fkDeptIdA = addressComponent.getDistrict();


                    // The emptiness guard avoids substring on an empty province. A trailing 市 is
                    // stripped here the same way as in layoutAddress.
                    String substring = TextUtils.isEmpty(fkDeptIdP) ? "" : fkDeptIdP.substring(fkDeptIdP.length() - 1);
                    if ("市".equals(substring)) {
                        fkDeptIdP = fkDeptIdP.substring(0, fkDeptIdP.length() - 1);
                    }
                    tvAreaName.setText(fkDeptIdP + fkDeptIdU + fkDeptIdA);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("", "");
                toastShow("添加地址失败,请重新再试");
            }
        });
    }


    /**
     * RxPermissions emits a single true only when every requested permission is granted. Any
     * refusal shows a toast and the map is not opened.
     */
    public void getPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            openBaiduMap();
                        } else {
                            Toast.makeText(AddShopActivity.this, "请先获取定位权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops any message from the parse thread still queued, so the handler does not touch
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
