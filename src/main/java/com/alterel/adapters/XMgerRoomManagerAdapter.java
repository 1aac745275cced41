/*
 * Binds each room in a list to a row showing its name, a background picked from that name, a
 * horizontal list of the room's devices, a QR code of its connection details, and a switch for the
 * lighting box's network mode. getView inflates or recycles a row and stores its child views in
 * the adapter-wide holder field. initCompData then fills those views and initCompListener attaches
 * click handlers; both read that field, so they must run directly after it is set. Handlers find
 * their room from the position stored in a view's tag at bind time. They launch activities, open
 * dialogs, run a mode-switch task, or delete the room from the database, the in-memory collections
 * and the server. The rooms list and devices map passed to the constructor are stored by reference
 * and are modified in place on deletion.
 */
package com.alterel.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.activity.XMgerAQIDetailsActivity;
import com.alterel.activity.XMgerILightUpdateActivity;
import com.alterel.activity.XMgerPreviewLoginActivity;
import com.alterel.activity.XMgerRoomInfoActivity;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerDataSync;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerNetworkConfigSimpleActivity;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.qrcode.app.XMgerQRBuilder;
import com.alterel.task.XMgerWifiModeSwitchTask;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerAlertDialog;
import com.alterel.widget.XMgerHorizontalListView;
import com.alterel.widget.XMgerListDialog;
import com.alterel.widget.XMgerReminderDialog;
import com.alterel.widget.XMgerSwitchCheckedButton;
import com.alterel.widget.menu.XMgerBasePopupMenu;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.normetor.juheapi.demo.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * @Description:TODO(房间设备管理界面Adapter)
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class XMgerRoomManagerAdapter extends BaseAdapter {
    // Log tag used in the room deletion path to print the device records that were marked for
    // deletion.
    private String TAG = XMgerRoomManagerAdapter.class.getSimpleName();

    // Caches a row's child views so a recycled row skips the findViewById lookups; one instance is
    // stored as each row's tag.
    class ViewHolder {
        public XMgerHorizontalListView listView;
        public ImageButton btn_room_mgr;
        public Button btn_aqi_details;
        public XMgerSwitchCheckedButton rg_wifi_mode;
        public TextView tv_room_name;
        public RelativeLayout room_backgroud;
        public ImageView iv_room_qr_code;
    }

    // Holder of the row currently being bound; getView assigns it, and initCompData and
    // initCompListener read it, so it only refers to the right row during a single getView call.
    private ViewHolder holder;
    private Context context;
    // Application object, used for the login check, for the user id in server reporting, and to
    // send the broadcast when no rooms remain.
    private MyApplication xContext;
    private LayoutInflater inflater;
    // 存放房间的列表
    private List<XMgerRoom> rooms;
    // 存放房间中设备的列表
    private Map<String, List<XMgerControlDevice>> devices;
    // 存放显示的二维码视图
    private XMgerBasePopupMenu popupMenu;
    // 传入的显示二维码的父视图
    private View parent;

    /**
     * 构造器
     *
     * @param aContext:Context
     */
    public XMgerRoomManagerAdapter(Context aContext, List<XMgerRoom> rooms, Map<String, List<XMgerControlDevice>> devices, View parent) {
        this.context = aContext;
        // The application context is cast to MyApplication, so construction throws
        // ClassCastException if the app's Application class is of another type.
        this.xContext = (MyApplication) aContext.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.rooms = rooms;
        this.devices = devices;
        // View used as the anchor when the QR popup is shown centered.
        this.parent = parent;
        // A single popup is created here and reused for every row; each QR tap re-initialises its
        // content before showing it.
        popupMenu = new XMgerBasePopupMenu();
    }

    @Override
    public int getCount() {
        return (null != rooms) ? rooms.size() : -1;
    }

    @Override
    public Object getItem(int i) {
        // Position -1 gives null; any other index goes straight to the list.
        return (i != -1) ? rooms.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell rooms apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is given; the holder built here is saved as
        // its tag and read back below for both new and recycled rows.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.xmger_ctrl_room_dev_item, null);

            holder.room_backgroud = (RelativeLayout) view.findViewById(R.id.room_background);
            holder.tv_room_name = (TextView) view.findViewById(R.id.tv_room_name);
            holder.btn_aqi_details = (Button) view.findViewById(R.id.btn_aqi_details);
            holder.listView = (XMgerHorizontalListView) view.findViewById(R.id.devices_listview);
            holder.btn_room_mgr = (ImageButton) view.findViewById(R.id.btn_room_mgr);
            holder.iv_room_qr_code = (ImageView) view.findViewById(R.id.iv_room_qr_code);
            holder.rg_wifi_mode = (XMgerSwitchCheckedButton) view.findViewById(R.id.rg_wifi_mode);

            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();

        // Data binding runs before listener setup, and both act on the holder just assigned;
        // calling either one anywhere else would make it work on another row's views.
        initCompData(view, i);
        initCompListener();
        return view;
    }

    /**
     * @param view
     * @param i    void
     * @Description: TODO(初始化组件数据)
     */
    private void initCompData(View view, int i) {
        // The name picks one of five background images by exact match; any other name leaves the
        // current background unchanged.
        XMgerRoom room = rooms.get(i);
        String roomName = room.getRoomName();
        holder.tv_room_name.setText(roomName);
        if (roomName.equals("厨房")) {
            holder.room_backgroud.setBackgroundResource(R.drawable.pic_kitchen_3x);
        } else if (roomName.equals("客厅")) {
            holder.room_backgroud.setBackgroundResource(R.drawable.pic_sittingroom);
        } else if (roomName.equals("书房")) {
            holder.room_backgroud.setBackgroundResource(R.drawable.pic_study_3x);
        } else if (roomName.equals("卧室")) {
            holder.room_backgroud.setBackgroundResource(R.drawable.pic_bedroom_3x);
        } else if (roomName.equals("浴室")) {
            holder.room_backgroud.setBackgroundResource(R.drawable.pic_bathroom_3x);
        }

        // set devices listview
        holder.listView.setDividerWidth(5);

        // The room is wrapped in a parcel so the device adapter receives it along with the device
        // list.
        XMgerRoomParcel parcel = new XMgerRoomParcel();
        parcel.room = room;

        // The device list is looked up by room name, so a name with no map entry passes null to
        // the device adapter; a new adapter is built on every bind.
        XMgerDeviceManagerAdapter devMgerAdapter = new XMgerDeviceManagerAdapter(context, devices.get(room.getRoomName()), parcel);
        holder.listView.setAdapter(devMgerAdapter);

        // Positions are stored in tags so each click handler fetches the room bound at the time of
        // the click; a recycled row carries its new position.
        holder.btn_aqi_details.setTag(i);
        holder.btn_room_mgr.setTag(i);

        // Mode 0 turns the switch on and gives QR type 0; any other mode turns it off and gives
        // type 1, so mode 2, for example, yields type 1.
        int modeType = 1;
        if (room.getiLightMode() == 0) {
            holder.rg_wifi_mode.initChecked(true);
            modeType = 0;
        } else {
            holder.rg_wifi_mode.initChecked(false);
            modeType = 1;
        }

        // Initial room qr code image, and cache the wifi info in view tag for recreating popup menu
        holder.iv_room_qr_code.setImageBitmap(XMgerQRBuilder.createQRImage("mac:" + room.getMac()
                + ",room_name:" + room.getRoomName()
                + ",type:" + modeType
                + ",ssid:" + room.getiLightSSID()
                + ",pwd:" + room.getiLightPwd()));
        // The same comma-joined payload (mac, room_name, type, ssid, pwd) is kept as the tag so a
        // tap can rebuild a larger QR code for the popup without reading the room again.
        holder.iv_room_qr_code.setTag("mac:" + room.getMac()
                + ",room_name:" + room.getRoomName()
                + ",type:" + modeType
                + ",ssid:" + room.getiLightSSID()
                + ",pwd:" + room.getiLightPwd());

        // tag the item position
        holder.rg_wifi_mode.setTag(i);
    }

    /**
     * @param hintMsg   void
     * @param aroomBean
     * @Description: TODO(提示用户跳转到登录并重新配网)
     */
    private void reminderToUser(String hintMsg, final XMgerRoomParcel aroomBean) {
        // The dialog is shown before its title and message are set.
        XMgerReminderDialog messageDialog = new XMgerReminderDialog(context);
        messageDialog.show();
        messageDialog.setTitle("温馨提示!");
        messageDialog.setMessage(hintMsg);
        messageDialog.setOnMessageDialogClickListen(new XMgerReminderDialog.XMgerReminderDialogClickListener() {
            @Override
            public void onConfirmClick() {
                // 跳转到登录界面
                Intent intent = new Intent(context, XMgerPreviewLoginActivity.class);
                // Confirming opens the login screen with the cloud-switch result code and the room
                // parcel.
                intent.putExtra("switchWIFI", XMgerResultCode.SWITCH_INTO_CLOUND);
                intent.putExtra("ROOM_PARCEL", aroomBean);
                context.startActivity(intent);
            }
        });
    }

    /**
     * @return boolean
     * @Description: TODO(判断用户是否已经登录)
     */
    private boolean isLogined(XMgerRoomParcel roombean) {
        // When the user is logged in, this opens network configuration for the room and returns
        // true; otherwise it shows the login reminder and returns false. The mode-switch caller
        // does not use the result.
        boolean isLogined = false;
        if (xContext.isLogined()) {
            // 已登录无条件跳转到配网界面
            Intent intent = new Intent(context, XMgerNetworkConfigSimpleActivity.class);
            intent.putExtra("ROOM_PARCEL", roombean);
            context.startActivity(intent);
            isLogined = true;
        } else
            reminderToUser("请连接家里可上网的wifi并登录或注册才可使用云端模式!", roombean);
        return isLogined;
    }

    /**
     * Sets listeners for the items in the view holder.
     * <p>
     * <pre>
     * 1。listening the button of AQI details for jumping to AQI details interface
     * 2。listening the switch button of room network mode flag for changing the wifi mode of lighting box
     * 3。listening the menu button of the view holder
     * 4。listening the qr code button for displaying the qr code of the room
     * </pre>
     * <p>
     */
    private void initCompListener() {

        // listening the qr code button
        holder.iv_room_qr_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popup content is rebuilt from this row's tag payload before it is shown centered
                // over parent, so the shared popup shows the room that was tapped.
                initQRPopupWindow((String) v.getTag());
                popupMenu.show(parent, Gravity.CENTER);// 对话框显示
            }
        });

        // 1。listening the button of AQI details
        holder.btn_aqi_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Incoming current room information
                XMgerRoomParcel roombean = new XMgerRoomParcel();
                // The room is looked up from the position tag at click time and passed to the AQI
                // details screen.
                roombean.room = rooms.get((Integer) v.getTag());
                // Jump to details interface
                Intent intent = new Intent(context, XMgerAQIDetailsActivity.class);
                intent.putExtra("ROOM_PARCEL", roombean);
                context.startActivity(intent);
            }
        });

        // 2。listening the switch button of room network mode flag
        holder.rg_wifi_mode.setOnCheckedChangeListener(new XMgerSwitchCheckedButton.XMgerOnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final XMgerSwitchCheckedButton view, boolean aChecked) {

                XMgerAlertDialog alertDialog = null;

                // Checked means a move to cloud mode and unchecked a move to offline mode; each
                // path asks for confirmation first, and cancelling flips the switch back.
                if (aChecked) {
                    alertDialog = XMgerCompUtils.createCommonAlertDialog(context,
                            "切换iLight工作模式大概需要一分钟时间,您确定要切换到云端模式吗?");
                    alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {

                        @Override
                        public void onConfirmClick() {
                            // 1.Incoming current room wifi information
                            XMgerRoomParcel roombean = new XMgerRoomParcel();
                            // Only a room whose stored mode is not 0 goes on to the login check;
                            // for a room already at mode 0, confirming does nothing and the switch
                            // stays on.
                            roombean.room = rooms.get((Integer) view.getTag());
                            // 2.Jump to wifi connect interface
                            if (roombean.room.getiLightMode() != 0)
                                isLogined(roombean);

                        }

                        @Override
                        public void onCancelClick() {
                            // Cancelling flips the switch back to its state before the tap.
                            view.reverseChecked();
                        }
                    });

                } else {

                    alertDialog = XMgerCompUtils.createCommonAlertDialog(context, "切换iLight工作模式大概需要一分钟时间,您确定要切换到离线模式吗?");
                    alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {

                        @Override
                        public void onConfirmClick() {
                            // 1.Incoming current room wifi information
                            XMgerRoom room = rooms.get((Integer) view.getTag());
                            // 2.Switch the ilight wifi mode
                            XMgerWifiModeSwitchTask switchTask = new XMgerWifiModeSwitchTask(context, room);
                            // The listener is attached before execute so its callbacks are in
                            // place: success flags the room and saves it, and failure flips the
                            // switch back.
                            switchTask.setOnWifiModeSwitchListener(new XMgerWifiModeSwitchTask.XMgerWifiModeSwitchListener() {

                                @Override
                                public void successModeSwitch(XMgerRoom aroom) {
                                    // 3.update ilight mode in database
                                    DbUtils db = XMgerConstants.getDataBaseInstance(context);

                                    try {
                                        // The wifiChanged flag is set before the update so the
                                        // saved row records the switch; a DbException is only
                                        // printed, and the database is closed afterwards either
                                        // way.
                                        aroom.setWifiChanged(true);
                                        db.update(aroom);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    db.close();
                                }

                                @Override
                                public void failedModeSwitch(XMgerRoom aroom) {
                                    view.reverseChecked();
                                }
                            });
                            switchTask.execute();
                        }

                        @Override
                        public void onCancelClick() {
                            view.reverseChecked();
                        }
                    });
                }
                // Exactly one of the two dialogs was created above, so alertDialog is non-null
                // here.
                alertDialog.show();
            }
        });

        // 3.listening the menu button
        holder.btn_room_mgr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // create a horizontal popupmenu dialog
                createPopupMenuDialog(v);
            }

            /**
             * Create popup menu for list item for menu button
             *
             * @param v
             */
            private void createPopupMenuDialog(final View v) {
                // The menu is built from the room action array; the chosen index selects edit (0),
                // delete (1) or firmware update (2).
                XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(context,
                        R.string.ctrl_room_oper, R.array.ctrl_room_actions);
                listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {
                    // Set on each item click and read later by the delete dialog, which opens from
                    // this listener and so sees the room chosen in this menu.
                    private XMgerRoom room;
                    private int position;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        // The position is read from the menu button's tag at selection time.
                        position = (Integer) v.getTag();
                        room = rooms.get(position);
                        switch (which) {
                            case 0:
                                XMgerRoomParcel updateRoombean = new XMgerRoomParcel();
                                updateRoombean.room = room;
                                Intent upIntent = new Intent(context, XMgerRoomInfoActivity.class);
                                upIntent.putExtra("ROOM_PARCEL", updateRoombean);
                                context.startActivity(upIntent);
                                break;
                            case 1:
                                createRoomDeleteDialog();
                                break;
                            case 2:
                                // The firmware update asks for confirmation, then passes the
                                // room's stored ip and port, read again by position at confirm
                                // time, to the update screen.
                                XMgerAlertDialog updateDialog = XMgerCompUtils.createCommonAlertDialog(context,
                                        context.getResources().getString(R.string.firmware_update_title),
                                        context.getResources().getString(R.string.firmware_update_msg));
                                updateDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {

                                    @Override
                                    public void onConfirmClick() {
                                        // get firmware's ip address and port
                                        String ip = rooms.get(position).getIp();
                                        int port = rooms.get(position).getPort();
                                        Intent intent = new Intent(context, XMgerILightUpdateActivity.class);
                                        intent.putExtra("ip", ip);
                                        intent.putExtra("port", port);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                                updateDialog.show();
                                break;
                        }
                    }

                    @Override
                    public void onCancelClick(int position) {
                    }

                    @Override
                    public void onConfirmClick(int which) {
                    }

                    private void createRoomDeleteDialog() {
                        // Single-choice dialog: choice 0 deletes only the records, and choice 1
                        // also resets the box first.
                        XMgerListDialog listDialog = XMgerCompUtils.createSingleChoiceListDialog(context,
                                R.string.common_notice_label, R.array.delete_room_actions);
                        listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }

                            @Override
                            public void onConfirmClick(int which) {
                                switch (which) {
                                    case 0:
                                        // Only delete the room
                                        break;
                                    case 1:
                                        // Reset the ilight wifi then delete the room
                                        new Thread("Wifi Reset Thread") {

                                            @Override
                                            public void run() {
                                                // On a background thread, this connects to the box
                                                // at the room's ip on port 80 and sends a factory
                                                // reset only if the connection opens; the box's
                                                // saved network on the phone is removed either way.
                                                XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
                                                if (hiLinkManager.createConnection(room.getIp(), 80)) {
                                                    hiLinkManager.factoryReset();
                                                    hiLinkManager.closeConnection();
                                                }

                                                XMgerNetworkManager.getNetworkManager(context).removeWifi(
                                                        room.getiLightSSID(), room.getiLightPwd());
                                            }
                                        }.start();
                                        break;
                                    default:
                                }
                                // Every choice, 0, 1 or any other index, goes on to the database
                                // deletion below; only choice 1 adds the reset thread.
                                DbUtils db = XMgerConstants.getDataBaseInstance(context);

                                List<XMgerRoom> referRooms = rooms;
                                try {
                                    if (db != null) {
                                        // Room rows are deleted by the name of the room at the
                                        // position captured from the menu.
                                        db.delete(XMgerRoom.class, WhereBuilder.b("roomName", "=", referRooms.get(position)
                                                .getRoomName()));
                                        // Post the info to service for reporting
                                        room.setOperType(-1);
                                        // operType -1 marks the record as deleted for reporting,
                                        // and only that column is written.
                                        db.update(room, "operType");

                                        // The room is removed from the adapter list and the view
                                        // refreshed, then the room-table change flag is set.
                                        rooms.remove(position);
                                        notifyDataSetChanged();

                                        Configs.getInstance().setRoomTableChangeStatus(true);

                                        // The room's devices are fetched by name, each is marked
                                        // operType -1 and all are saved in one batch; then the
                                        // room's entry is dropped from the device map and the
                                        // device-table flag is set.
                                        List<XMgerControlDevice> refers = db.findAll(Selector.from(
                                                XMgerControlDevice.class).where("roomName", "=", room.getRoomName()));
                                        for (int i = 0; i < refers.size(); i++)
                                            refers.get(i).setOperType(-1);
                                        // devices contains the device list of the room
                                        db.updateAll(refers, "operType");
                                        devices.remove(room.getRoomName());

                                        Configs.getInstance().setDeviceTableChangeStatus(true);
                                        Log.d(TAG, refers.toString());

                                        // Reporting the delete operation type of record to data server
                                        new Thread("Data Report Thread") {

                                            @Override
                                            public void run() {
                                                // The server report runs on its own thread with the
                                                // logged-in user's id; device deletions are sent
                                                // only if reporting the room deletion returns true.
                                                XMgerDataSync dataSync = new XMgerDataSync(xContext, xContext
                                                        .getUserInfo().getUserId());
                                                if (dataSync.deleteRoom(room))
                                                    for (int i = 0; i < refers.size(); i++) dataSync.deleteDevices(refers.get(i));
                                            }
                                        }.start();

                                        // When the last room is gone, a broadcast carrying result
                                        // code 17 is sent through the application context.
                                        if (db.count(XMgerRoom.class) == 0) {
                                            // Send Activity Runing Status Report Broadcast
                                            Intent report = new Intent("com.renlerix.app");
                                            report.putExtra("resultCode", 17);
                                            xContext.sendBroadcast(report);
                                        }
                                    } else
                                        Toast.makeText(context, R.string.ctrl_failed_operation, Toast.LENGTH_SHORT)
                                                .show();
                                } catch (DbException e) {
                                    // Any DbException in the steps above shows the failure toast;
                                    // the finally block closes the database in every case where it
                                    // was obtained.
                                    Toast.makeText(context, R.string.ctrl_failed_operation, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                } finally {
                                    if (db != null)
                                        db.close();
                                }
                            }

                            @Override
                            public void onCancelClick(int position) {
                            }
                        });
                        listDialog.show();
                    }
                });
                listDialog.show();
            }
        });
    }

    /**
     * @param wifi void
     * @Description: TODO(Create qr code popup window)
     */
    public void initQRPopupWindow(String wifi) {
        // The QR bitmap is generated at 480 by 480 into an ImageView whose size is 480 passed
        // through px2dip, then set as the popup's content with its animation style.
        ImageView macView = new ImageView(context);
        macView.setLayoutParams(new ViewGroup.LayoutParams(XMgerColorsUtils.px2dip(context, 480), XMgerColorsUtils
                .px2dip(context, 480)));
        macView.setImageBitmap(XMgerQRBuilder.createQRImage(wifi, 480, 480));
        popupMenu.initPopupMenu(macView, R.style.QRPopAnimation);
    }
}
