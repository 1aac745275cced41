/*
 * Sends one remote command for a room's device to a cloud HTTP endpoint and reports the result
 * through the RouteCtrlCallBack given at construction. The command bytes go out Base64-encoded,
 * together with the current user id and the room MAC, and every call creates its own
 * AsyncHttpClient.
 */
package com.alterel.connection;

import com.alterel.constans.Configs;
import com.alterel.http.AsyncHttpClient;
import com.alterel.http.JsonHttpResponseHandler;
import com.alterel.http.RequestParams;
import com.renn.rennsdk.codec.Base64;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 云端路由器处理类 - 对正在使用的路由器发远程命令
 * 
 * @Mark 只做处理远程路由器命令, 不涉及TCP连接等等其他操作
 *
 */
public class XMgerRemoteControlHandler {

	/**
	 * Both response paths call this without a null check, so a null callback fails only once a
	 * reply arrives.
	 */
	private RouteCtrlCallBack callBack;

	public interface RouteCtrlCallBack {
		public void sendRouteCmdSuccess();
		public void sendRouteCmdFailure();
	}
	
	public XMgerRemoteControlHandler(RouteCtrlCallBack callBack) {
		this.callBack = callBack;
	}

	public void sendRouteCtrlCmd(String roomMac, byte[] cmd) {

		String url = "http://cloud-api.example:8080/sport/control_room_dev";

		RequestParams params = new RequestParams();
		params.add("user_id", Configs.getInstance().getUserId()+"");
		params.add("room_mac", roomMac);
		// Raw command bytes are Base64-encoded into text so they can travel as a form parameter.
		String orderBase64 = new String(Base64.encodeBase64(cmd));
		params.add("control_cmd", orderBase64);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				callBack.sendRouteCmdSuccess();
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				callBack.sendRouteCmdFailure();
			}
		});
	}
}
