/*
 * Checks the two fields locally and passes a non-empty account and password to
 * XMgerBusManager.onLogin; the sign-up button goes through the same manager with the register
 * title. Of this class's own code, only onActivityResult closes the page, and only for
 * FINISHED_LOGIN, so any other result leaves the form open for another try.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.db.XMgerBusManager;
import com.alterel.network.XMgerNetworkConfigSimpleActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Login form: hands account and password to XMgerLoginActivity and closes once it reports a login
 * (result 3).
 */
public class XMgerPreviewLoginActivity extends XMgerBaseActivity {

	@ViewInject(R.id.account)
	private EditText account;
	@ViewInject(R.id.password)
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_login);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.user_login);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, R.string.app_ilight);
	}

	@OnClick({R.id.btn_login, R.id.btn_sign_up})
	public void onCompClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String acc = account.getText().toString();
			String pwd = password.getText().toString();
			// Account is checked before password, so with both empty only the phone-number prompt
			// appears; nothing trims spaces, so a field of spaces passes.
			if (TextUtils.isEmpty(acc)) {
				xContext.toastShow(R.string.please_input_phone_num);
			} else if (TextUtils.isEmpty(pwd)) {
				xContext.toastShow(R.string.alert_empty_password);
			} else {
				XMgerBusManager.onLogin(this, acc, pwd);
			}
			break;
		case R.id.btn_sign_up:
			XMgerBusManager.onSignUp(this, xContext, getString(R.string.register));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the switchWIFI extra holds, a finished login closes this page; when the network
		// setup page is started, it takes this page's place.
		if (resultCode == XMgerResultCode.FINISHED_LOGIN) {
			// 从云端模式提示而来：登录后继续为该房间配网
			if (getIntent().getIntExtra("switchWIFI", 0) == XMgerResultCode.SWITCH_INTO_CLOUND) {
				XMgerRoomParcel roomParcel = getIntent().getParcelableExtra("ROOM_PARCEL");
				Intent intent = new Intent(this, XMgerNetworkConfigSimpleActivity.class);
				intent.putExtra("ROOM_PARCEL", roomParcel);
				startActivity(intent);
			}
			finish();
		}
	}
}
