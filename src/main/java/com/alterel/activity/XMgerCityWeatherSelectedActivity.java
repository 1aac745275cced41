/*
 * Shows a city list screen and requests AMap network-based location fixes while it is open. init
 * registers this activity as the AMap listener in onCreate, and onDestroy removes the updates and
 * destroys the proxy, so location requests last as long as the activity. The AMap callback reads
 * latitude and longitude only when the fix reports no error.
 */
package com.alterel.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerix.app.R;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class XMgerCityWeatherSelectedActivity extends Activity implements AMapLocationListener {

	@ViewInject(R.id.back_Icontrol1)
	private TextView back_Icontrol1;
	
	@ViewInject(R.id.imageView1)
	private TextView tv_title;
	
	@ViewInject(R.id.delete_city_imageView)
	private ImageView delete_city_imageView;
	
	@ViewInject(R.id.listView_city)
	private ListView listView_city;
	
	/**
	 * Created in init and released in stopLocation; it is used from onCreate to onDestroy.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmger_citylocation);
		
		init();
		initViews();
	}
	
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// network-based location, every 60 s or 15 m
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60*1000, 15, this);
		// With GPS disabled, only the network provider supplies fixes.
		mLocationManagerProxy.setGpsEnable(false);
	}
	
	private void initViews(){
		// Fills the @ViewInject fields and binds onMulClick; until this runs, those fields are
		// null.
		ViewUtils.inject(this);
	}
	
	@OnClick(value={R.id.back_Icontrol1,R.id.imageView1,R.id.delete_city_imageView,R.id.listView_city})
	public void onMulClick(View v){
		
		// Only the back control acts, by finishing the screen; the other bound views fall through
		// to default.
		switch (v.getId()) {
		case R.id.back_Icontrol1:
			finish();
			break;

		default:
			break;
		}
	} 
	
	
	private void stopLocation(){
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this listener and destroys the proxy after the base teardown.
		stopLocation();// 离开时不再定位
	}
	
	/**
	 * These android Location callbacks belong to the listener interface and are left empty; fixes
	 * arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The null check runs first, so getAMapException is never called on a missing fix; error
		// code 0 means the fix is usable.
		if(amapLocation != null&& amapLocation.getAMapException().getErrorCode() == 0){
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
		}
	}

}
