/*
 * Shows a room's devices as labelled icon tiles, where the device type picks both the icon and the
 * control screen a tap opens, with the room parcel passed along. Types 1 to 3 also take a long
 * press that opens a delete confirmation. Confirming deletes the device from the local database
 * and the shared list, refreshes the list, and sends the deletion to the server on a background
 * thread. Any type outside 0 to 3 shows an add tile that opens the device-type picker for the
 * room.
 */
package com.alterel.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.activity.XMgerCtrlAirCleanActivity;
import com.alterel.activity.XMgerCtrlAirConditionActivity;
import com.alterel.activity.XMgerCtrlLightAcitity;
import com.alterel.activity.XMgerCtrlTVActivity;
import com.alterel.activity.XMgerDeviceTypesActivity;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.db.XMgerDataSync;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.utils.XMgerImageUtil;
import com.alterel.widget.XMgerAlertDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.normetor.juheapi.demo.MyApplication;

import java.util.List;

/**
 * This class provide function about device ListView Adapter, we can use it to
 * generate ListView and components.
 */
public class XMgerDeviceManagerAdapter extends BaseAdapter
{

    /**
     * Used to inflate rows, start the control screens and build the dialogs and toasts, so the
     * screens open from whatever context the adapter was given.
     */
    private Context context;

    private LayoutInflater mInflater;

    /**
     * Held as passed in, not copied, so a delete made here also removes the device from the
     * caller's list.
     */
    private List<XMgerControlDevice> devices;

    private XMgerRoomParcel roomParcel;

    /**
     * Cast from the application context at construction, so the application class must be
     * MyApplication or the constructor throws ClassCastException; it supplies the user id for
     * server sync.
     */
    private MyApplication xContext;

    /**
     * XMgerDeviceManagerAdapter Constructor.
     * 
     * @param context
     *            the context of Application
     * @param devices
     *            the list of current room devices.
     * @param roomParcel
     *            current room informations
     */
    public XMgerDeviceManagerAdapter(Context context, List<XMgerControlDevice> devices, XMgerRoomParcel roomParcel) {
        this.context = context;
        this.xContext = (MyApplication) context.getApplicationContext();
        this.devices = devices;
        this.mInflater = LayoutInflater.from(context);
        this.roomParcel = roomParcel;
    }

