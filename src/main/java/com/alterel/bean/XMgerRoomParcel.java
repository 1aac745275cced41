/*
 * Wraps an XMgerRoom so it can travel in an Android Parcel. writeToParcel flattens nine strings,
 * then five ints, then one byte; the private constructor, reached through CREATOR, reads them back
 * in that same order into a fresh XMgerRoom. routeResId and user_right are not written, so the
 * receiving side sees null and 1.
 */
package com.alterel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XMgerRoomParcel implements Parcelable {

	public static final Creator<XMgerRoomParcel> CREATOR = new Creator<XMgerRoomParcel>() {

		public XMgerRoomParcel[] newArray(int size) {
			return new XMgerRoomParcel[size];
		}

		public XMgerRoomParcel createFromParcel(Parcel in) {
			return new XMgerRoomParcel(in);
		}
	};

	/**
	 * Must be set before writeToParcel runs, since that method calls room's getters directly; the
	 * public constructor leaves it null.
	 */
	public XMgerRoom room;

	public XMgerRoomParcel() {

	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(room.getRoomName());
		out.writeString(room.getRouteSSID());
		out.writeString(room.getRouteCapability());
		out.writeString(room.getRoutePwd());
		out.writeString(room.getiLightSSID());
		out.writeString(room.getiLightPwd());
		out.writeString(room.getIp());
		out.writeString(room.getMac());
		out.writeString(room.getIconUri());

		out.writeInt(room.getId());
		out.writeInt(room.getIconResId());
		out.writeInt(room.getPort());
		out.writeInt(room.getOperType());
		out.writeInt(room.getiLightMode());

		out.writeByte((byte) (room.isWifiChanged() ? 1 : 0));
	}

	/**
	 * Reads must follow writeToParcel's order exactly, strings, then ints, then the byte;
	 * reordering either side shifts every later value into the wrong field.
	 */
	private XMgerRoomParcel(Parcel in) {
		room = new XMgerRoom();

		room.setRoomName(in.readString());
		room.setRouteSSID(in.readString());
		room.setRouteCapability(in.readString());
		room.setRoutePwd(in.readString());
		room.setiLightSSID(in.readString());
		room.setiLightPwd(in.readString());
		room.setIp(in.readString());
		room.setMac(in.readString());
		room.setIconUri(in.readString());

		room.setId(in.readInt());
		room.setIconResId(in.readInt());
		room.setPort(in.readInt());
		room.setOperType(in.readInt());
		room.setiLightMode(in.readInt());

		// Any byte other than 1 becomes false, matching the 1/0 written above.
		room.setWifiChanged(in.readByte() == 1);
	}

}
