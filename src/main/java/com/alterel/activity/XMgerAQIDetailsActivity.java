/*
 * Reads the room from the intent, then posts the current user's id and the room's MAC to the
 * air-data address and shows the two readings from the reply. room is set only in loadData, so
 * that must have run before initComponentData reads it for the title and the request. Both reply
 * paths switch to the UI thread before they touch views or toasts.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.http.SimpleAsyncHttpClient;
import com.alterel.utils.XMgerColorsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * A room's indoor air: PM2.5 and VOC from get_pm25, each coloured by its level.
 */
public class XMgerAQIDetailsActivity extends XMgerBaseActivity {

	@ViewInject(R.id.tv_pm25_value)
	private TextView tv_pm25_value;
	@ViewInject(R.id.tv_voc_value)
	private TextView tv_voc_value;
	private XMgerRoom room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_aqi_detail);
		super.onCreate(savedInstanceState);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, R.string.app_ilight);
	}

	@Override
	protected void loadData(Intent intent) {
		// The intent must carry an XMgerRoomParcel under ROOM_PARCEL; without one the extra is
		// null and reading .room throws.
		room = ((XMgerRoomParcel) intent.getParcelableExtra("ROOM_PARCEL")).room;
	}

	@Override
	protected void initComponentData(Intent intent) {
		setPageTitle(room.getRoomName());
		SimpleAsyncHttpClient client = new SimpleAsyncHttpClient()
				.appendArgs("user_id", xContext.getUserInfo().getUserId())
				.appendArgs("room_mac", room.getMac());
		try {
			client.post(XMgerWebConfig.WEB_AIQ_DATA_GET_URL, new SimpleAsyncHttpClient.OnResponseListener() {
				@Override
				public void onResponse(final JSONObject json) {
					runOnUiThread(new Runnable() {
						public void run() {
							// A reply without code counts as a failure, because the default is -1;
							// a missing pm25 or voc reads as 0.
							if (json.optInt("code", -1) == 0) {
								showAirData(json.optInt("pm25"), json.optInt("voc"));
							} else {
								xContext.toastShow(R.string.alert_failed_loading_data);
							}
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						public void run() {
							xContext.toastShow(R.string.alert_network_anomaly);
						}
					});
				}
			});
		} catch (UnsupportedEncodingException e) {
			// If the request cannot be encoded, nothing is sent and the user sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * Each value is printed as a plain number and coloured from that same number, e.g. 35 shows as
	 * "35" in the colour getColorDevicePm25(35) returns.
	 */
	private void showAirData(int pm25, int voc) {
		tv_pm25_value.setText(String.valueOf(pm25));
		tv_pm25_value.setTextColor(XMgerColorsUtils.getColorDevicePm25(pm25));
		tv_voc_value.setText(String.valueOf(voc));
		tv_voc_value.setTextColor(XMgerColorsUtils.getColorDeviceVoc(voc));
	}
}