    @Override
    public int getCount()
    {
        // A null list is shown as an empty list instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell devices apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so a new view is inflated only when none is offered. The text, icon,
        // tag and listeners below are all set again on every bind, replacing whatever the old row
        // had.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.xmger_control_device_item, null);
        }
        TextView tv_device_item = (TextView) convertView.findViewById(R.id.tv_device_item);
        tv_device_item.setText(devices.get(position).getDevName());
        // The position is stored as the tag so createDeleteDeviceDialog can find the device from
        // the view alone. Because it is rewritten on every bind, the tags match the new positions
        // after a delete and notifyDataSetChanged.
        tv_device_item.setTag(position);
        // A recycled row may carry the long-click listener of the device it showed before.
        tv_device_item.setOnLongClickListener(null);
        /**
         * TV -- 2 InfraredAirConditioning -- 1 Light -- 0 AirCleaner -- 3
         */
        switch (devices.get(position).getDevType()) {
        // Type 0 sets no long-click listener, so the null set above leaves lights without a delete
        // action.
        case 0:
            tv_device_item.setCompoundDrawables(null,
                    XMgerImageUtil.getDrawable(context, R.drawable.remote_light_1), null, null);
            tv_device_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XMgerCtrlLightAcitity.class);
                    intent.putExtra("ROOM_PARCEL", roomParcel);
                    context.startActivity(intent);
                }
            });
            break;
        case 1:
            tv_device_item.setCompoundDrawables(null,
                    XMgerImageUtil.getDrawable(context, R.drawable.remote_airconductor_1), null, null);
            tv_device_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XMgerCtrlAirConditionActivity.class);
                    intent.putExtra("ROOM_PARCEL", roomParcel);
                    context.startActivity(intent);
                }
            });

            tv_device_item.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v) {
                    createDeleteDeviceDialog(v);
                    return true;
                }
            });

            break;
        case 2:
            tv_device_item.setCompoundDrawables(null,
                    XMgerImageUtil.getDrawable(context, R.drawable.remote_tv_1), null, null);
            tv_device_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XMgerCtrlTVActivity.class);
                    intent.putExtra("ROOM_PARCEL", roomParcel);
                    context.startActivity(intent);
                }
            });

            tv_device_item.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v) {
                    createDeleteDeviceDialog(v);
                    return true;
                }
            });

            break;
        case 3:
            tv_device_item.setCompoundDrawables(null,
                    XMgerImageUtil.getDrawable(context, R.drawable.remote_aircleaner_1), null, null);
            tv_device_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XMgerCtrlAirCleanActivity.class);
                    intent.putExtra("ROOM_PARCEL", roomParcel);
                    context.startActivity(intent);
                }
            });
            tv_device_item.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v) {
                    createDeleteDeviceDialog(v);
                    return true;
                }
            });
            break;
        // The room name is read from roomParcel.room, so that room must be non-null when such a
        // tile is tapped.
        default:
            tv_device_item.setCompoundDrawables(null,
                    XMgerImageUtil.getDrawable(context, R.drawable.remote_plus_1), null, null);
            tv_device_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XMgerDeviceTypesActivity.class);
                    intent.putExtra("roomName", roomParcel.room.getRoomName());
                    context.startActivity(intent);
                }
            });
            break;
        }
        return convertView;
    }

    /**
     * Dialog for delete the device
     * @param v
     */
    public void createDeleteDeviceDialog(final View v) {
        // The device is taken from the list at the view's tagged position; for example, a long
        // press on the third row (tag 2) uses devices.get(2) and puts its name into the
        // confirmation text.
        final XMgerControlDevice deleteDevice = devices.get((Integer) v.getTag());
        final XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(context,
                String.format(context.getString(R.string.ctrl_confirm_to_delete), deleteDevice.getDevName()));
        alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener()
        {

            @Override
            public void onConfirmClick() {
                // The device is looked up again from the same tag when the user confirms, not when
                // the dialog is built.
                XMgerControlDevice device = devices.get((Integer) v.getTag());
                DbUtils db = XMgerConstants.getDataBaseInstance(context);
                try {
                    if (db != null) {
                        // operType is set to -1 before the database calls so that the later update
                        // writes that value.
                        device.setOperType(-1);
                        db.delete(deleteDevice);
                        db.update(device, "operType");
                        // The list is changed only after both database calls return. A DbException
                        // from either call skips this line and the following ones, so the row
                        // stays and the dialog stays open.
                        devices.remove(device);
                        alertDialog.dismiss();
                        notifyDataSetChanged();
                        // Sets a shared flag marking the device table as changed, for other code
                        // to act on.
                        Configs.getInstance().setDeviceTableChangeStatus(true);
                        // Server sync runs on its own thread so network work stays off the UI
                        // thread. It uses the logged-in user's id from the application object.
                        new Thread("Data Report Thread") {
                            @Override
                            public void run() {
                                XMgerDataSync dataSync = new XMgerDataSync(xContext, xContext.getUserInfo().getUserId());
                                dataSync.deleteDevices(device);
                            }
                        }.start();
                    } else
                        Toast.makeText(context, R.string.ctrl_failed_operation, Toast.LENGTH_SHORT).show();
                } catch (DbException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.ctrl_failed_operation, Toast.LENGTH_SHORT).show();
                } finally {
                    // The database is closed whether the calls succeed or fail; the sync thread
                    // works only with the device object and never uses it.
                    if (db != null) {
                        db.close();
                    }
                }
            }

            @Override
            public void onCancelClick() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
