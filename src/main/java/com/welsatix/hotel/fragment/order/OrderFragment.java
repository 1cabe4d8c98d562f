/*
 * Runs the orders screen: a header showing the current property, a search box, a drop-down filter
 * menu, and eight tabs, each backed by its own TabFragment. Tabs are told what to do through
 * EventBus: selecting a tab posts TabFragmentSelect, and searching posts TabFragmentSearchEvent to
 * the selected tab. The static currentResourceID holds the chosen property. It changes through the
 * property picker, an OrderFragmentLoadState event, or the first property fetched when none is
 * stored. Each of these changes is followed by reloadCurrentPage, which rebuilds every tab.
 * Building the tabs waits until a MainFragmentSelectModel event with position 1 arrives.
 */
package com.welsatix.hotel.fragment.order;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.menu.DropMenuAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.SimpleShopEntity;
import com.welsatix.hotel.bean.event.MainFragmentSelectModel;
import com.welsatix.hotel.bean.event.OrderFragmentLoadState;
import com.welsatix.hotel.bean.event.TabFragmentSearchEvent;
import com.welsatix.hotel.bean.event.TabFragmentSelect;
import com.welsatix.hotel.enums.OrderTabEnum;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.model.HotelResourcesModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.hotel.utils.debug.LogUtil;
import com.welsatix.hotel.utils.file.FileUtil;
import com.welsatix.hotel.utils.window.MInputManager;
import com.welsatix.hotel.widget.dropDownMenu.DropDownMenu;
import com.welsatix.hotel.widget.wheel.DataPickerDialog;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单页面
 */

public class OrderFragment extends BaseFragment {

    @BindView(R.id.header_main_fragment_left)
    RelativeLayout leftLayout;
    @BindView(R.id.header_main_fragment_left_tv)
    TextView leftTv;

