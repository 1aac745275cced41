/*
 * Wraps single local database operations on rooms and control devices. Each method opens its own
 * DbUtils handle through openDataBase, does one delete, save-or-update or first-match lookup, and
 * closes the handle in finally. A successful write sets the room or device change flag in Configs,
 * which the sync code reads before uploading a table. Failures are printed and returned as false
 * or null rather than thrown.
 */
package com.alterel.db;

import android.content.Context;

import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class XMgerDataManager
{
	public static final String APP_DATA_KEY = "ilight";
	public static final String APP_DB_KEY="ilight.db";

	public static boolean deleteRoom(Context context, XMgerRoom room)
	{
		DbUtils dbUtils = openDataBase(context);
		try
		{
			// The change flag is set only when delete returns normally; a DbException jumps to the
			// catch and leaves the flag as it was.
			dbUtils.delete(room);
			// 更新完成，需要修改更新标志
			Configs.getInstance().setRoomTableChangeStatus(true);
		}
		catch (DbException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// finally also runs after the early return false in the catch, so the handle is closed
			// on every path.
			closeDataBase(dbUtils);
		}
		return true;
	}

	public static boolean deleteDevice(Context context,
			XMgerControlDevice device)
	{
		DbUtils dbUtils = openDataBase(context);
		try
		{
			dbUtils.delete(device);
			// 更新完成，需要修改更新标志
			Configs.getInstance().setDeviceTableChangeStatus(true);
		}
		catch (DbException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeDataBase(dbUtils);
		}
		return true;
	}

	public static boolean saveOrUpdateRoom(Context context, XMgerRoom room)
	{
		DbUtils dbUtils = openDataBase(context);
		try
		{
			// saveOrUpdate is used for both new and edited rooms, so callers need no separate
			// insert path.
			dbUtils.saveOrUpdate(room);
			// 更新完成，需要修改更新标志
			Configs.getInstance().setRoomTableChangeStatus(true);
		}
		catch (DbException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeDataBase(dbUtils);
		}
		return true;
	}

	public static boolean saveOrUpdateDevice(Context context,
			XMgerControlDevice device)
	{
		DbUtils dbUtils = openDataBase(context);
		try
		{
			dbUtils.saveOrUpdate(device);
			// 更新完成，需要修改更新标志
			Configs.getInstance().setDeviceTableChangeStatus(true);
		}
		catch (DbException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeDataBase(dbUtils);
		}
		return true;
	}

	public static XMgerRoom getRoomByRoomName(Context context, String roomName)
	{
		XMgerRoom room = null;
		DbUtils dbUtils = openDataBase(context);
		try
		{
			// A DbException and a missing row both end with room still null, so callers cannot
			// tell them apart.
			room =  dbUtils.findFirst(Selector.from(XMgerRoom.class).
					where("roomName", "=", roomName));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeDataBase(dbUtils);
		}
		return room;
	}

	public static XMgerControlDevice getDeviceByRoomName(Context context,
			String roomName)
	{
		XMgerControlDevice device = null;
		DbUtils dbUtils = openDataBase(context);
		try
		{
			// The deviceName column is compared with the value passed as roomName.
			device = dbUtils.findFirst(Selector.from(
					XMgerControlDevice.class).
					where("deviceName", "=", roomName));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeDataBase(dbUtils);
		}
		return device;
	}

	public static DbUtils openDataBase(Context context)
	{
		// Every call creates a handle on the same database file named by APP_DB_KEY; callers pair
		// it with closeDataBase.
		return DbUtils.create(context, APP_DB_KEY);
	}

	public static void closeDataBase(DbUtils dbUtils)
	{
		// The null check lets closeDataBase be called in finally without knowing whether opening
		// succeeded.
		if (dbUtils != null)
		{
			dbUtils.close();
		}
	}
}
