/*
 * Pushes locally changed room and device rows to the server. reportLocalDB runs two passes, rooms
 * then devices. Each pass checks a change flag in Configs, loads every row of its table through
 * DbUtils, and sends one asynchronous POST for each row whose oper type is 1 or -1. Counter fields
 * shared between the loop and the response callbacks track how many rows were sent and how many
 * the server accepted, and the flag is cleared only when the two match. Any exception in a pass is
 * caught and dropped, so a failure leaves the flag set for the next call.
 */
package com.alterel.db;

import android.content.Context;
import android.util.Log;

import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.http.SimpleAsyncHttpClient;
import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLoacalDBHandler {
    private static final String TAG = "ReportLoacalDBHandler";

    private Context context;
    private SimpleAsyncHttpClient httpClient;

    private int responseCode = 1;
    /**
     * reportSuccCnt and changedCnt belong to the room pass; they are reset at the start of each
     * pass and compared inside the callbacks.
     */
    private int reportSuccCnt = 0;
    private int changedCnt = 0;
    /**
     * Device-pass counterparts of the room counters above.
     */
    private int devReportSuccCnt = 0, devChangedCnt = 0;

    public ReportLoacalDBHandler(Context context) {
        this.context = context;
        this.httpClient = new SimpleAsyncHttpClient();
    }

    /**
     * @desc 将本地数据库修改的数据上传到服务端
     */
    public void reportLocalDB() {
        // Both passes only dispatch requests, so reportLocalDB returns before any server response
        // arrives.
        reportChangedRoomData(); // 上传房间数据
        reportDeviceData(); // 上传设备数据
    }

    /**
     * @desc 上传修改过的房间数据
     */
    private void reportChangedRoomData() {
        try {
            // Nothing is sent unless Configs marks the room table as changed, so a call with no
            // local edits makes no requests.
            if (Configs.getInstance().isRoomTableChange()) {
                DbUtils dbUtils = XMgerConstants.getDataBaseInstance(context);
                final List<XMgerRoom> rooms = dbUtils.findAll(XMgerRoom.class);
                // The rows are already in the returned list when the DbUtils instance is closed,
                // so the loop below works on that list only.
                dbUtils.close();
                if (rooms != null) {
                    changedCnt = 0;
                    reportSuccCnt = 0;
                    for (int i = 0; i < rooms.size(); i++) {
                        final XMgerRoom room = rooms.get(i);
                        responseCode = 1;
                        // Only rows with oper type 1 or -1 are reported; other rows are skipped
                        // and do not count toward changedCnt.
                        if (room.getOperType() == 1 || room.getOperType() == -1) {
                            changedCnt++;
                            // Each reported row gets its own client, so the arguments appended
                            // next make up that row's request alone.
                            httpClient = new SimpleAsyncHttpClient();

                            httpClient.appendArgs("user_id", Configs
                                    .getInstance().getUserId() + "");
                            httpClient.appendArgs("room_name",
                                    room.getRoomName());

                            httpClient.appendArgs("icon_res_id",
                                    room.getIconResId() + "");
                            httpClient.appendArgs("icon_url",
                                    room.getIconUri());

                            httpClient.appendArgs("room_ip", room.getIp());
                            httpClient
                                    .appendArgs("room_mac", room.getMac());

                            httpClient.appendArgs("ilight_ssid",
                                    room.getiLightSSID());
                            httpClient.appendArgs("ilight_pwd",
                                    room.getiLightPwd());

                            httpClient.appendArgs("route_ssid", room.getRouteSSID());
                            httpClient.appendArgs("route_pwd",
                                    room.getRoutePwd());

                            httpClient.appendArgs("port", String.valueOf(room.getPort()));

                            httpClient.appendArgs("oper_type",
                                    String.valueOf(room.getOperType()));

                            // 上传到服务器
                            httpClient.post(
                                    XMgerWebConfig.WEB_REPORT_ROOM_URL,
                                    new SimpleAsyncHttpClient.OnResponseListener() {
                                        @Override
                                        public void onResponse(
                                                JSONObject response) {
                                            try {
                                                int code = response
                                                        .getInt("code");
                                                // Only code 0 counts as success. Any other code, or
                                                // a missing code that throws JSONException, leaves
                                                // the count short.
                                                if (code == 0) {
                                                    responseCode = 0;
                                                    reportSuccCnt++;
                                                    // When the last changed row is acknowledged (for
                                                    // example, 3 rows sent and the 3rd success arrives),
                                                    // the room change flag is cleared. If any request
                                                    // fails, the flag stays set and every changed row is
                                                    // sent again on the next call.
                                                    if (reportSuccCnt == changedCnt) {
                                                        Configs.getInstance()
                                                                .setRoomTableChangeStatus(false);
                                                        Log.d(TAG,
                                                                "-------------------数据上报成功-------------------");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @desc 上报修改过的数据
     */
    private void reportDeviceData() {
        // 上传设备数据
        try {
            Log.d(TAG, "------------------开始上报数据---------------------");
            // Same gate as the room pass, applied to the device change flag.
            if (Configs.getInstance().isDeviceTableChange()) {
                DbUtils dbUtils = XMgerConstants.getDataBaseInstance(context);
                List<XMgerControlDevice> devices = dbUtils
                        .findAll(XMgerControlDevice.class);
                dbUtils.close();
                if (devices != null) {
                    devReportSuccCnt = 0;
                    devChangedCnt = 0;
                    for (int i = 0; i < devices.size(); i++) {
                        final XMgerControlDevice device = devices.get(i);
                        responseCode = 1;
                        // Same oper type filter as for rooms: only 1 or -1 is sent.
                        if (device.getOperType() == -1 || device.getOperType() == 1) {
                            devChangedCnt++;
                            httpClient = new SimpleAsyncHttpClient();
                            httpClient.appendArgs("user_id", Configs
                                    .getInstance().getUserId() + "");
                            httpClient.appendArgs("dev_name",
                                    device.getDevName());

                            httpClient.appendArgs("dev_num",
                                    device.getDevNum());
                            httpClient.appendArgs("dev_type",
                                    device.getDevType() + "");
                            httpClient.appendArgs("dev_settings",
                                    device.getDevSettings());

                            httpClient.appendArgs("dev_ircode",
                                    String.valueOf(device.getDevExistIrcode()));

                            // Each device is tied to its room by room_name, not by an id.
                            httpClient.appendArgs("room_name",
                                    device.getRoomName());

                            httpClient.appendArgs("oper_type",
                                    String.valueOf(device.getOperType()));

                            // 上传到服务器
                            httpClient.post(
                                    XMgerWebConfig.WEB_REPORT_ROOM_DEVICE_URL,
                                    new SimpleAsyncHttpClient.OnResponseListener() {
                                        @Override
                                        public void onResponse(
                                                JSONObject response) {
                                            try {

                                                int code = response
                                                        .getInt("code");
                                                if (code == 0) {
                                                    responseCode = 0;
                                                    devReportSuccCnt++;
                                                    // Clears the device flag only after all
                                                    // devChangedCnt requests have returned code 0, as in
                                                    // the room pass.
                                                    if (devReportSuccCnt == devChangedCnt) {
                                                        Configs.getInstance()
                                                                .setDeviceTableChangeStatus(false);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        }
                    }
                }
            }
            // Logged once the requests are dispatched, not when the server has answered.
            Log.d(TAG, "------------------开始上报完成---------------------");

        } catch (Exception e) {
        }
    }
}
