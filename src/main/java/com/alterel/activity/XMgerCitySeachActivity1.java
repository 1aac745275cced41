/*
 * Lets the user pick a place and returns it to the calling screen as a Bundle holding
 * searchedCity, geoLat and geoLng. A place can come from a typed suggestion or a history entry
 * (each geocoded asynchronously), from tapping a map POI and then its marker, or from a one-shot
 * device fix. Every route writes into the shared bundle_main, and
 * putExtrasToXMgerOutdoorFragmentMain sets the result and finishes; most routes call it only once
 * both a name and coordinates are present. Two location managers run side by side: one drives the
 * map's my-location layer through activate and deactivate, the other serves the locate button with
 * a six-second timeout.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.alterel.widget.AutoClearComplete;
import com.alterel.widget.MessageDialog;
import com.alterel.widget.XMgerSildingFinishLayout_LinearLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XMgerCitySeachActivity1 extends XMgerBaseActivity implements PoiSearch.OnPoiSearchListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener,
		AMap.OnPOIClickListener, AMap.OnMarkerClickListener,LocationSource, AMap.CancelableCallback, AMapLocationListener{

	/**
	 * Result code passed to setResult each time a place is returned to the caller.
	 */
	public static final int RESULT_CODE_PLACE = 1;
	private ListView lv_history;
	/**
	 * Backing list of the history ListView. It is changed in place, for example by addFirst when a
	 * suggestion is picked, and adapter_history is then notified.
	 */
	private LinkedList<String> listString_history;
	private ArrayAdapter<String> adapter_history;
	/**
	 * Rebuilt from each input-tips response. The suggestion click handler reads the tapped item
	 * from whichever adapter is current.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Serves the locate button with amapListener. stopLocation sets it to null, and onClick gets a
	 * new instance when it finds it null.
	 */
	private LocationManagerProxy mLocationManagerProxy = null;
	private GeocodeSearch geocoderSearch;
	private ProgressDialog progDialog = null;
	private PoiSearch.Query query;
	private AutoClearComplete etLoaction; 
	private PoiResult poiResult; 
	private MessageDialog messageDialog;
	private MapView mapView; 
	private AMap aMap;
	private Marker marker;
	private AMapLocation aMapLocation;
	private aMapLocationListener amapListener;
	private String adCode;
	private TextView text_location;
	private String newText;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Feeds the map's my-location layer through this activity's AMapLocationListener methods.
	 * deactivate sets it to null, and activate recreates it.
	 */
	private LocationManagerProxy mAMapLocationManager;

	@ViewInject(R.id.location_history)
	private RelativeLayout onKeySearch;
	private String addressName;
	private LatLonPoint latLonPoint = new LatLonPoint(39.90865, 116.39751);
	private Intent intent;
	/**
	 * Shared result state under the keys searchedCity, geoLat and geoLng. Every selection route
	 * writes here, and putExtrasToXMgerOutdoorFragmentMain sends it back. A missing coordinate
	 * reads as 0.0 through getDouble, which is why the readiness checks compare against 0.
	 */
	private Bundle bundle_main;
	/**
	 * Picks both the input keys read in onCreate and the output key amapStart or amapEnd used when
	 * returning the result.
	 */
	private boolean isAmapStart;
	private RelativeLayout immersive_com;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmger_city_search);
		immersive_com = (RelativeLayout)findViewById(R.id.immersive_citySearched);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		text_location = (TextView) findViewById(R.id.text_location);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the same lifecycle calls as the activity; the overrides further down
		// forward onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		intent = getIntent();
		bundle_main = new Bundle();
		// getExtras() must be non-null here. The caller's "isAmapStart" picks the start-point keys
		// (AmapStart/currentCity_amapStart/amapStart) instead of the end-point ones.
		isAmapStart = intent.getBooleanExtra("isAmapStart", false);
		if(intent.getExtras().containsKey(isAmapStart ? "AmapStart" : "AmapEnd")){
			bundle_main.putString("searchedCity", intent.getExtras().getString(isAmapStart ? "currentCity_amapStart" : "currentCity_amapEnd"));
		}
		// onCreate creates both managers, so activate finds mAMapLocationManager non-null and
		// starts no second request of its own.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用removeUpdates()方法来取消定位请求
		// 在定位结束后，在合适的生命周期调用destroy()方法
		// 其中如果间隔时间为-1，则定位只定一次
		mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, this);

		// setPoiSearch and initHistoryLocation run before init, so their listeners exist before
		// any map callback. Their handlers call getLatlon only after init has created
		// geocoderSearch and progDialog.
		setPoiSearch();
		initHistoryLocation();
		init();
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 根据城市名称进行检索经纬度

				getLatlon("方恒国际中心", "010");

			}
		});
		XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) this
				.findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {

				XMgerCitySeachActivity1.this.finish();

			}
		});

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	/**
	 * 初始化AMap对象
	 */
	protected void init() {

		// Handles the locate-button fix. It is kept separate from the activity's own
		// AMapLocationListener methods, which drive the map layer.
		amapListener = new aMapLocationListener();

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		progDialog = new ProgressDialog(this);
		// The map is set up only once; a later call to init reuses the existing AMap.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setPointToCenter(400, 400);
		aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
		aMap.setOnMapLongClickListener(this);// 对amap添加长按地图事件监听器
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setOnPOIClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));//设置自定义定位蓝点图标
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(360);
		// The map will call activate and deactivate on this activity to start and stop feeding
		// locations to the my-location layer.
		aMap.setLocationSource(this);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
		uiSettings.setScaleControlsEnabled(true); 
		aMap.setMyLocationEnabled(true);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {

		aMap.animateCamera(update, 1000, callback);

	}
	/**
	 * 初始化历史记录
	 */
	private void initHistoryLocation() {
		messageDialog = new MessageDialog(XMgerCitySeachActivity1.this);
		lv_history = (ListView) findViewById(R.id.lv_history);
		listString_history = new LinkedList<String>();
		listString_history.add("北京");
		listString_history.add("上海");
		listString_history.add("广州");
		listString_history.add("深圳");
		listString_history.add("杭州");
		adapter_history = new ArrayAdapter<String>(getApplicationContext(), R.layout.autoclearcompletetext_item,
				listString_history);
		lv_history.setAdapter(adapter_history);
		// Returning false leaves the long press unconsumed. The adapter is notified because the
		// dialog receives the list and the position.
		lv_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				messageDialog.showMessageDialog(listString_history, arg2);
				adapter_history.notifyDataSetChanged();
				return false;
			}
		});
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String name = adapter_history.getItem(arg2);
				int len = name.length();
				// Entries longer than 8 characters are taken to be "name code" suggestions with a
				// six-character trailing code. For example, "ABCDE 123456" has length 12, geocodes
				// in "123456" and stores "ABCDE" as the city, from substring(0, 5). Shorter
				// entries are matched only against the five preset cities. Any other short entry
				// leaves bundle_main unchanged and starts no lookup.
				if (len>8) {
					getLatlon(name, name.substring(len-6, len));
					bundle_main.putString("searchedCity", name.substring(0, len - 7));
				}else{
					if(name.equals("北京")){
						getLatlon(name, "北京");
						bundle_main.putString("searchedCity", "北京");
					}
					if(name.equals("上海")){
						getLatlon(name, "上海");
						bundle_main.putString("searchedCity", "上海");
					}
					if(name.equals("广州")){
						getLatlon(name, "广州");	
						bundle_main.putString("searchedCity", "广州");
					}
					if(name.equals("深圳")){	
						getLatlon(name, "深圳");
						bundle_main.putString("searchedCity", "深圳");
					}
					if(name.equals("杭州")){	
						getLatlon(name, "杭州");
						bundle_main.putString("searchedCity", "杭州");
					}
				}
				// getLatlon clears the coordinates and looks them up asynchronously; onGeocodeSearched
				// returns the place once they arrive.
				if(bundle_main.getString("searchedCity")!=null&&bundle_main.getDouble("geoLat")!=0&&bundle_main.getDouble("geoLng")!=0){
					showToast();
					putExtrasToXMgerOutdoorFragmentMain(bundle_main);
					overridePendingTransition(0, R.anim.base_slide_right_out);	
				}
			}
		});
	}

	private void setPoiSearch() {
		etLoaction = (AutoClearComplete) findViewById(R.id.locationName_history);
		etLoaction.addTextChangedListener(new TextWatcher() {

			/**
			 * 
			 * 动态获取新搜索的城市
			 *  推荐列表
			 */

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				// The text is trimmed before it is sent as the suggestion keyword.
				newText = s.toString()
						.trim();

				// A new Inputtips request is made on every keystroke. Each response replaces the
				// dropdown adapter, so the last response to arrive wins.
				Inputtips inputTips = new Inputtips(XMgerCitySeachActivity1.this,
						new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						List<String> listString = new ArrayList<String>();
						for (int i = 0; i < tipList.size(); i++) {
							listString
							.add(tipList.get(i).getName() + " " + tipList.get(i).getAdcode());
						}
						adapter = new ArrayAdapter<String>(getApplicationContext(),
								R.layout.autoclearcompletetext_item, listString);
						etLoaction.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
				try {
					inputTips.requestInputtips(newText,"");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		etLoaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String str = adapter.getItem(arg2);
				int len = str.length();

				// The picked suggestion goes to the top of the history list, so a later history
				// tap takes the len>8 branch. That branch requires the adcode to be exactly six
				// characters.
				listString_history.addFirst(str);	
				// str.substring(len - 6, len) is the adcode used as the city filter.
				// str.substring(0, len - 7) drops the space and the code, leaving the name.
				getLatlon(str, str.substring(len - 6, len));
				adapter_history.notifyDataSetChanged();
				bundle_main.putString("searchedCity",str.substring(0, len - 7));
				if(bundle_main.getString("searchedCity")!=null&&bundle_main.getDouble("geoLat")!=0&&bundle_main.getDouble("geoLng")!=0){
					
					putExtrasToXMgerOutdoorFragmentMain(bundle_main);
					overridePendingTransition(0, R.anim.base_slide_right_out);
				}

			}
		});

	}

	/**
	 * Dispatches on the clicked view's id: back returns the current bundle_main as it is, and
	 * location_history starts a one-shot network fix.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_history:
			putExtrasToXMgerOutdoorFragmentMain(bundle_main);
			overridePendingTransition(0, R.anim.base_slide_right_out);

			finish();
			break;
		case R.id.location_history:
			text_location.setText("正在定位中,请稍后...");
			bundle_main.remove("geoLat");// 之前存的地点不是这次要定位的地点
			bundle_main.remove("geoLng");
			// 定位被销毁后重新获取实例
			if (mLocationManagerProxy == null) {
				mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			}
			// The fix arrives in aMapLocationListener.onLocationChanged, which fills bundle_main
			// and returns the result.
			mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, amapListener);
			// After 6000 ms the request is torn down if no fix has been recorded. The check reads
			// aMapLocation, which only the button listener sets.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (aMapLocation == null) {
						stopLocation();// 销毁掉定位
					} 
				}
			}, 6000);


			// The coordinates were cleared above; the listener returns the place once the fix
			// arrives.
			if(bundle_main.getString("searchedCity")!=null&&bundle_main.getDouble("geoLat")!=0&&bundle_main.getDouble("geoLng")!=0){
				showToast();
				putExtrasToXMgerOutdoorFragmentMain(bundle_main);
				overridePendingTransition(0, R.anim.base_slide_right_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Whatever bundle_main holds is returned, even if it has no coordinates.
		putExtrasToXMgerOutdoorFragmentMain(bundle_main);
		finish();
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}


	/**
	 * Wraps the bundle under amapStart or amapEnd, sets RESULT_CODE_PLACE and finishes. Callers
	 * call overridePendingTransition afterwards so that finishing uses the slide-out animation.
	 */
	private void putExtrasToXMgerOutdoorFragmentMain(Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra(isAmapStart ? "amapStart" : "amapEnd", bundle);
		setResult(RESULT_CODE_PLACE, intent);
		finish();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		Toast.makeText(XMgerCitySeachActivity1.this, result.toString(), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Error codes map to messages: 0 is success, 27 shows error_network, 32 shows error_key, and
	 * anything else shows error_other followed by the code. On success only a result whose query
	 * equals the stored query is examined. A toast appears when it has neither POIs nor suggested
	 * cities.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();
					if ((poiItems == null || poiItems.size() <= 0)
							&& (suggestionCities == null || suggestionCities.size() <= 0)) {
						Toast.makeText(XMgerCitySeachActivity1.this, R.string.no_result,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(XMgerCitySeachActivity1.this, R.string.no_result,
						Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(XMgerCitySeachActivity1.this, R.string.error_network,
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(XMgerCitySeachActivity1.this, R.string.error_key,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(XMgerCitySeachActivity1.this,
					getString(R.string.error_other) + rCode, Toast.LENGTH_SHORT)
					.show();
		}
		
		
	}

	/**
	 * Cancels amapListener's updates and destroys the manager. Setting the field to null makes
	 * onClick create a fresh instance next time.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(amapListener);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {//经纬度地址信息回调函数
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first geocode match is used.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);

				bundle_main.putDouble("geoLat", address.getLatLonPoint().getLatitude());
				bundle_main.putDouble("geoLng", address.getLatLonPoint().getLongitude());
				// Returns at once when a name was already stored. This is the step that completes
				// the history and suggestion routes, whose own checks run before the coordinates
				// arrive.
				if (bundle_main.getString("searchedCity") != null) {// 地点的经纬度到了才带回
					putExtrasToXMgerOutdoorFragmentMain(bundle_main);
					overridePendingTransition(0, R.anim.base_slide_right_out);
				}


			} else {
				Toast.makeText(XMgerCitySeachActivity1.this, result.toString(), Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(XMgerCitySeachActivity1.this, "网络异常", Toast.LENGTH_SHORT)
			.show();
		} else if (rCode == 32) {
			Toast.makeText(XMgerCitySeachActivity1.this, "关键字有误", Toast.LENGTH_SHORT)
			.show();
		} else {
			Toast.makeText(XMgerCitySeachActivity1.this, "其他有误", Toast.LENGTH_SHORT)
			.show();
		}

	}


	@SuppressLint("ShowToast")
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {//经纬度逆编码转换信息回调函数
		// Shows the formatted address with a suffix; it does not change bundle_main.
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) { 
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				Toast.makeText(XMgerCitySeachActivity1.this, addressName, Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * 根据城市名称进行检索经纬度
	 * @param name		所要检索的地点
	 * @param cityName	所要检索的城市
	 */ 
	public void getLatlon(final String name, String cityName) {
		showDialog();
		// Clearing the previous coordinates here means no earlier place can be returned with this
		// place's name before onGeocodeSearched runs.
		bundle_main.remove("geoLat");// 上一个地点的经纬度不属于这次查找的地点
		bundle_main.remove("geoLng");
		GeocodeQuery query = new GeocodeQuery(name, cityName);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	/**
	 * 根据经纬度进行地址名称检索
	 * @param latLonPoint	经纬度
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		showDialog();
		// The reverse lookup goes through the same geocoderSearch, so its result arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 显示进度对话框
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// The dialog is cancelable, so the user can dismiss it while a lookup is still pending.
		// The callback still runs and dismisses it again.
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 隐藏进度对话框
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private void showToast() {
	}
	/**
	 * 监听移动地图
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
	}
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onMapLongClick(LatLng position) {
	}
	@Override
	public void onMapClick(LatLng position) {

	}
	/**
	 * 监听点击Marker
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns the place stored by the last onPOIClick, which is the only shown code that adds
		// markers. It then clears the map. Returning false leaves the map's default marker
		// handling in place.
		marker.showInfoWindow();
		NaviPara naviPara = new NaviPara();
		naviPara.setTargetPoint(marker.getPosition());
		naviPara.setNaviStyle(4);

		putExtrasToXMgerOutdoorFragmentMain(bundle_main);
		overridePendingTransition(0, R.anim.base_slide_right_out);
		aMap.clear();
		return false;
	}

	@Override       
	public void onTouch(MotionEvent arg0) {
	}
	@Override
	public void onPOIClick(Poi poi) {//点击图标或poi获得经纬度
		//点击地图显示信息
		aMap.clear();
		MarkerOptions markOptiopns = new MarkerOptions();
		markOptiopns.position(poi.getCoordinate());

		TextView textView = new TextView(getApplicationContext());

		textView.setText(poi.getName());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundResource(R.drawable.custom_info_bubble);


		// The styled TextView is rendered to a bitmap and used as the marker icon, giving a name
		// bubble in place of a pin.
		markOptiopns.icon(BitmapDescriptorFactory.fromView(textView));

		// The POI is stored but not returned yet. It is returned by a tap on its marker or by
		// going back.
		bundle_main.putString("searchedCity", poi.getName());
		bundle_main.putDouble("geoLat", poi.getCoordinate().latitude);
		bundle_main.putDouble("geoLng", poi.getCoordinate().longitude);
		
		aMap.addMarker(markOptiopns);

	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// This stops only the button's location manager. The map-layer manager is stopped by
		// deactivate.
		stopLocation();//暂停定位
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onLocationChanged(Location arg0) {
		arg0.setAccuracy(1000.0f);
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}
	@Override
	public void onProviderEnabled(String arg0) {

	}
	@Override
	public void onProviderDisabled(String arg0) {

	}
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes reach the map layer only while it is activated, which is when mListener is set.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			if (marker != null) {
				marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
						.getLongitude()));
			}

			// Each fix rotates the my-location icon to match the camera bearing. It also replaces
			// the activity as camera listener with an empty one.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition arg0) {
				}

				@Override
				public void onCameraChangeFinish(CameraPosition arg0) {
				}
			});
		}
	}
	/**
	 * 接口callback 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// A 2000 ms repeating request starts only when no manager exists, as after deactivate. The
		// manager created in onCreate already sends its fixes here.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}
	/**
	 * 接口callback 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener stops forwarding to the map even if a fix is still on its way.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	@Override
	public void onFinish() {

	}
	/**
	 * Receives the locate button's one-shot fix and turns it into a result with street as the
	 * name.
	 */
	class aMapLocationListener implements AMapLocationListener {
		@Override
		public void onProviderDisabled(String arg0) {

		}
		@Override
		public void onProviderEnabled(String arg0) {

		}
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}
		@Override
		public void onLocationChanged(Location arg0) {

		}
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (aLocation != null) {
				// Recording the fix stops the 6000 ms timeout in onClick from tearing the request
				// down.
				aMapLocation = aLocation;// 判断超时机制
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				bundle_main.putDouble("geoLat", geoLat);
				bundle_main.putDouble("geoLng", geoLng);
				bundle_main.putString("searchedCity", aLocation.getStreet());
				adCode = aLocation.getAdCode();
				text_location.setText(aLocation.getStreet());
				// If the fix has no street, the coordinates are kept but nothing is returned, and
				// the user stays on this screen.
				if (bundle_main.getString("searchedCity") != null) {// 定位到了才带回
					putExtrasToXMgerOutdoorFragmentMain(bundle_main);
					overridePendingTransition(0, R.anim.base_slide_right_out);
				}
			}
		}
	}
}
