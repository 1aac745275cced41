/*
 * Lists control devices as tiles whose icon and tap target depend on the device type code; types 1
 * to 3 can also be deleted by long press. Each tile stores its row position as its view tag, and
 * listeners look up the device through that tag. Taps start the matching control screen with the
 * ip and port given to the constructor. A type code other than 0 to 3 acts as an add tile that
 * opens the device-type picker for this room. Deletion writes operType -1 to the database and only
 * then removes the device from the list and refreshes.
 */
package com.alterel.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.alterel.constans.XMgerConstants;
import com.alterel.utils.XMgerImageUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class XMgerControlDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<XMgerControlDevice> devices;
	private LayoutInflater mInflater;
	private String roomName, ip;
	private int port;

	public XMgerControlDeviceAdapter(Context context,
			List<XMgerControlDevice> devices, String roomName, String ip,
			int port) {
		this.context = context;
		this.devices = devices;
		this.roomName = roomName;
		this.ip = ip;
		this.port = port;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the other methods are not reached for rows that way.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text, icon, tag and listeners, so each of them is set again
		// below.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.xmger_control_device_item, null);
		}
		TextView tv_device_item = (TextView) convertView
				.findViewById(R.id.tv_device_item);
		tv_device_item.setText(devices.get(position).getDevName());
		// The tag holds the current position, so a listener on a recycled view reads the device
		// bound to it now.
		tv_device_item.setTag(position);
		// 复用的视图可能带有之前设备的长按监听
		tv_device_item.setOnLongClickListener(null);
		// Codes 1, 2 and 3 get both a tap and a long-press delete. Code 0 gets only a tap, and the
		// reset above leaves it with no long-press action.
		switch (devices.get(position).getDevType()) {
		case 0:
			tv_device_item.setCompoundDrawables(
					null,
					XMgerImageUtil.getDrawable(context,
							R.drawable.remote_light_1), null, null);
			tv_device_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XMgerCtrlLightAcitity.class);
					intent.putExtra("ip", ip);
					intent.putExtra("port", port);
					// The device extra carries the type code, not the device, so it always equals
					// this case's code, for example 0 for the screen opened here.
					intent.putExtra("device",
							devices.get((Integer) v.getTag())
									.getDevType());
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			tv_device_item.setCompoundDrawables(
					null,
					XMgerImageUtil.getDrawable(context,
							R.drawable.remote_airconductor_1), null, null);
			tv_device_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XMgerCtrlAirConditionActivity.class);
					intent.putExtra("ip", ip);
					intent.putExtra("port", port);
					intent.putExtra("device",
							devices.get((Integer) v.getTag())
									.getDevType());
					context.startActivity(intent);
				}
			});
			tv_device_item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// 长按弹出删除设备对话框
					createDeleteDeviceDialog(v);
					return true;
				}
			});
			break;
		case 2:
			tv_device_item.setCompoundDrawables(
					null,
					XMgerImageUtil.getDrawable(context,
							R.drawable.remote_tv_1), null, null);
			tv_device_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XMgerCtrlTVActivity.class);
					intent.putExtra("ip", ip);
					intent.putExtra("port", port);
					intent.putExtra("device",
							devices.get((Integer) v.getTag())
									.getDevType());
					context.startActivity(intent);
				}
			});
			tv_device_item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// 长按弹出删除设备对话框
					createDeleteDeviceDialog(v);
					return true;
				}
			});
			break;
		case 3:
			tv_device_item.setCompoundDrawables(
					null,
					XMgerImageUtil.getDrawable(context,
							R.drawable.remote_aircleaner_1), null, null);
			tv_device_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XMgerCtrlAirCleanActivity.class);
					intent.putExtra("ip", ip);
					intent.putExtra("port", port);
					intent.putExtra("device",
							devices.get((Integer) v.getTag())
									.getDevType());
					context.startActivity(intent);
				}
			});
			tv_device_item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// 长按弹出删除设备对话框
					createDeleteDeviceDialog(v);
					return true;
				}
			});
			break;
		// Any code outside 0 to 3 shows the plus icon and opens the type picker instead of a
		// control screen; only roomName is passed, not ip or port.
		default:
			tv_device_item.setCompoundDrawables(
					null,
					XMgerImageUtil.getDrawable(context,
							R.drawable.remote_plus_1), null, null);
			tv_device_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XMgerDeviceTypesActivity.class);
					intent.putExtra("roomName", roomName);
					context.startActivity(intent);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * 弹出确认对话框，确认后将设备标记为删除并从列表移除
	 */
	public void createDeleteDeviceDialog(final View v) {
		// The device is read here for the dialog text and read again by tag when the user
		// confirms.
		final XMgerControlDevice deleteDevice = devices.get((Integer) v
				.getTag());
		new AlertDialog.Builder(context)
				.setTitle(R.string.ctrl_delete_warning)
				.setMessage(
						String.format(
								context.getString(R.string.ctrl_confirm_to_delete),
								deleteDevice.getDevName()))
				.setPositiveButton(R.string.ctrl_confirm_delete_room,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								XMgerControlDevice device = devices
										.get((Integer) v.getTag());
								DbUtils db = XMgerConstants
										.getDataBaseInstance(context);
								try {
									if (db != null) {
										// This is a soft delete: only the operType column is set
										// to -1 and written, so the row stays in the table.
										device.setOperType(-1);
										db.update(device, "operType");
										// The list shrinks only after the update succeeds; on a
										// DbException the device stays listed and a toast reports
										// the failure.
										devices.remove(device);
										dialog.dismiss();
										notifyDataSetChanged();
									} else {
										Toast.makeText(
												context,
												R.string.ctrl_failed_operation,
												Toast.LENGTH_SHORT).show();
									}
								} catch (DbException e) {
									e.printStackTrace();
									Toast.makeText(context,
											R.string.ctrl_failed_operation,
											Toast.LENGTH_SHORT).show();
								} finally {
									// The handle is closed whenever one was obtained, whether the
									// update succeeded or threw.
									if (db != null) {
										db.close();
									}
								}
							}
						})
				.setNegativeButton(R.string.ctrl_cancel_delete_room,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
}
