/*
 * Drives the smart-control entry page, where the user adds a lighting device either through the
 * network-config screen or through a one-key offline mode. In one-key mode it turns Wi-Fi on if
 * needed, lists nearby access points whose SSID starts with XMgerConstants.ILIGHT_WIFI_PREFFIX,
 * and moves the phone onto the chosen one with XMgerWifiSwitchTask. It then reads the device MAC
 * over an XMgerHiLinkManager connection and saves a room plus a default light device in the local
 * database. Once rooms exist, whether saved here, fetched by QR code or synced from the server
 * after login, the container is replaced with XMgerNavIndoorlFragment. The Wi-Fi helpers are built
 * in onCreateView, so every click handler and scan method depends on that having run.
 */
package com.alterel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerBusManager;
import com.alterel.db.XMgerDataSync;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerNetworkConfigActivity;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.network.XMgerRoomManagerActivity;
import com.alterel.network.XMgerWifiAdmin;
import com.alterel.network.XMgerWifiAutoConnectManager;
import com.alterel.task.XMgerWifiSwitchTask;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.web.XMgerWebInterceptor;
import com.alterel.web.XMgerWebJsInterface;
import com.alterel.widget.XMgerAlertDialog;
import com.alterel.widget.XMgerListDialog;
import com.alterel.widget.XMgerReminderDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Wi-Fi helpers and network manager in fields shared by the click handlers, the dialogs
 * and their XMgerWifiSwitchTask listeners; database work opens a fresh instance from
 * XMgerConstants.getDataBaseInstance each time.
 */
public class XMgerNavCtrlPreviewFragment extends XMgerFragment {
    /**
     * Bound by the xUtils ViewInject annotation; checkConfiguration disables it once configured
     * rooms exist.
     */
    @ViewInject(R.id.btn_connect)
    private Button btn_connect;
    /**
     * Shown in place of nav_ctrl_layout while XMgerSyncDataTask runs, and swapped back in
     * onPostExecute.
     */
    @ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
    @ViewInject(R.id.nav_ctrl_layout)
    private LinearLayout nav_ctrl_layout;
    @ViewInject(R.id.textView4_taobao1)
    private TextView textView4_taobao;

    /**
     * Used to switch the Wi-Fi card on, start scans and read the device SSID in getScanResult.
     */
    protected XMgerWifiAdmin mWifiAdmin;
    /**
     * Obtained through the static getNetworkManager accessor and used for connection checks, the
     * gateway address and scan results.
     */
    protected XMgerNetworkManager networkManager;
    protected List<ScanResult> ssidList;
    protected String netGateway;
    protected String[] ssid = null;
    protected XMgerRoomParcel roomParcel;
    private WebView webView;
    /**
     * Joins a named access point with a fixed password and cipher type in createILightConnect.
     */
    protected XMgerWifiAutoConnectManager mwifiAutoConnectManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before super.onCreateView is called, and
        // initOnClickListener below needs textView4_taobao to be injected by the time it runs.
        view = inflater.inflate(R.layout.xmger_nav_control, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setPageTitle(R.string.frag_smart_control);
        showBackButton(getNavContainer(), R.drawable.slidingmenu_fragment, null, getActivity().getApplication());
        showNavRightButton(R.string.ctrl_add, null);
        mWifiAdmin = new XMgerWifiAdmin(getActivity());
        networkManager = XMgerNetworkManager.getNetworkManager(getActivity());
        mwifiAutoConnectManager = new XMgerWifiAutoConnectManager(getActivity());
        // Refreshes the manager's state once, before any click handler calls isWifiConnected or
        // reads scan results.
        networkManager.update();

        initOnClickListener();
        return view;
    }

