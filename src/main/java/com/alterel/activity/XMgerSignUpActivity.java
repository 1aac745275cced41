/*
 * Both buttons share one click handler, and both require a phone number. The code request sends
 * only the phone; registration adds the hashed password and whatever is in the verify-code field.
 * post() sends the form and turns the reply into a toast on the UI thread. It closes the page only
 * after a successful registration.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renlerix.app.R;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.http.SimpleAsyncHttpClient;
import com.alterel.utils.MD5Helper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Registration by phone: asks the server for a verify code, then registers phone, verify code and
 * password (MD5, as login sends it).
 */
public class XMgerSignUpActivity extends XMgerBaseActivity {

	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.verify_code)
	private EditText verify_code;
	@ViewInject(R.id.password)
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_sign_up);
		super.onCreate(savedInstanceState);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
	}

	@Override
	protected void initComponentData(Intent intent) {
		String pageTitle = intent.getStringExtra("pageTitle");
		// A missing pageTitle extra gives an empty title rather than null.
		setPageTitle(pageTitle == null ? "" : pageTitle);
	}

	@OnClick({R.id.btn_send_code, R.id.btn_sign_up})
	public void onCompClick(View v) {
		String phoneNum = phone.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			xContext.toastShow(R.string.please_input_phone_num);
			return;
		}
		// One client is made per click; the registration branch appends its fields to this same
		// client.
		SimpleAsyncHttpClient client = new SimpleAsyncHttpClient().appendArgs("phone", phoneNum);
		if (v.getId() == R.id.btn_send_code) {
			post(client, XMgerWebConfig.WEB_MESSAGE_VERTIFIED, R.string.alert_verify_code_sent, R.string.alert_failed_send_code);
		} else {
			String pwd = password.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				xContext.toastShow(R.string.alert_empty_password);
				return;
			}
			// The verify code is not checked here; an empty one is sent as it is.
			client.appendArgs("passwd", MD5Helper.encryptMd5(pwd)).appendArgs("verify_code", verify_code.getText().toString());
			post(client, XMgerWebConfig.WEB_SIGN_UP_URL, R.string.alert_success_sign_up, R.string.alert_failed_sign_up);
		}
	}

	/**
	 * code 0 shows okMsgId (and closes the page after registering), any other reply failMsgId.
	 */
	private void post(SimpleAsyncHttpClient client, final String url, final int okMsgId, final int failMsgId) {
		try {
			client.post(url, new SimpleAsyncHttpClient.OnResponseListener() {
				@Override
				public void onResponse(final JSONObject json) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (json.optInt("code", -1) == 0) {
								xContext.toastShow(okMsgId);
								// The URL tells the two requests apart: after a code is sent the
								// page stays open so the user can register.
								if (url.equals(XMgerWebConfig.WEB_SIGN_UP_URL)) {
									finish();
								}
							} else {
								xContext.toastShow(failMsgId);
							}
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						public void run() {
							// A network error shows the same message for both requests.
							xContext.toastShow(R.string.alert_network_anomaly);
						}
					});
				}
			});
		} catch (UnsupportedEncodingException e) {
			// An encoding failure sends nothing and shows no message.
			e.printStackTrace();
		}
	}
}
