/*
 * Shows the current store's name, a list of its room types and a two-tab pager underneath. On
 * creation it registers a broadcast receiver, binds views and builds the tabs, then loads data. If
 * preferences already hold a store id, it requests that store's room types directly. Otherwise it
 * requests the store list, saves the first entry as current in preferences and static fields, then
 * requests that entry's room types. Both replies reach returnData through the presenter and are
 * told apart by URL. Edit screens are opened with request codes, and some of their results reload
 * the data through gainData.
 */
package com.welsatix.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.RoomsAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.SimpleShopEntity;
import com.welsatix.hotel.bean.TabRoomSelect;
import com.welsatix.hotel.enums.OrderTabEnum2;
import com.welsatix.hotel.fragment.shop.RoomTabFragment;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.model.RoomsTypeModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.widget.WrapContentHeightViewPager;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShopsActivity extends BaseActivity implements RoomsAdapter.OnItemClickLitener {
    /**
     * Set in returnData from the first entry of the store list; static, so the values outlive this
     * activity instance.
     */
    public static String hotelResourcesId;
    public static String hotelResourcesName;
    public static int versionOptimizedLock;
    @BindView(R.id.tv_hotel_name)
    TextView tvHotelName;
    @BindView(R.id.rlv_room_type_name)
    RecyclerView rlvRoomTypeName;
    @BindView(R.id.tb_layout)
    TabLayout tbLayout;
    @BindView(R.id.fragment_viewpager)
    WrapContentHeightViewPager fragmentViewpager;
    public LinearLayoutManager linearLayoutManager = null;
    public LinearLayoutManager linearLayoutManager2 = null;
    /**
     * Maps a displayed store name to its id, lock version and record status. It is filled only by
     * showHotelNameWheel, so it stays empty until the picker has run. A repeated name keeps the
     * last entry.
     */
    private HashMap<String, SimpleShopEntity> resourceIdMap = new HashMap<>();
    public static HotelResourcesModel hotelResourcesModel;
    /**
     * Also serves as the key that returnData compares against the URL it receives, so requests
     * must use this exact constant.
     */
    public static final String user_HouseResourcesInfoList = Constants.BASE_URL + "houseResources/queryHouseResourcesList";

    /**
     * Same role as the store-list URL: requests use this constant, and returnData matches replies
     * against it.
     */
    public static final String user_HouseTypeList = Constants.BASE_URL + "houseType/queryHouseTypeList ";
    private RoomsAdapter roomsAdapter;
    public static RoomsTypeModel roomsTypeModel;
    /**
     * The three arrays share this length, so adding a title adds a tab and a fragment slot.
     */
    private String[] titles = new String[]{"房型列表", "房间列表"};
    private TabLayout.Tab[] mTabs = new TabLayout.Tab[titles.length];
    private RoomTabFragment[] mFragmentArrays = new RoomTabFragment[titles.length];
    /**
     * Added to the tab layout in initViewPagerAndTablayout, where it broadcasts each selected tab
     * position.
     */
    MyTabSelectedListener myTabSelectedListener = new MyTabSelectedListener();
    MyPagerAdapter pagerAdapter;
    private UpdateHotelResourcesReciver updateHotelResourcesReciver;

    @OnClick({R.id.tv_update_hotel_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_update_hotel_info:
                updateShop();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        ImmersionBar.with(this)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        ButterKnife.bind(this);
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        initializeBroadcast();
        initView();
        initData();
    }

    private void initializeBroadcast() {
        updateHotelResourcesReciver = new UpdateHotelResourcesReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_update_resources_success");
        registerReceiver(updateHotelResourcesReciver, intentFilter);
    }


    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("门店及房型");
        // The presenter has to exist before initData runs, because gainData and the receiver both
        // send requests through it.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_HouseResourcesInfoList, user_HouseTypeList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager2 = new LinearLayoutManager(this);
        rlvRoomTypeName.setLayoutManager(linearLayoutManager2);
        roomsAdapter = new RoomsAdapter(this);
        rlvRoomTypeName.setAdapter(roomsAdapter);
        roomsAdapter.setOnItemClickLitener(this);
        // Temporary title taken from preferences; showTitle replaces it once a store-list reply
        // arrives.
        tvHotelName.setText(TextUtils.isEmpty(UserUtils.getCurrentHousereSourceName()) ? "您还没有加添加房源..." : UserUtils.getCurrentHousereSourceName());
        initViewPagerAndTablayout();

    }

    @Override
    public void initData() {
        super.initData();
        gainData();
    }

    /**
     * Builds each fragment with a 1-based tab enum, so tab 0 gets position 1 and tab 1 gets
     * position 2, then pairs each fragment with a TabLayout tab.
     */
    private void initViewPagerAndTablayout() {
        //添加tab
        for (int i = 0; i < titles.length; i++) {
            RoomTabFragment tabFragment = new RoomTabFragment();
            //传值
            Bundle bundle = new Bundle();
            bundle.putSerializable("TabFragment_mCurrentTab", OrderTabEnum2.getInstanceByPosition(i + 1));
            tabFragment.setArguments(bundle);
            mFragmentArrays[i] = tabFragment;
            TabLayout.Tab tab = tbLayout.newTab().setText(titles[i]);
            mTabs[i] = tab;
            tbLayout.addTab(tab);
        }

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        fragmentViewpager.setAdapter(pagerAdapter);
        // The limit equals the page count of 2, so both fragments are kept alive rather than
        // recreated on swipe.
        fragmentViewpager.setOffscreenPageLimit(pagerAdapter.getCount());
        tbLayout.addOnTabSelectedListener(myTabSelectedListener);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps the
        // listeners added here.
        tbLayout.setupWithViewPager(fragmentViewpager);


        tbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Passing false switches pages without the scroll animation.
                fragmentViewpager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        fragmentViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Asks the wrap-content pager to measure again, so its height follows the newly
                // selected page.
                fragmentViewpager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    final class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //不分页，发送当前tab的position
            int currentItem = tab.getPosition();
            // Posted as sticky, so a subscriber that registers later still receives the last
            // selected position.
            EventBus.getDefault().postSticky(new TabRoomSelect(currentItem));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Serves the fragments built in advance instead of creating new ones, so getItem only indexes
     * the array.
     */
    final class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position]; // fragment number
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void gainData() {
        showWaitingDialog();
        int currentHousereSourceId = UserUtils.getCurrentHousereSource();
        // An id of 0 means no current store is stored, so the store list is fetched first and the
        // room types follow from returnData.
        if (currentHousereSourceId != 0) {
            gainRoomTypeData(currentHousereSourceId);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("page", "1");
            // Page 1 with 100 rows fetches everything in a single request, up to 100 stores.
            map.put("rows", "100");
            presenter.requestPostJsonData(user_HouseResourcesInfoList, map);
        }

    }

    private void addShops() {
        Bundle bundle = new Bundle();
        // The id "-1" marks a new store, as opposed to updateShop, which passes a real id.
        bundle.putString("id", "-1");
        Intents.getIntents().Intent(this, AddShopActivity.class, bundle);
    }

    /**
     * Looks up the displayed name in resourceIdMap. If the picker never filled the map, it falls
     * back to the id and lock version saved in preferences. Results come back under request code
     * 100.
     */
    private void updateShop() {
        String hotelName = tvHotelName.getText().toString().trim();
        SimpleShopEntity entitys = resourceIdMap.get(hotelName);
        if (entitys != null) {
            Intent intent = new Intent(ShopsActivity.this, AddShopActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", entitys.getId() + "");
            bundle.putString("versionOptimizedLock", entitys.getVersionOptimizedLock() + "");
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(ShopsActivity.this, AddShopActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", UserUtils.getCurrentHousereSource() + "");
            bundle.putString("versionOptimizedLock", UserUtils.getCurrentHousereSourceVersionoptimizedlock() + "");
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    private void addRoomsType() {
        int currentHousereSourceId = UserUtils.getCurrentHousereSource();
        String name = UserUtils.getCurrentHousereSourceName();
        // Needs both a nonzero stored id and a non-empty name. Otherwise it only shows a toast and
        // opens nothing.
        if (currentHousereSourceId == 0 || TextUtils.isEmpty(name)) {
            toastShow("请先添加房源");
        } else {
            String hotelName = tvHotelName.getText().toString().trim();
            SimpleShopEntity entitys = resourceIdMap.get(hotelName);
            if (entitys != null) {
                Intent intent = new Intent(ShopsActivity.this, NewUpdateRoomsTypeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("resourceId", entitys.getId() + "");
                // Type 2 opens the room-type screen for creation. onItemClick uses type 1 to edit
                // an existing room type.
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            } else {
                Intent intent = new Intent(ShopsActivity.this, NewUpdateRoomsTypeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("resourceId", currentHousereSourceId + "");
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            }
        }
    }

    @Override
    public void returnData(String urls, String result) {
        super.returnData(urls, result);
        // The dialog is closed before parsing, so a non-200 reply still dismisses it.
        cancelWaitingDialog();
        ResultInfo resultInfo = ResultInfo.parse(result);
        if (user_HouseResourcesInfoList.equals(urls)) {
            if ("200".equals(resultInfo.code)) {
                // The raw reply is cached as well, so the picker can rebuild the store list later
                // without a request.
                PerferenceUtils.getInstance().putData("housere_source_json", result);
                hotelResourcesModel = GsonUtil.fromJson(result, HotelResourcesModel.class);
                if (hotelResourcesModel != null) {
                    List<HotelResourcesModel.ResultListBean> resultListBeans = hotelResourcesModel.getResultList();
                    if (resultListBeans != null && !resultListBeans.isEmpty()) {
                        // Only the first entry becomes current: for a list [A, B], A's id, name,
                        // lock version and status are saved, and then A's room types are
                        // requested.
                        HotelResourcesModel.ResultListBean resultListBean = resultListBeans.get(0);
                        sendBroadcastA();
                        if (resultListBean != null) {
                            int id = resultListBean.getId();
                            PerferenceUtils.getInstance().putData("current_housere_source_id", id);
                            PerferenceUtils.getInstance().putData("current_housere_source_name", resultListBean.getName());
                            PerferenceUtils.getInstance().putData("current_housere_source_versionoptimizedlock", resultListBean.getVersionOptimizedLock() + "");
                            PerferenceUtils.getInstance().putData("current_housere_source_record", resultListBean.getRecordStatus());
                            hotelResourcesId = id + "";
                            hotelResourcesName = resultListBean.getName();
                            versionOptimizedLock = resultListBean.getVersionOptimizedLock();
                            showTitle();
                            gainRoomTypeData(id);
                        }
                    }
                }
            }
        } else if (user_HouseTypeList.equals(urls) && "200".equals(resultInfo.code)) {
            roomsTypeModel = GsonUtil.fromJson(result, RoomsTypeModel.class);
            // The model is also kept in a static field, because onItemClick indexes its list by
            // the adapter position.
            roomsAdapter.setData(roomsTypeModel.getResultList());
        }
    }

    private void showTitle() {
        if (TextUtils.isEmpty(hotelResourcesName)) {
            tvHotelName.setText("您还没有加添加房源...");
        } else {
            tvHotelName.setText(hotelResourcesName);
        }
    }

    /**
     * Same paging as the store list, filtered by store id. For id 5, fkHouseResources is "5".
     */
    private void gainRoomTypeData(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("rows", "100");
        map.put("fkHouseResources", id + "");
        presenter.requestPostJsonData(user_HouseTypeList, map);
    }


    /**
     * Rebuilds resourceIdMap from the cached store JSON each time it opens. The names serve as
     * both the wheel items and the map keys.
     */
    private void showHotelNameWheel() {
        resourceIdMap.clear();
        HotelResourcesModel hotelResourcesModel = GsonUtil.fromJson(UserUtils.getHousereSourceJson(), HotelResourcesModel.class);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        List<String> data = new ArrayList<>();
        List<HotelResourcesModel.ResultListBean> resultListBeans = hotelResourcesModel.getResultList();
        // A null list shows a toast and returns before the dialog is built, leaving the map empty.
        if (resultListBeans == null) {
            toastShow("房源为空");
            return;
        }
        for (HotelResourcesModel.ResultListBean bean : resultListBeans) {
            SimpleShopEntity resourceIdEntity = new SimpleShopEntity();
            String name = bean.getName();
            resourceIdEntity.setId(bean.getId());
            resourceIdEntity.setVersionOptimizedLock(bean.getVersionOptimizedLock());
            resourceIdEntity.setCurrentRoomSourceState(bean.getRecordStatus());
            data.add(name);
            resourceIdMap.put(name, resourceIdEntity);
        }
        DataPickerDialog dialog = builder.setData(data).setTitle("取消").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(String data) {
                Toast.makeText(ShopsActivity.this, data, Toast.LENGTH_SHORT).show();
                // The selected string is one of the names just used as keys, so the lookup finds
                // its entry.
                SimpleShopEntity simpleShopEntity = resourceIdMap.get(data);
                int id = simpleShopEntity.getId();
                int currentRoomSourceState = simpleShopEntity.getCurrentRoomSourceState();
                PerferenceUtils.getInstance().putData("current_housere_source_name", data);
                PerferenceUtils.getInstance().putData("current_housere_source_id", id);
                PerferenceUtils.getInstance().putData("current_housere_source_record", currentRoomSourceState);
                tvHotelName.setText(data);
                // Fetches the room types of the newly chosen store using the map entry for that
                // name.
                requestQueryByResourceId(data);
                sendBroadcastC();
                /**
                 * 切换了门店
                 */
            }
        }).create();
        String hotelName = tvHotelName.getText().toString().trim();
        // Preselects the store name currently shown in the title.
        dialog.setSelection(hotelName);
        dialog.show();
    }


    private void requestQueryByResourceId(String name) {
        showWaitingDialog();
        SimpleShopEntity simpleShopEntity = resourceIdMap.get(name);
        Log.i("", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("rows", "100");
        map.put("fkHouseResources", simpleShopEntity.getId() + "");
        presenter.requestPostJsonData(user_HouseTypeList, map);
    }


    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // The position indexes the list stored in roomsTypeModel. That list and the adapter's data
        // are set together in returnData, which keeps positions aligned.
        RoomsTypeModel.ResultListBean resultListBean = roomsTypeModel.getResultList().get(position);
        Intent intent = new Intent(ShopsActivity.this, NewUpdateRoomsTypeActivity.class);
        bundle.putInt("type", 1);
        bundle.putString("id", resultListBean.getId() + "");
        bundle.putString("resourceId", resultListBean.getFkHouseResources() + "");
        bundle.putString("name", resultListBean.getName() + "");
        bundle.putString("versionOptimizedLock", resultListBean.getVersionOptimizedLock() + "");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes 2000 and 2001 under request 1000 reload through gainData; any other
        // combination is ignored.
        if (requestCode == 1000 && resultCode == 2000) {//房型
            gainData();
        } else if (requestCode == 1000 && resultCode == 2001) {
            gainData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateHotelResourcesReciver);
    }

    /**
     * On the update broadcast it fetches the store list again. returnData then saves the first
     * entry as current and reloads its room types.
     */
    class UpdateHotelResourcesReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("", "");
            HashMap<String, String> map = new HashMap<>();
            map.put("page", "1");
            map.put("rows", "100");
            presenter.requestPostJsonData(user_HouseResourcesInfoList, map);

        }
    }

}