    /**
     * Sets up the WebView for the ranking page; the settings are applied in order, so
     * setUseWideViewPort(true) further down overrides the earlier false.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.supportMultipleWindows();
        webSettings.setDomStorageEnabled(true);
        // When online, the normal cache policy is used; when offline, LOAD_CACHE_ELSE_NETWORK lets
        // previously cached pages still show.
        if (XMgerNetworkManager.getNetworkManager(getActivity()).isNetworkConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images load automatically only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setNeedInitialFocus(true);
        webView.setVerticalScrollbarOverlay(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new XMgerWebInterceptor(getActivity(), "", ""));
        // Pages can reach the XMgerWebJsInterface methods under the JavaScript name YDJSInterface.
        webView.addJavascriptInterface(new XMgerWebJsInterface(getActivity()), "YDJSInterface");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later the WebView is forced to software rendering.
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void reload() {
        // A logged-in user gets the same ranking address with the user id added by
        // xContext.appendUserId; otherwise the plain address is loaded.
        if (xContext.isLogined()) {
            webView.loadUrl(xContext.appendUserId("http://nav.example:8080/nav/myrank?kind=country&top_type=all"));
        } else {
            webView.loadUrl("http://nav.example:8080/nav/myrank?kind=country&top_type=all");
        }
    }

    private void initOnClickListener() {
        // Clicking the text view hands off to XMgerBusManager together with the R.string.baobei
        // text.
        textView4_taobao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XMgerBusManager.onSwitchTotaobao(getActivity(), getString(R.string.baobei));

            }
        });
    }

    /**
     * Bound through the xUtils OnClick annotation; btn_connect is the only id handled.
     */
    @OnClick(R.id.btn_connect)
    public void compClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // 一键配置模式
                createILightSelectDialogOneKey();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the dialog first and then sets its title and message on the visible dialog; the
     * confirm callback is empty, so confirming only does what XMgerReminderDialog does by default.
     */
    private void reminderToUser(String message) {
        XMgerReminderDialog reminderDialog = new XMgerReminderDialog(getActivity());
        reminderDialog.show();
        reminderDialog.setTitle("温馨提示!");
        reminderDialog.setMessage(message);
        reminderDialog.setOnMessageDialogClickListen(new XMgerReminderDialog.XMgerReminderDialogClickListener() {

            @Override
            public void onConfirmClick() {
            }
        });
    }

