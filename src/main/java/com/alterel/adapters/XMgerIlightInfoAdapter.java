/*
 * Shows iLight devices as an expandable list: each group is a title string, and its children are
 * maps of that device's mac, route, ssid, passwords, ip and mode. Each group row has two actions,
 * and both read the group's first child. Reset asks for confirmation, then runs a background task
 * that connects to the device's ip and sends a factory reset. Add builds a room parcel from the
 * child's values, opens the room manager and finishes the current activity.
 */
package com.alterel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerRoomManagerActivity;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerAlertDialog;

import java.util.List;
import java.util.Map;

/**
 * This class provide function about iLight ListView Adapter, we can use it to
 * generate ListView and components.
 */
public class XMgerIlightInfoAdapter extends BaseExpandableListAdapter
{

	private Context context;

	private LayoutInflater inflater;

	/**
	 * the list of devices
	 */
	private List<String> group;

	/**
	 * iLight information
	 */
	private List<List<Map<String, String>>> children;

	/**
	 * One holder is shared by all rows. getChildView must assign it from the row's tag before
	 * initChildViewComponent reads it, or the fields would be written into another row's holder.
	 */
	private XMgerIlightInfoViewHolder viewHolder;

	/**
	 * XMgerIlightInfoAdapter Constructor.
	 *
	 * @param context
	 *            the context of Application
	 * @param group
	 *            the list of devices
	 * @param children
	 *            iLight information
	 */
	public XMgerIlightInfoAdapter(Context context, List<String> group, List<List<Map<String, String>>> children) {
		this.context = context;
		this.group = group;
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xmger_ilight_devices_children_item, null);
			// A holder is created and tagged only for newly inflated rows; recycled rows reuse the
			// one already attached.
			viewHolder = new XMgerIlightInfoViewHolder();
			convertView.setTag(viewHolder);
		}
		viewHolder = (XMgerIlightInfoViewHolder) convertView.getTag();
		initChildViewComponent(convertView, groupPosition, childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return children.get(groupPosition).size();
	}

	private void initChildViewComponent(View convertView, int groupPosition, int childPosition)
	{
		// The views are looked up again on every bind, so the holder only carries them from
		// getChildView into this method.
		viewHolder.tv_ilight_mac = (TextView) convertView.findViewById(R.id.tv_ilight_mac);
		viewHolder.tv_ilight_route = (TextView) convertView.findViewById(R.id.tv_ilight_route);
		viewHolder.tv_ilight_route_pwd = (TextView) convertView.findViewById(R.id.tv_ilight_route_pwd);
		viewHolder.tv_ilight_ssid = (TextView) convertView.findViewById(R.id.tv_ilight_ssid);
		viewHolder.tv_ilight_pwd = (TextView) convertView.findViewById(R.id.tv_ilight_pwd);
		viewHolder.tv_ilight_ip = (TextView) convertView.findViewById(R.id.tv_ilight_ip);
		viewHolder.tv_ilight_mode = (TextView) convertView.findViewById(R.id.tv_ilight_mode);
		Map<String, String> dataMap = children.get(groupPosition).get(childPosition);
		viewHolder.tv_ilight_mac.setText(dataMap.get("mac"));
		viewHolder.tv_ilight_route.setText(dataMap.get("route"));
		viewHolder.tv_ilight_route_pwd.setText(dataMap.get("route_pwd"));
		viewHolder.tv_ilight_ssid.setText(dataMap.get("ssid"));
		viewHolder.tv_ilight_pwd.setText(dataMap.get("pwd"));
		viewHolder.tv_ilight_ip.setText(dataMap.get("ip"));
		viewHolder.tv_ilight_mode.setText(dataMap.get("mode"));
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Row views are recycled, but the title and both click listeners are set again on every bind,
	 * so they always point at the current groupPosition.
	 */
	@Override
	/**
	 * Here we can create some specific components.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xmger_ilight_devices_item, null);
		}
		TextView tv_room_title = (TextView) convertView.findViewById(R.id.tv_room_title);
		tv_room_title.setText(group.get(groupPosition));
		TextView tv_reset = (TextView) convertView.findViewById(R.id.tv_reset);
		TextView tv_add_ilight = (TextView) convertView.findViewById(R.id.tv_add_ilight);
		tv_reset.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(context,
						context.getResources().getString(R.string.alert_ilight_factory_reset));
				alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener()
				{

					@Override
					public void onConfirmClick()
					{
						// Only the first child's ip is used, so each group must have at least one
						// child or this throws IndexOutOfBoundsException.
						String ip = children.get(groupPosition).get(0).get("ip");
						new XMgerIlightResetTask(context).execute(ip);
					}

					@Override
					public void onCancelClick()
					{
					}
				});
				alertDialog.show();
			}
		});

		tv_add_ilight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the first child's values are copied into the new room, so this group must
				// also have at least one child.
				Map<String, String> dataMap = children.get(groupPosition).get(0);
				Intent intent = new Intent(context, XMgerRoomManagerActivity.class);
				XMgerRoomParcel roomParcel = new XMgerRoomParcel();
				roomParcel.room = new XMgerRoom();
				roomParcel.room.setMac(dataMap.get("mac"));
				roomParcel.room.setIp(dataMap.get("ip"));
				roomParcel.room.setiLightSSID(dataMap.get("ssid"));
				roomParcel.room.setiLightPwd(dataMap.get("pwd"));
				roomParcel.room.setRouteSSID(dataMap.get("route"));
				roomParcel.room.setRoutePwd(dataMap.get("route_pwd"));
				// A mode equal to the literal label becomes 0; any other value, null included,
				// becomes 3.
				roomParcel.room.setiLightMode("室内模式".equals(dataMap.get("mode")) ? 0 : 3);
				roomParcel.room.setWifiChanged(false);
				intent.putExtra("ROOM_PARCEL", roomParcel);
				// The context is cast to Activity right after this, so the adapter must be built
				// with an Activity or the tap throws ClassCastException.
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so the list is told they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int position, int arg1)
	{
		return true;
	}

	class XMgerIlightInfoViewHolder
	{

		public TextView tv_ilight_mac;

		public TextView tv_ilight_route;

		public TextView tv_ilight_route_pwd;

		public TextView tv_ilight_ssid;

		public TextView tv_ilight_pwd;

		public TextView tv_ilight_ip;

		public TextView tv_ilight_mode;
	}

	/**
	 * It is asynctask when we want to reset the iLight. After it finished, we
	 * can do some changes.
	 */
	class XMgerIlightResetTask extends XMgerAsyncTask<String, Void, Boolean>
	{

		public XMgerIlightResetTask(Context context) {
			this(context, context.getString(R.string.network_reset), context
					.getString(R.string.alert_ilight_network_is_reseting));
		}

		protected XMgerIlightResetTask(Context context, String title, String message) {
			super(context, title, message);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Stays false unless a connection opens, so a null, empty or unreachable ip all lead
			// to the cannot-connect toast.
			boolean flag = false;
			XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
			if (params != null && !TextUtils.isEmpty(params[0])) {
				// Connects on port 80. The task returns true once the connection opens and the
				// reset call has run; the reset call's own outcome is not checked.
				if (hiLinkManager.createConnection(params[0], 80)) {
					hiLinkManager.factoryReset();
					hiLinkManager.closeConnection();
					flag = true;
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// True shows a confirm-only success dialog; false shows a short toast.
			if (result) {
				XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(context,
						context.getResources().getString(R.string.alert_ilight_success_reset), XMgerAlertDialog.DIALOG_CONFIRM_BUTTON);
				alertDialog.show();
			} else {
				Toast.makeText(context, R.string.alert_ilight_cannot_connect_ilight, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