    @OnClick({2131296566, 2131296568, 2131297012, 2131297010, 2131297011})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_main_fragment_left:
                showHotelNameWheel();
                break;
            case R.id.someview_search_tv:
                int selectedTabPosition = tablayout.getSelectedTabPosition();
                selectFragment = mFragmentArrays[selectedTabPosition];
                // Tab positions start at 0 and OrderTabEnum positions start at 1. Example: the
                // first tab "待确认" maps to getInstanceByPosition(1).
                OrderTabEnum instanceByPosition = OrderTabEnum.getInstanceByPosition(selectedTabPosition + 1);
                String searchContent = sSearchEdittext.getEditableText().toString();
                //将搜索条件发给当前 tab
                EventBus.getDefault().post(new TabFragmentSearchEvent(instanceByPosition, searchContent));
                break;

        }
    }

    @BindView(R.id.someview_search_layout)
    RelativeLayout searchLayout;
    @BindView(R.id.someview_search_tv)
    TextView searchTv;
    @BindView(R.id.fragment_main_order_tablayout)
    TabLayout tablayout;
    @BindView(R.id.fragment_main_order_viewpager)
    ViewPager viewpager;

    private static final int PAGE_SIZE = 10;
    /**
     * Static, so every instance shares it. It is read once from stored user data when the class
     * loads. A value of 0 makes initView fetch the property list.
     */
    public static int currentResourceID = UserUtils.getCurrentHousereSource();

    @BindView(R.id.someview_search_edittext)
    EditText sSearchEdittext;

    @BindView(R.id.header_main_fragment_title_tv)
    TextView titleTv;

    Unbinder unbinder;
    MyPagerAdapter pagerAdapter;

    View viewRoot;
    /**
     * The order of this array fixes each tab's index, its enum (index + 1) and its page title.
     * Both arrays below are sized to match, 8 slots each.
     */
    String[] tabs = new String[]{"待确认", "今日入住", "今日退房", "已预定", "在住", "已取消", "已确认", "已退房"};
    private TabFragment[] mFragmentArrays = new TabFragment[tabs.length];
    private TabLayout.Tab[] mTabs = new TabLayout.Tab[tabs.length];

    private TabFragment selectFragment;//现在的tab

    /**
     * Keyed by property name and rebuilt on every picker opening. If two properties share a name,
     * the later one overwrites the earlier, and only its id can be chosen.
     */
    private HashMap<String, SimpleShopEntity> resourceIdMap = new HashMap<>();

    MyTabSelectedListener myTabSelectedListener = new MyTabSelectedListener();

    public OrderFragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // viewRoot outlives view destruction, so inflating the layout and setting up the selector
        // happen once. Later creations only bind the views again.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_main_order, null);
            unbinder = ButterKnife.bind(this, viewRoot);
            initSelector();
        } else {
            unbinder = ButterKnife.bind(this, viewRoot);
        }
        // Paired with unregister in onDestroyView, so each created view registers exactly once.
        EventBus.getDefault().register(this);
        return viewRoot;
    }

    @BindView(R.id.list_drop_down_menu)
    DropDownMenu dropDownMenu;
    private List<String> mDatas;

    private void initSelector() {


        // Two labels, one for each drop-down column, passed to DropMenuAdapter.
        mDatas = new ArrayList<>();
        mDatas.add("所有门店");
        mDatas.add("全部渠道");
        dropDownMenu.setOpenAndCloseInterpolator(new LinearOutSlowInInterpolator());
        dropDownMenu.setUpdateInterpolator(new LinearOutSlowInInterpolator());
        dropDownMenu.setAdapter(new DropMenuAdapter(mContext, mDatas));


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Guards initView so the tabs are built once on first selection. Later rebuilds go through
     * reloadCurrentPage.
     */
    private boolean isInitView = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTheFragment(MainFragmentSelectModel model){
        LogUtil.d("get the message MainFragmentSelectModel"+model.toString());
        // Position 1 stands for this screen in the main tab set. Other positions are ignored.
        if(model.getPosition() == 1){
            if (isInitView == false)
                initView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needLoadEvent(OrderFragmentLoadState state) {
        int resourceId = state.getId();
        // An id of 0 keeps the current property and header text. Any other id replaces both before
        // the optional reload.
        if (resourceId != 0) {
            currentResourceID = resourceId;
            leftTv.setText(state.getName());

        }

        // 需要时重新加载当前页面
        if (state.isNeedLoad()) {
            reloadCurrentPage();
        }

    }

    @Override
    public void initView() {
        String housereName = UserUtils.getCurrentHousereSourceName();
        // Falls back to "房源" when no property name is stored. Otherwise the stored name is
        // formatted for the header.
        String title = TextUtils.isEmpty(housereName) ? "房源" : CommonUtils.formatTitleContent(UserUtils.getCurrentHousereSourceName());
        leftTv.setText(title);

        initViewPagerAndTablayout();

        // With no property chosen, the first page of up to 100 properties is fetched, and
        // returnData takes the first one. The presenter is created only on this path.
        if (currentResourceID == 0) {
            presenter = new BasePresenter(requestQueue, this);
            setUrlArrs(USER_HOUSE_RESOURCE);
            HashMap<String, String> map = new HashMap<>();
            map.put("page", "1");
            map.put("rows", "100");

            presenter.requestPostJsonData(USER_HOUSE_RESOURCE, map);
        }
        isInitView = true;

    }

    private void initViewPagerAndTablayout() {
        for (int i = 0; i < tabs.length; i++) {
            TabFragment tabFragment = new TabFragment();
            Bundle bundle = new Bundle();
            // Each TabFragment reads its tab type from this key. Index i maps to enum position i +
            // 1.
            bundle.putSerializable("TabFragment_mCurrentTab", OrderTabEnum.getInstanceByPosition(i + 1));
            tabFragment.setArguments(bundle);
            LogUtil.d("现在tabfragment的id："+tabFragment.myId);
            mFragmentArrays[i] = tabFragment;
            TabLayout.Tab tab = tablayout.newTab().setText(tabs[i]);
            mTabs[i] = tab;
            tablayout.addTab(tab);
        }

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        // With 8 tabs and a limit of 6, from the first tab, tabs 2 to 7 stay alive and only the
        // last one can be destroyed.
        viewpager.setOffscreenPageLimit(6);
        //为其添加 Tab 的选择事件监听器：
        tablayout.addOnTabSelectedListener(myTabSelectedListener);
        // Fills the tab strip from the adapter's page titles and keeps tab and page selection in
        // step.
        tablayout.setupWithViewPager(viewpager);

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentTabPosition = tab.getPosition();
                // Jumps to the page without animation.
                viewpager.setCurrentItem(currentTabPosition,false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 清空 tab、页面和 fragment 数组
     */
    private void clearViews() {
        // Empties the pager and tab strip and removes the event-posting listener before fresh
        // arrays are allocated. initViewPagerAndTablayout then creates new fragments, which get
        // new item ids.
        viewpager.removeAllViews();
        tablayout.removeAllTabs();
        tablayout.removeOnTabSelectedListener(myTabSelectedListener);
        mFragmentArrays = new TabFragment[tabs.length];
        mTabs = new TabLayout.Tab[tabs.length];
    }

    private void initSearch() {
        // Clears the query and hides the keyboard so an old search term isn't carried into a new
        // tab or property.
        sSearchEdittext.setText(null);
        sSearchEdittext.clearFocus();
        MInputManager.hideInputMethod(getActivity(), viewRoot);
    }

    private void reloadCurrentPage() {

        // The order matters: the search is reset first, then the old tabs are dropped, then new
        // fragments are built for the current currentResourceID.
        initSearch();
        clearViews();
        initViewPagerAndTablayout();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(this.getClass().getName()+"onResume");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(this.getClass().getName()+"onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Writes content to fileName through FileUtil on a background thread. onPostExecute adds
     * nothing beyond the default.
     */
    class MyAsyncTask extends AsyncTask {
        private String fileName = "/sdcard/test.txt";
        private String content;
        private Context context;


        public MyAsyncTask(Context con, String content) {
            this.context = con;
            this.content = content;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            LogUtil.d("save file name : " + fileName);
            FileUtil.writeFile(context, fileName, content);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }


    /**
     * On every selection, clears the search and tells the tabs which one is now active. It sends
     * both the enum (position + 1) and the 0-based position.
     */
    final class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            initSearch();
            int currentTabPosition = tab.getPosition();
            OrderTabEnum instanceByPosition = OrderTabEnum.getInstanceByPosition(currentTabPosition+1);
            EventBus.getDefault().post(new TabFragmentSelect(instanceByPosition,currentTabPosition));

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }


    final class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment instances held in mFragmentArrays, so a rebuild of the array
         * changes what the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position];
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags cached fragments by item id. Using the instance's identity
            // hash gives rebuilt fragments new ids, so getItem is called again instead of an old
            // fragment being restored. A plain position id would bring the old ones back.
            return System.identityHashCode(mFragmentArrays[position]);
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }


    public static final String USER_HOUSE_RESOURCE = Constants.userQueryHouseResourcesList;
    public String hotelResourcesId;//房源id
    public String hotelResourcesName;//房源名称

    /**
     * Created only in initView when no property is stored. Otherwise it stays null here.
     */
    public BasePresenter presenter;

    @Override
    public void returnData(String requestUrl, String response) {
        super.returnData(requestUrl, response);
        LogUtil.d("OrderFragment请求到的数据：" + response);
        // Dismissed before parsing, so the waiting dialog closes whatever the response holds.
        mContext.cancelWaitingDialog();
        ResultInfo info = ResultInfo.parse(response);
        if (USER_HOUSE_RESOURCE.equals(requestUrl)) {
            if ("200".equals(info.code)) {
                HotelResourcesModel bean = GsonUtil.fromJson(response, HotelResourcesModel.class);

                if (bean != null) {
                    List<HotelResourcesModel.ResultListBean> mBeanList = bean.getResultList();

                    if (mBeanList != null && !mBeanList.isEmpty()) {
                        // Only the first property is used. Example: a list [A, B] makes A current,
                        // shows A's name in the header, and reloads the tabs for A's id.
                        HotelResourcesModel.ResultListBean resultListBean = mBeanList.get(0);
                        if (resultListBean != null) {
                            hotelResourcesId = resultListBean.getId() + "";
                            hotelResourcesName = resultListBean.getName();

                            leftTv.setText(hotelResourcesName);

                            // The id is turned into a string and then parsed back to an int for
                            // currentResourceID.
                            currentResourceID = Integer.valueOf(hotelResourcesId);
                            reloadCurrentPage();
                        }

                    }
                }
            } else {
                mContext.toastShow(info.msg);
            }
        }
    }


    /**
     * 选择房源弹窗
     */
    private void showHotelNameWheel() {
        // Cleared so that only properties from the current stored JSON can be looked up by name.
        resourceIdMap.clear();
        String housereSourceJson = UserUtils.getHousereSourceJson();
        HotelResourcesModel hotelResourcesModel = GsonUtil.fromJson(housereSourceJson, HotelResourcesModel.class);
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(mContext);

        List<String> mData = new ArrayList<>();
        List<HotelResourcesModel.ResultListBean> resultList = hotelResourcesModel.getResultList();

        // With no stored list, the picker is not shown at all.
        if (resultList == null) {
            return;
        }

        Iterator<HotelResourcesModel.ResultListBean> resultListBeanIterator = resultList.iterator();
        while (resultListBeanIterator.hasNext()) {
            SimpleShopEntity entity = new SimpleShopEntity();
            HotelResourcesModel.ResultListBean resultListBean = resultListBeanIterator.next();

            String key = resultListBean.getName();
            entity.setId(resultListBean.getId());
            entity.setVersionOptimizedLock(resultListBean.getVersionOptimizedLock());
            // recordStatus is kept as the entity's current room source state.
            entity.setCurrentRoomSourceState(resultListBean.getRecordStatus());
            mData.add(key);
            resourceIdMap.put(key, entity);

        }

        DataPickerDialog box = builder.setData(mData)
                .setTitle("取消")
                .setCenterTitle("请选择房源")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String data) {

                        leftTv.setText(CommonUtils.formatTitleContent(data));
                        // The picked name is looked up in the map built above to get its id.
                        SimpleShopEntity simpleShopEntity = resourceIdMap.get(data);
                        int resourceId = simpleShopEntity.getId();
                        currentResourceID = resourceId;
                        //放到本地....
                        PerferenceUtils.getInstance().putData("current_housere_source_name", data);
                        PerferenceUtils.getInstance().putData("current_housere_source_id", resourceId);
                        LogUtil.d("currentResourceId:" + currentResourceID);
                        // The tabs are rebuilt so every TabFragment starts fresh for the newly
                        // chosen property.
                        reloadCurrentPage();

                        mContext.sendBroadcastC();

                    }
                }).create();
        String defaultHouseName = leftTv.getText().toString().trim();
        // Preselects the wheel entry whose text equals the current header text.
        box.setSelection(defaultHouseName);
        box.show();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Gives this screen a white system bar with dark status icons.
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
    }
}
