/*
 * Shows the end screen of network configuration; pressing complete returns FINISHED_WIFI_CONFIG to
 * the caller and closes, letting earlier screens react to the finished setup.
 */
package com.alterel.network;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renlerix.app.R;
import com.alterel.activity.XMgerBaseActivity;
import com.alterel.constans.XMgerResultCode;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class XMgerNetworkConfigFinishedActivity extends XMgerBaseActivity {

	@ViewInject(R.id.btn_complete)
	private Button btn_complete;
	private RelativeLayout immersive_com;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_network_configuration_finish);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_network);
		// On KitKat and later the spacer view is shown and immersive mode is turned on.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			immersive_com.setVisibility(View.VISIBLE);
			//immersion mode
			setImersiveExpersive(this);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.network_title_0);
	}

	@OnClick(R.id.btn_complete)
	public void onCompClick(View v) {
		// Callers waiting with startActivityForResult receive this code as the signal that
		// configuration ended.
		setResult(XMgerResultCode.FINISHED_WIFI_CONFIG);
		finish();
	}

}
