/*
 * Runs a keyword POI search within one city for the host SearchActivity and lists the results;
 * tapping a row saves its address and coordinates to preferences and asks the activity to change
 * location. The activity starts a query through CommonCallback.search, which reads its search box.
 * Results arrive in onGetPoiResult and are converted into PointEntity rows in mDataResoureces,
 * which poiSearchAdapter displays.
 */
package com.welsatix.hotel.baidumap;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.PoiSearchAdapter;
import com.welsatix.hotel.bean.PointEntity;
import com.welsatix.hotel.lisenter.CommonCallback;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.ToastUtil;
import com.welsatix.hotel.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiFragment extends Fragment implements OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener, CommonCallback {

	private View viewRoot;
	private PoiSearch mPoiSearch;
	private SuggestionSearch mSuggestionSearch = null;
	private ArrayList<PointEntity> mDataResoureces=new ArrayList<PointEntity>();
	private PoiSearchAdapter poiSearchAdapter;
	private ListView listViewPoi;
	private SearchActivity searchActivity;
	private String keyWords;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SearchActivity, or this cast throws ClassCastException; et_search and
		// changeLocation are reached through this reference.
		searchActivity=(SearchActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (viewRoot == null) {
			viewRoot = View.inflate(getActivity(), R.layout.fragment_poi,
					null);
			initView();
		}
		return viewRoot;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Destroys any earlier search objects before creating new ones, because search calls
		// initView again for every query.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		if (mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
		}
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		listViewPoi = (ListView) viewRoot.findViewById(R.id.listViewpoi);
		setSelector(listViewPoi);
		poiSearchAdapter=new PoiSearchAdapter(getActivity(),getActivity(),mDataResoureces);
		listViewPoi.setAdapter(poiSearchAdapter);
		listViewPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PointEntity pointEntity = (PointEntity) poiSearchAdapter.getItem(position);

				// These keys and string coordinates are what LocationFragment.changeLocation reads
				// back; the box is cleared before changeLocation is called.
				PerferenceUtils.getInstance().putData("key_words", pointEntity.getPointAddress());
				PerferenceUtils.getInstance().putData("location_longitude", pointEntity.getPointLongitude()+"");//经度
				PerferenceUtils.getInstance().putData("location_latitude", pointEntity.getPointLatitude()+"");//纬度

				searchActivity.et_search.setText("");
				searchActivity.changeLocation();
			}
		});
	}

	/**
	 * 利用关键字检索
	 */
	private void search(String keyword) {
		// Falls back to UserUtils.getDefaultCity when nothing is stored under
		// Constants.LOCATION_CITY.
		String city=PerferenceUtils.getInstance().getData(Constants.LOCATION_CITY, "");
		if (TextUtils.isEmpty(city)){
			city= UserUtils.getDefaultCity();
		}
		// Each query rebuilds both search objects and the adapter, which still wraps the same
		// mDataResoureces list.
		initView();
		SuggestionSearchOption searchOption = new SuggestionSearchOption();
		searchOption.keyword(keyword);
		searchOption.city(city);
		PoiCitySearchOption options = new PoiCitySearchOption();
		options.city(city);
		options.keyword(keyword);
		// Requests the first page (index 0) with up to 30 results.
		options.pageCapacity(30);
		options.pageNum(0);

		mPoiSearch.searchInCity(options);
	}

	public void setSelector(AbsListView listView) {
		// 0x000000 has zero alpha, so the selector is fully transparent and pressed rows show no
		// highlight.
		ColorDrawable someColor = new ColorDrawable(0x000000);
		listView.setSelector(someColor);


	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {//搜索地点

		// A null or RESULT_NOT_FOUND result shows a toast; any other error than NO_ERROR leaves
		// the list unchanged and shows nothing.
		if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
				//刷新
				if(!mDataResoureces.isEmpty()){
					mDataResoureces.clear();
				}
				List<PoiInfo> allPoi = poiResult.getAllPoi();
				for (PoiInfo info:allPoi){
					String uid = info.uid;
					String name = info.name;
					String address = info.address;
					double latitude = info.location.latitude;
					double longitude = info.location.longitude;

					PointEntity pointEntity=new PointEntity();
					pointEntity.setPointCuid(uid);
					pointEntity.setPointName(name);
					pointEntity.setPointAddress(address);
					pointEntity.setPointLatitude(latitude);
					pointEntity.setPointLongitude(longitude);

					mDataResoureces.add(pointEntity);
				}
				poiSearchAdapter.notifyDataSetChanged();
			}
		}else{
			ToastUtil.toastImage(getActivity(), null, "未找到结果");
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {//地点详情


	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {//地点详情

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {//智能联想搜索

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {

	}

	/**
	 * Entry point from the host: trims the box text, so "  hotel " is searched as "hotel".
	 */
	@Override
	public void search() {
		search(searchActivity.et_search.getText().toString().trim());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the search objects made by the latest initView call.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
	}
}
