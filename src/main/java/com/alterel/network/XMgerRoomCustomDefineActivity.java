/*
 * Lets the user type a custom room name and returns it to the caller with result code
 * FINISHED_CREATE_ROOM_INFO, along with an icon value of 0.
 */
package com.alterel.network;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renlerix.app.R;
import com.alterel.activity.XMgerBaseActivity;
import com.alterel.constans.XMgerResultCode;
import com.alterel.utils.XMgerColorsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*
 * 自定义房间
 */
public class XMgerRoomCustomDefineActivity extends XMgerBaseActivity {
	@ViewInject(R.id.btn_pic_choose)
	private Button btn_pic_choose;
	@ViewInject(R.id.input_room_name)
	private EditText input_room_name;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	private RelativeLayout immersive_com;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and on API 19 and later the immersive header is
		// made visible.
		setContentView(R.layout.xmger_room_custom_define);
		//初始化布局
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_roomCustom);
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.network_custom_define_room);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back,R.string.network_select_ilight_position);
	}

	@OnClick({R.id.btn_confirm,R.id.btn_pic_choose})
	public void onCompClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String roomName = input_room_name.getText().toString();
			// An empty name leaves the screen open with no result set, so the caller's
			// onActivityResult sees nothing from this button.
			if (!XMgerColorsUtils.isEmptyString(roomName)) {
				Intent data = new Intent();
				data.putExtra("roomName", roomName);
				data.putExtra("roomIconUri", 0);
				setResult(XMgerResultCode.FINISHED_CREATE_ROOM_INFO, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