    @Override
    protected void onRightButtonClick(View v) {
        // Lists the entries of R.array.network_config_type; the switch below depends on their
        // order, with position 0 for network config and position 1 for one-key config.
        XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(getActivity(),
                R.string.network_please_select_config_type, R.array.network_config_type);
        listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                // 联网一无线配置模式
                case 0:
                    // Only a logged-in user reaches XMgerNetworkConfigActivity; otherwise
                    // XMgerBusManager.onConnect is called.
                    if (xContext.isLogined()) {
                        Intent intent = new Intent(getActivity(), XMgerNetworkConfigActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        XMgerBusManager.onConnect(getActivity());
                    }
                    break;
                // 一键配置模式
                case 1:
                    createILightSelectDialogOneKey();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onConfirmClick(int clickIndex) {}

            @Override
            public void onCancelClick(int clickIndex) {}
        });
        listDialog.show();
    }

    /**
     * 创建手机和iLight的连接
     */
    protected void createILightConnect(String ssid) {
        // Connects the phone to the given device access point with the fixed device password as
        // WPA; the list branch of createILightSelectDialogOneKey calls this before starting the
        // switch task.
        mwifiAutoConnectManager.connect(ssid, XMgerConstants.ILIGHT_WIFI_PASSWORD, XMgerWifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
    }

    protected void scan() {
        mWifiAdmin.scan();
    }

    protected List<ScanResult> getScanResults() {
        return networkManager.getScanResults();
    }

    protected String getScanResult() {
        // Drops the last character of the SSID string from getScanResultBySSID_XYY, which is
        // called twice, once for the text and once for its length; for example "abcd1" becomes
        // "abcd".
        return mWifiAdmin.getScanResultBySSID_XYY().substring(0, mWifiAdmin.getScanResultBySSID_XYY().length() - 1);
    }

    /**
     * 检查手机是否已连接WIFI
     */
    private boolean isWifiConnected() {
        return networkManager.isWifiConnected();
    }

    /**
     * Upserts the room by MAC, then upserts a light device named "灯光" in that room, marks both
     * tables changed and broadcasts FINISHED_WIFI_CONFIG, the code that onReceiver answers by
     * switching fragments.
     */
    private void saveNewRoom(XMgerRoomParcel networkBean, String roomTitle, int icon, String iconUri) {
        DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
        try {
            // The MAC is the key, so setting up the same device again updates its row instead of
            // adding a second room.
            XMgerRoom foundResult = db.findFirst(Selector.from(XMgerRoom.class)
                    .where("mac", "=", networkBean.room.getMac()));
            boolean isSave = false;

            if (foundResult == null) { // 不存在，则添加新的房间
                isSave = true;
                // For a new room, the parcel's own XMgerRoom becomes the saved row, with the name
                // and icon taken from the arguments.
                foundResult = networkBean.room;
                foundResult.setRoomName(roomTitle);
                foundResult.setIconResId(icon);
                foundResult.setIconUri(iconUri);
            } else {
                // 如果已经存在，则更新手机和爱乐路由器的直连信息
                foundResult.setiLightSSID(networkBean.room.getiLightSSID());
                foundResult.setiLightPwd(networkBean.room.getiLightPwd());
                foundResult.setRouteSSID(networkBean.room.getRouteSSID());
                foundResult.setRouteCapability(networkBean.room.getRouteCapability());
                foundResult.setRoutePwd(networkBean.room.getRoutePwd());
            }

            // Both paths set operType 1, the fixed TCP port and wifiChanged before writing, so
            // checkConfiguration later counts this room.
            foundResult.setOperType(1); // 新增
            foundResult.setPort(XMgerConstants.ILIGHT_TCP_PORT);
            foundResult.setWifiChanged(true);
            if (isSave) {
                db.save(foundResult);
            } else {
                db.update(foundResult);
            }

            // The light device is looked up by room name and the fixed name "灯光"; when found it is
            // updated and its settings are reset to the defaults below.
            XMgerControlDevice ilight = db.findFirst(Selector.from(XMgerControlDevice.class)
                    .where("roomName", "=", roomTitle).and("devName", "=", "灯光"));
            isSave = false;
            if (ilight == null) {
                isSave = true;
                ilight = new XMgerControlDevice();
            }
            ilight.setRoomName(roomTitle);
            ilight.setDevExistIrcode(0);
            ilight.setDevName("灯光");
            ilight.setDevNum("0");
            ilight.setDevType(0);
            ilight.setDevSettings("");
            ilight.setOperType(1);
            if (isSave) {
                db.save(ilight);
            } else {
                db.update(ilight);
            }
            // Both change flags on the Configs singleton are set once both rows have been written.
            Configs.getInstance().setRoomTableChangeStatus(true);
            Configs.getInstance().setDeviceTableChangeStatus(true);

            // Sent only after every write succeeded; any exception jumps to the catch, so no
            // broadcast goes out, although rows already written stay.
            Intent intent = new Intent("com.renlerix.app");
            intent.putExtra("resultCode", XMgerResultCode.FINISHED_WIFI_CONFIG);
            xContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the instance is released on both success and failure.
            db.close();
        }
    }

    /**
     * 创建新的房间
     * 
     * @param networkBean
     * @param iconResid
     */
    private void createRoom(XMgerRoomParcel networkBean, String roomTitle, final int iconResid) {
        // Refuses a name already used by a different device: the count covers rooms with the same
        // name, a different MAC and operType 0 or 1. For example, with "Hall" stored for MAC A,
        // saving "Hall" for MAC B counts 1 and shows the toast, while saving "Hall" again for MAC
        // A counts 0 and goes on to saveNewRoom.
        DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
        try {
            long preCount = db.count(Selector.from(XMgerRoom.class).where("roomName", "=", roomTitle)
                    .and("mac", "!=", networkBean.room.getMac())
                    .and(WhereBuilder.b("operType", "=", 0).or("operType", "=", "1"))); // 获取同名的房间数量
            if (preCount <= 0) {
                saveNewRoom(networkBean, roomTitle, iconResid, "");
            } else {
                // 已存在同名房间，提示用户
                Toast.makeText(getActivity(), R.string.alert_room_exist, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按一键配置离线模式来，
     */
    private void createILightSelectDialogOneKey() {
        // Takes one of three branches: Wi-Fi off prompts the user; exactly one device in range is
        // set up directly; any other count, zero included, shows a picker list.
        if (!isWifiConnected()) {
            // Turns the Wi-Fi card on and starts a scan before asking, so cancelling the dialog
            // only shows a toast while the card comes up.
            mWifiAdmin.openNetCard();
            mWifiAdmin.scan();
            final XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(getActivity(),
                    getString(R.string.ctrl_open_wifi));
            alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {

                @Override
                public void onConfirmClick() {
                    // API levels above GINGERBREAD_MR1 open the Wi-Fi settings screen directly;
                    // older ones open the general settings screen.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                    networkManager.update();
                    alertDialog.cancel();
                }

                @Override
                public void onCancelClick() {
                    xContext.toastShow("正在打开WIFI开关,请等待大约15s！");
                    alertDialog.cancel();
                }
            });
            alertDialog.show();

        } else if (scanIlightDevices().size() == 1) {

            Log.d("test", "GateWay423Line:" + networkManager.getGatewayIpAddress());

            // 获取爱乐路由器列表
            mWifiAdmin.scan();
            // The SSID comes from the Wi-Fi helper, not from the scanIlightDevices list, and
            // unlike the list branch createILightConnect is not called first; the switch task gets
            // the SSID and password directly.
            final String selectedSSID = getScanResult();
            Log.d("test", "ssid:" + selectedSSID);
            final XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(getActivity());
            switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {
                // Set by afterBackgroundAction and read by successSwitch on the same listener
                // instance; it stays null until that hook assigns it.
                private String mac;

                @Override
                public void successSwitch(String ssid, String password) {
                    // Builds an offline room: the device's fixed local IP, iLightMode 3, the fixed
                    // device password and empty router fields, since no router is involved in this
                    // mode.
                    XMgerRoomParcel networkBean = new XMgerRoomParcel();
                    if (networkBean.room == null) {
                        networkBean.room = new XMgerRoom();
                    }
                    networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
                    networkBean.room.setMac(mac);
                    networkBean.room.setiLightSSID(selectedSSID);
                    networkBean.room.setiLightMode(3);
                    networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
                    networkBean.room.setRouteCapability("");
                    networkBean.room.setRoutePwd("");
                    networkBean.room.setRouteSSID("");
                    // The room name is the SSID without its first four characters, for example
                    // "ABC_1234" becomes "1234".
                    createRoom(networkBean, selectedSSID.substring(4, selectedSSID.length()), R.drawable.pic_sittingroom);
                    reminderToUser("亲,离线模式无法远程控制和查看历史数据,但切换至云端模式可以!");
                }

                @Override
                public void failedSwitch(String ssid, String password) {

                    reminderToUser("检测到设备已配置，请长按复位键8s，将设备恢复至出厂状态或打开侧滑二维码扫描配置该设备信息");
                }

                @Override
                public boolean afterBackgroundAction(final XMgerWifiSwitchTask task, boolean result) {
                    task.updateDialogMessage(getString(R.string.network_config_title),
                            getString(R.string.network_in_configuration));
                    if (result) {
                        XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
                        if (hiLinkManager.createConnection(XMgerConstants.ILIGHT_WIFI_LOCAL_IP, 80)) {
                            mac = hiLinkManager.getMAC();
                            if ("".equals(mac)) {
                                result = false;
                            }
                            // The connection is closed only after the MAC has been read.
                            hiLinkManager.closeConnection();
                        } else {
                            result = false;
                        }
                    }
                    return result;
                }
            });
            // The SSID and password are the task's execute parameters; the callbacks above run as
            // the task proceeds.
            switchTask.execute(selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD);
        } else {
            // 获取爱乐路由器列表
            mWifiAdmin.scan();
            // Each scanIlightDevices entry is a map whose "ssid" value fills the R.id.ssid view of
            // the row layout; the list is scanned afresh here, so its size may differ from the
            // count checked above.
            XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(getActivity(),
                    R.string.network_please_select_ssid,
                    new SimpleAdapter(getActivity(), scanIlightDevices(), R.layout.xmger_network_ssid_scan_list_item,
                            new String[] { "ssid" }, new int[] { R.id.ssid }));
            listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                    final String selectedSSID = ((String) item.get("ssid")).toString();

                    // Joins the chosen access point before the switch task starts, then follows
                    // the same MAC check and room save as the single-device branch.
                    createILightConnect(selectedSSID);

                    final XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(getActivity());
                    switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {
                        private String mac;

                        @Override
                        public void successSwitch(String ssid, String password) {
                            XMgerRoomParcel networkBean = new XMgerRoomParcel();
                            if (networkBean.room == null) {
                                networkBean.room = new XMgerRoom();
                            }
                            networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
                            networkBean.room.setMac(mac);
                            networkBean.room.setiLightSSID(selectedSSID);
                            networkBean.room.setiLightMode(3);
                            networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
                            networkBean.room.setRouteCapability("");
                            networkBean.room.setRoutePwd("");
                            networkBean.room.setRouteSSID("");
                            // Same naming rule as the single-device branch: the first four
                            // characters of the SSID are cut off.
                            createRoom(networkBean, selectedSSID.substring(4, selectedSSID.length()),
                                    R.drawable.pic_sittingroom);
                            reminderToUser("亲,离线模式无法远程控制和查看历史数据,但切换至云端模式可以!");
                        }

                        @Override
                        public void failedSwitch(String ssid, String password) {

                            reminderToUser("检测到设备已配置，请长按复位键8s，将设备恢复至出厂状态或打开侧滑二维码扫描配置该设备信息");
                        }

                        @Override
                        public boolean afterBackgroundAction(final XMgerWifiSwitchTask task, boolean result) {
                            task.updateDialogMessage(getString(R.string.network_config_title),
                                    getString(R.string.network_in_configuration));
                            if (result) {
                                XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
                                if (hiLinkManager.createConnection(XMgerConstants.ILIGHT_WIFI_LOCAL_IP, 80)) {
                                    mac = hiLinkManager.getMAC();
                                    if ("".equals(mac)) {
                                        result = false;
                                    }
                                    hiLinkManager.closeConnection();
                                } else {
                                    result = false;
                                }
                            }
                            return result;
                        }
                    });
                    switchTask.execute(selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD);

                }

                @Override
                public void onConfirmClick(int clickIndex) {}

                @Override
                public void onCancelClick(int clickIndex) {}
            });
            listDialog.show();
            listDialog.show();
        }
    }

    /**
     * Same SSID picker as in one-key mode, but on success it stores nothing; it passes a room with
     * iLightMode 0 under the extra "ROOM_PARCEL" to XMgerRoomManagerActivity, and a failed switch
     * does nothing.
     */
    private void createILightSelectDialog() {
        XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(getActivity(),
                R.string.network_please_select_ssid,
                new SimpleAdapter(getActivity(), scanIlightDevices(), R.layout.xmger_network_ssid_scan_list_item,
                        new String[] { "ssid" }, new int[] { R.id.ssid }));
        listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                final String selectedSSID = ((String) item.get("ssid")).toString();

                final XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(getActivity());
                switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {
                    private String mac;

                    @Override
                    public void successSwitch(String ssid, String password) {
                        XMgerRoomParcel networkBean = new XMgerRoomParcel();
                        // The room is created only when the parcel has none, so all the setters
                        // below always act on a non-null object.
                        if (networkBean.room == null) {
                            networkBean.room = new XMgerRoom();
                        }
                        networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
                        networkBean.room.setMac(mac);
                        networkBean.room.setiLightSSID(selectedSSID);
                        networkBean.room.setiLightMode(0);
                        networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
                        networkBean.room.setRouteCapability("");
                        networkBean.room.setRoutePwd("");
                        networkBean.room.setRouteSSID("");

                        Intent intent = new Intent(getActivity(), XMgerRoomManagerActivity.class);
                        intent.putExtra("ROOM_PARCEL", networkBean);
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void failedSwitch(String ssid, String password) {

                    }

                    @Override
                    public boolean afterBackgroundAction(final XMgerWifiSwitchTask task, boolean result) {
                        task.updateDialogMessage(getString(R.string.network_config_title),
                                getString(R.string.network_in_configuration));
                        if (result) {
                            XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
                            // Same MAC check as in one-key mode: no connection or an empty MAC
                            // turns the task result false.
                            if (hiLinkManager.createConnection(XMgerConstants.ILIGHT_WIFI_LOCAL_IP, 80)) {
                                mac = hiLinkManager.getMAC();
                                if ("".equals(mac)) {
                                    result = false;
                                }
                                hiLinkManager.closeConnection();
                            } else {
                                result = false;
                            }
                        }
                        return result;
                    }
                });
                switchTask.execute(selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD);

            }

            @Override
            public void onConfirmClick(int clickIndex) {}

            @Override
            public void onCancelClick(int clickIndex) {}
        });
        listDialog.show();
    }

    /**
     * 获取在范围内的爱乐路由器
     */
    protected List<Map<String, Object>> scanIlightDevices() {
        // Builds adapter rows from the latest scan results: SSIDs that are empty or do not start
        // with the prefix are skipped, as are those already stored with iLightMode "-1". Each row
        // holds "ssid" and "capabilities", although the pickers only show "ssid".
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        // A local list that shadows the ssidList field, so the field is left as it was.
        List<ScanResult> ssidList = XMgerNetworkManager.getNetworkManager(getActivity()).getScanResults();
        DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
        for (int i = 0; i < ssidList.size(); i++) {
            ScanResult result = ssidList.get(i);
            // 过滤掉SSID为空以及不以"XYY_"开头的ssid
            if (!TextUtils.isEmpty(result.SSID) && result.SSID.indexOf(XMgerConstants.ILIGHT_WIFI_PREFFIX) == 0) {
                try {
                    // 判断是否添加过该路由器
                    long count = db.count(Selector.from(XMgerRoom.class).where("iLightSSID", "=", result.SSID)
                            .and("iLightMode", "=", "-1"));
                    // A DbException during this count is swallowed, so the SSID is then kept in
                    // the list.
                    if (count > 0) {
                        continue;
                    }
                } catch (DbException e) {}

                Map<String, Object> item = new HashMap<String, Object>();
                item.put("ssid", result.SSID);
                item.put("capabilities", result.capabilities);
                dataList.add(item);
            }
        }
        // Closed once after the loop, since every count in the loop shares this instance.
        db.close();
        return dataList;
    }

    /**
     * 检查是否房间已经添加了联网设置
     */
    public void checkConfiguration() {
        // If any room has operType 0 or 1, btn_connect is disabled and the container is replaced
        // with XMgerNavIndoorlFragment using a plain commit; onReceiver and the sync task use
        // commitAllowingStateLoss instead.
        try {
            DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
            if (db != null) {
                final List<XMgerRoom> processedRoomData = db.findAll(Selector.from(XMgerRoom.class)
                        .where("operType", "=", 0).or("operType", "=", 1));
                db.close();
                if (!processedRoomData.isEmpty()) {
                    btn_connect.setEnabled(false);
                    parent.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.xmger_nav_control, new XMgerNavIndoorlFragment()).commit();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the switch to the indoor page is requested on every
        // return to this fragment while rooms exist.
        checkConfiguration();
        super.onResume();
    }

    @Override
    public void onReceiver(int resultCode, Intent data) {
        // A login triggers the server sync, and both a finished Wi-Fi config and a room fetched by
        // QR code replace this page with XMgerNavIndoorlFragment; super.onReceiver runs afterwards
        // for every code.
        switch (resultCode) {
        case XMgerResultCode.FINISHED_LOGIN:
            syncRemoteServerData();
            break;
        case XMgerResultCode.FINISHED_WIFI_CONFIG: // 联网配置完成，刷新界面
        {
            parent.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.xmger_nav_control, new XMgerNavIndoorlFragment()).commitAllowingStateLoss();
            break;
        }
        case XMgerResultCode.SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE:
        {
            parent.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.xmger_nav_control, new XMgerNavIndoorlFragment()).commitAllowingStateLoss();
            break;
        }

        default:
            break;
        }
        super.onReceiver(resultCode, data);
    }

    /**
     * 同步服务器端的数据
     */
    public void syncRemoteServerData() {
        // Runs only when logged in and the load flag is set; the flag is cleared before the task
        // starts, so a later login broadcast does not start a second sync.
        if (Configs.getInstance().isLogin() && Configs.getInstance().needLoadServiceData()) {
            Configs.getInstance().setLoadServiceDataStatus(false);
            new XMgerSyncDataTask().execute();
        }

    }

    /**
     * 同步服务器端数据的任务
     */
    class XMgerSyncDataTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Built in the constructor on the calling thread with the current user's id, which needs
         * getUserInfo to return a user, the case that syncRemoteServerData checks through isLogin.
         */
        private XMgerDataSync dataSync;

        public XMgerSyncDataTask() {
            dataSync = new XMgerDataSync(xContext, xContext.getUserInfo().getUserId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, hiding the control layout behind
            // the loading layout.
            loading_layout.setVisibility(View.VISIBLE);
            nav_ctrl_layout.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The result is 1 for success and -1 for failure, and onPostExecute branches on
            // exactly these two values.
            int result = 1; // 1表示成功，-1表示失败
            // A null room list counts as failure and leaves the local tables untouched.
            List<XMgerRoom> rooms = dataSync.syncRoomFromServer();
            if (rooms != null) {
                DbUtils dbUtils = null;
                try {
                    dbUtils = XMgerConstants.getDataBaseInstance(xContext);
                    // The whole room table is deleted and refilled, so local rooms missing from
                    // the server list are lost.
                    dbUtils.deleteAll(XMgerRoom.class);
                    dbUtils.saveAll(rooms);

                    // Devices are fetched only when the server returned at least one room; if the
                    // device list is null, the local device table is kept as it was.
                    if (!rooms.isEmpty()) {
                        List<XMgerControlDevice> devList = dataSync.syncDeviceFromServer();
                        if (devList != null) {
                            for (int i = 0; i < rooms.size(); i++) {
                                rooms.get(i).setWifiChanged(true);
                            }
                            dbUtils = XMgerConstants.getDataBaseInstance(xContext);
                            // Like rooms, the device table is cleared and then refilled in full.
                            dbUtils.deleteAll(XMgerControlDevice.class);
                            dbUtils.saveAll(devList);
                        }
                    }
                } catch (Exception e) {
                    Log.d("roomInfo", e.toString());
                    result = -1;
                    if (dbUtils != null) {
                        dbUtils.close();
                    }
                }

            } else {
                result = -1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread and always restores the control layout, whatever the result.
            loading_layout.setVisibility(View.GONE);
            nav_ctrl_layout.setVisibility(View.VISIBLE);
            // Only a successful sync moves on to XMgerNavIndoorlFragment; a failure shows the
            // error toast and stays on this page.
            if (result == 1) {
                xContext.toastShow(R.string.alert_finish_loading_data);
                parent.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.xmger_nav_control, new XMgerNavIndoorlFragment()).commitAllowingStateLoss();
            } else if (result == -1) {
                xContext.toastShow(R.string.alert_failed_loading_data);
            }
            super.onPostExecute(result);
        }
    }
}
