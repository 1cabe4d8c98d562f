/*
 * Shows a Baidu map with the device location, keeps a list of nearby places under it, and returns
 * the place the user taps to the host activity as result code 777 with its name, address,
 * coordinates and region fields. onCreateView builds the view once; initView then sets up the map,
 * the POI search and geocoder, the location client and the list adapter. The first location fix
 * centres the map and runs a nearby search. Later map pans, map POI taps and changeLocation refill
 * the same mDataResoureces list that backs the adapter. The POI search listener is swapped at run
 * time, so results go to whichever listener was registered last.
 */
package com.welsatix.hotel.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.welsatix.hotel.R;
import com.welsatix.hotel.lisenter.CsiCallback;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationFragment extends Fragment implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener,CsiCallback {

	private View viewRoot;
	public LocationClient mLocationClient = null;
	public MyLocationListener2 myListener;
	/**
	 * Cleared on the first location fix, so only that fix re-centres the map and starts a nearby
	 * search; later fixes (every 3000 ms) only move the location dot.
	 */
	boolean isFirstLoc = true;
	private PoiSearch poiSearch;
	/**
	 * currentPt and touchType are written by the map click listeners and read by updateMapState to
	 * place the marker.
	 */
	private LatLng currentPt;
	private String touchType;
	private GeoCoder mSearch;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so initView, and with it the location client and search
		// objects, is created only once per fragment instance even when onCreateView runs again.
		if (viewRoot == null) {
			viewRoot = View.inflate(getActivity(), R.layout.fragment_location,
					null);
			initView();
		}
		return viewRoot;
	}

	private ListView mListView;
	MapView mMapView;
	private BaiduMap mBaiduMap;
	private PoiNearbySearchOption poiNearbySearchOption;


	private void initView() {
		mMapView = (MapView) viewRoot.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		 mListView= (ListView) viewRoot.findViewById(R.id.lv);

		// Sets zoom 19 before any fix arrives; the first fix later animates to the same zoom at
		// the device position.
		MapStatusUpdate mapStatus =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(19).build());
		mBaiduMap.setMapStatus(mapStatus);

		// Both search objects report to this fragment at first; method_search and updateMapState
		// later replace the POI search listener.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);


		mIv_location= (ImageView) viewRoot.findViewById(R.id.iv_location);

		///LOCATION
		initBaiDuLocation();
		// Must run after initBaiDuLocation has not yet delivered results that use poiAdapter; the
		// nearby-search callback calls poiAdapter directly.
		method_data();
	}
	/**
	 * Searches within 5000 m of latLng for up to 20 places matching searchString, nearest first.
	 * The option object is reused, so each call overwrites all five settings.
	 */
	private void method_search(String searchString, LatLng latLng) {

		if(poiNearbySearchOption==null){
			poiNearbySearchOption = new PoiNearbySearchOption();
		}
		poiNearbySearchOption.location(latLng);
		poiNearbySearchOption.pageCapacity(20);//poi搜索每页返回的结果条数。
		poiNearbySearchOption.radius(5000);//设置范围
		poiNearbySearchOption.keyword(searchString);//设置附近的关键字
		poiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);


		poiSearch.searchNearby(poiNearbySearchOption);

		// Registered after searchNearby is issued; this listener then stays in place for later
		// searches until updateMapState installs poiListener.
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {// poi周边检索结果回调函数
				if(result!=null&&result.error== SearchResult.ERRORNO.NO_ERROR){
					// The list is cleared and refilled in place because the adapter holds this
					// same ArrayList reference.
					if(!mDataResoureces.isEmpty()){
						mDataResoureces.clear();
					}
					List<PoiInfo> allPoi = result.getAllPoi();
					if(allPoi!=null){
						mDataResoureces.addAll(allPoi);
						poiAdapter.notifyDataSetChanged();
					}
					if(allPoi!=null){
						for(int i=0;i<mDataResoureces.size();i++){
							PoiInfo poiInfo = mDataResoureces.get(i);
							String name = poiInfo.name;
							String address = poiInfo.address;
						}
					}
				}else{
					ToastUtil.toastImage(getActivity(), null, "未找到结果");
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {//搜索详情
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailSearchResult result) {
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result) {//表示在室内检索时，查询指定室内地点的详细信息的异步搜索结果查询指定室内地点的详细信息的异步搜索结果。
			}
		});
	}

	private void initBaiDuLocation() {
		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocationClient = new LocationClient(getActivity());
		myListener = new MyLocationListener2();

		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll coordinates are the ones the map expects, so fixes can be drawn and searched
		// without conversion.
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);// 需要地址
		option.setOpenGps(true);// 需要GPS
		option.setNeedDeviceDirect(false);// 不需要手机方向
		option.setLocationNotify(false);// 需不需要每次位置变化都通知
		option.setIsNeedLocationDescribe(true);// 需不需要通过语义化描述
		// The POI list requested here is what the first fix reads to pick its search keyword.
		option.setIsNeedLocationPoiList(true);// 需不需要备选poi
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(true);
		// 设置定位参数
		mLocationClient.setLocOption(option);
		// 开始定位
		mLocationClient.start();

		//设置定位状态
		MyLocationConfiguration cf = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);

		// NORMAL mode leaves the camera where it is on each fix; true enables the direction arrow
		// and null keeps the default location icon.
		mBaiduMap.setMyLocationConfigeration(cf);
	}
	// ///////////////////////////////////BDlocation////////////////////////////////////
	public class MyLocationListener2 extends BDAbstractLocationListener {
		/**
		 * Runs on every fix; the city is saved to preferences under "city" each time, even when
		 * later fixes skip the map update.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			String city = location.getCity();
			PerferenceUtils.getInstance().putData("city", city);

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// 定图中心坐标，设置地图缩放级别
			if (isFirstLoc) {// 打开应用后，第一次定位，要检索下经过的POI
				isFirstLoc = false;
				// Built before the loop so the posted search uses the fix's coordinates.
				final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder5 = new MapStatus.Builder();
				builder5.target(latLng).zoom(19f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder5.build()));

				if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
					for (int i = 0; i < location.getPoiList().size(); i++) {
						Poi poi = location.getPoiList().get(i);
						final String pointName = poi.getName();
						// Only the first POI's name is used as the keyword; for a list [A, B, C]
						// this searches for A within 5000 m of the fix.
						if(i==0){
							// Posted to myHandler so the search starts from the handler's looper
							// instead of inside the location callback.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
								method_search(pointName, latLng);
								}
							});
						}
					}
				}

			}
		}
	}
	Handler  myHandler=new Handler();
	/**
	 * Shared by the adapter and every result callback; each refresh clears it and adds new entries
	 * rather than replacing the list.
	 */
	private ArrayList<PoiInfo> mDataResoureces=new ArrayList<PoiInfo>();
	private PoiAdapter poiAdapter;
	/**
	 * Last map POI the user tapped; its position is used for the reverse geocode after the detail
	 * search returns.
	 */
	private MapPoi poiCurrent=new MapPoi();
	/**
	 * Filled by the POI detail result and shown first in the list when its name is non-empty;
	 * replaced by an empty PoiInfo when the map stops moving.
	 */
	private PoiInfo infoCurrent=new PoiInfo();

	private final class PoiAdapter extends BaseAdapter {
		private ArrayList<PoiInfo> mMAllPoi;
		public PoiAdapter(ArrayList<PoiInfo> mMAllPoi){
			this.mMAllPoi=mMAllPoi;
		}
		@Override
		public int getCount() {
			return mMAllPoi.size();
		}

		@Override
		public Object getItem(int position) {
			return mMAllPoi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			MyViewHolder  viewHolder=null;
			if(convertView==null){
				viewHolder=new MyViewHolder();
				view=View.inflate(getActivity(), R.layout.item_baidumap_address, null);
				viewHolder.tv_name= (TextView) view.findViewById(R.id.tv_name);
				viewHolder.tv_address= (TextView) view.findViewById(R.id.tv_address);
				view.setTag(viewHolder);
			}else{
				view=convertView;
				viewHolder= (MyViewHolder) view.getTag();
			}

			// Colour is set in both branches because rows are recycled; a reused row that was
			// first would otherwise stay red.
			if(position==0){
				viewHolder.tv_name.setTextColor(getResources().getColor(R.color.red5));
			}else{
				viewHolder.tv_name.setTextColor(getResources().getColor(R.color.black3));

			}
			viewHolder.tv_name.setText(mMAllPoi.get(position).name);
			viewHolder.tv_address.setText(mMAllPoi.get(position).address);
			return view;
		}

		public class MyViewHolder{
			TextView tv_name;
			TextView tv_address;
		}
	}
	private  void  method_data(){
		poiAdapter= new PoiAdapter(mDataResoureces);
		mListView.setAdapter(poiAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the same object held in mDataResoureces; coordinates are sent as
				// strings in the result intent.
				PoiInfo poiInfo= (PoiInfo) poiAdapter.getItem(position);
				String lat = String.valueOf(poiInfo.location.latitude);
				String lon = String.valueOf(poiInfo.location.longitude);
				Intent intent=new Intent();
				intent.putExtra("address",poiInfo.address);
				intent.putExtra("name",poiInfo.name);
				intent.putExtra("longitude",lon);
				intent.putExtra("latitude",lat);
				intent.putExtra("fkDeptIdP",poiInfo.province);//省
				intent.putExtra("fkDeptIdU",poiInfo.city);//市
				intent.putExtra("fkDeptIdA",poiInfo.area);//区
				// The host activity receives result code 777 and is closed immediately after the
				// tap.
				getActivity().setResult(777, intent);
				getActivity().finish();
			}
		});


		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// When a pan or zoom ends, the new map centre is reverse geocoded to refill the
				// list.
				LatLng latLng = mapStatus.target;
				// Resetting here leaves an empty name, so onGetReverseGeoCodeResult does not
				// prepend a previously tapped POI after the map moves.
				infoCurrent=new PoiInfo();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
		});


		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
				{
					@Override
					public void onMapClick(LatLng point)
					{
						touchType = "单击地图";
						currentPt = point;
					}

					@Override
					public boolean onMapPoiClick(MapPoi poi)
					{
						poiCurrent=poi;
						touchType = "单击POI点";
						currentPt = poi.getPosition();
						updateMapState(poi);
						mIv_location.setVisibility(View.INVISIBLE);
						// Returning false leaves the SDK to handle the POI click as it would by
						// default.
						return false;
					}
				});
	}
	/**
	 * Receives nearby results while the fragment itself is the registered POI listener; a failed
	 * or null result shows a toast and leaves the list unchanged.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		Log.i("", "");
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			ArrayList<PoiInfo> allPoi = (ArrayList<PoiInfo>) result.getAllPoi();
			if(!allPoi.isEmpty()){
				for (int i=0;i<allPoi.size();i++){
					String string = allPoi.get(i).name;
					String address = allPoi.get(i).address;
				}
			}
			//刷新
			if(!mDataResoureces.isEmpty()){
				mDataResoureces.clear();
			}
			//根据搜索添加新数据
			mDataResoureces.addAll(allPoi);
			// Null-checked because this callback can run before method_data has created the
			// adapter.
			if(poiAdapter!=null){
				poiAdapter.notifyDataSetChanged();
			}

		}else{
			ToastUtil.toastImage(getActivity(), null, "抱歉，未能找到结果");
		}
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult result) {
	}
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	/**
	 * Rebuilds the list from a reverse geocode: a tapped POI with detail X gives [X, nearby1,
	 * nearby2, ...], while a plain pan gives only the nearby places.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.toastImage(getActivity(), null, "抱歉，未能找到结果");
		}else{
			ArrayList<PoiInfo> allPoi = (ArrayList<PoiInfo>) result.getPoiList();
			if(allPoi!=null&&!allPoi.isEmpty()){
				for (int i=0;i<allPoi.size();i++){
					String string = allPoi.get(i).name;
					String address = allPoi.get(i).address;
				}
			}
			//刷新
			if(!mDataResoureces.isEmpty()){
				mDataResoureces.clear();
			}
			
			if(!TextUtils.isEmpty(infoCurrent.name)){
				mDataResoureces.add(infoCurrent);//地图中心点
			}

			if(mDataResoureces!=null&&allPoi!=null){
				mDataResoureces.addAll(allPoi);//地图中心点的临近位置信息
			}
			if(poiAdapter!=null){
				poiAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 更新地图状态显示面板
	 */
	private void updateMapState(MapPoi poi)
	{
		if (currentPt != null)
		{
			String string = String.format(touchType + ",当前经度： %f 当前纬度：%f",
					currentPt.longitude, currentPt.latitude);
			// clear removes the previous marker so only the newly tapped point is marked.
			MarkerOptions ooA = new MarkerOptions().position(currentPt).icon(bdA);
			mBaiduMap.clear();
			mBaiduMap.addOverlay(ooA);
		}
		// 搜索详情
		poiSearch.setOnGetPoiSearchResultListener(poiListener);
		poiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.getUid()));
	}
	private ImageView mIv_location;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener()
	{
		@Override
		public void onGetPoiResult(PoiResult result)
		{
			Log.i("", "");
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result)
		{
			// 获取Place详情页检索结果
			Log.i("", "");
			infoCurrent.address=result.getAddress();
			infoCurrent.name=result.getName();
			infoCurrent.location=result.location;

			// Chained after the detail result so infoCurrent is already named when
			// onGetReverseGeoCodeResult puts it first in the list.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poiCurrent.getPosition()));
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {

		}
	};
	/**
	 * Searches around coordinates and a keyword that were saved to preferences, then centres the
	 * map there without changing zoom. Both stored coordinates must be numeric strings, since
	 * parseDouble throws on the empty default.
	 */
	@Override
	public void changeLocation() {
		String key_words = PerferenceUtils.getInstance().getData("key_words", "");
		String longitude = PerferenceUtils.getInstance().getData("location_longitude", "");//经度
		String latitude = PerferenceUtils.getInstance().getData("location_latitude", "");//纬度
		method_search(key_words, new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(new LatLng(Double
				.parseDouble(latitude), Double
				.parseDouble(longitude)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		// Shows the location icon again after a POI tap hid it.
		mIv_location.setVisibility(View.VISIBLE);
	}

	/**
	 * Resume, pause and destroy are forwarded so the map view follows the fragment's lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is unregistered and the client stopped before the map is destroyed, so no
		// fix arrives for a destroyed map; the search objects are released last.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mMapView.onDestroy();
		poiSearch.destroy();
		mSearch.destroy();
	}
}
