/*
 * Fills ranking rows from a list of maps, one map per user. getView binds the nickname, id,
 * address, rank and a truncated numeric count as text. It then starts an asynchronous avatar
 * download whose result is applied only if the row still shows the same user. Recycled rows keep
 * their child views in a ViewHolder set as the view's tag.
 */
package com.alterel.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.eitte.DownImage;
import com.alterel.widget.XMgerCircleImageView;

import java.util.List;
import java.util.Map;

public class XMgerRankListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public XMgerRankListViewAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	class ViewHolder {
		XMgerCircleImageView user_head;
		TextView user_name;
		TextView user_info;
		TextView user_address;
		TextView user_rank;
		TextView user_rang;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xmger_rank_item, null);
			holder.user_head = (XMgerCircleImageView) convertView
					.findViewById(R.id.user_head);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_info = (TextView) convertView
					.findViewById(R.id.user_info);
			holder.user_address = (TextView) convertView
					.findViewById(R.id.user_address);
			holder.user_rank = (TextView) convertView
					.findViewById(R.id.user_rank);
			holder.user_rang = (TextView) convertView
					.findViewById(R.id.user_rang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each map needs non-null nick, user_id, address, rank and air_num values, since toString
		// is called on each one; a missing key throws NullPointerException.
		holder.user_name.setText(list.get(position).get("nick").toString());
		holder.user_info.setText(list.get(position).get("user_id").toString());
		holder.user_address.setText(list.get(position).get("address")
				.toString());
		holder.user_rank.setText(list.get(position).get("rank").toString());
		// air_num is parsed as a float and truncated toward zero, so "12.7" shows as 12.
		holder.user_rang.setText((int) Float.parseFloat(list
				.get(position).get("air_num").toString())
				+ "");

		// 异步加载图片
		final Object userId = list.get(position).get("user_id");
		// Tagging the image view with this row's user id lets the callback detect that a recycled
		// row now belongs to someone else.
		holder.user_head.setTag(userId);
		// user_id must parse as an int. Avatars are bucketed by integer division by 500, so user
		// 1234 maps to head/2/head_1234_160.jpg.
		DownImage downHeadImage = new DownImage(
				"http://avatars.example:8080/head/"
						+ (Integer.parseInt(list.get(position).get("user_id")
								.toString()) / 500) + "/head_"
						+ Integer.parseInt(list.get(position).get("user_id")
								.toString()) + "_160.jpg");
		downHeadImage.loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				// A row reused for another user meanwhile keeps that user's avatar.
				if (userId.equals(holder.user_head.getTag())) {
					holder.user_head.setImageDrawable(drawable);
				}
			}
		});
		return convertView;

	}

}
