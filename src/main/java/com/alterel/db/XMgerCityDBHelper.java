/*
 * Serves province and city lookups from a prebuilt SQLite database packaged as a raw resource. The
 * single shared instance must have init called with a Context before any query. Until then, or if
 * opening fails, every query returns an empty list. Rows form a tree in the address table: addkey
 * identifies a place, belongkey names its parent, and toponym holds its name.
 */
package com.alterel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlerix.app.R;
import com.alterel.bean.XMgerLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class XMgerCityDBHelper {
	private static XMgerCityDBHelper dbHelper = null;
	
	private SQLiteDatabase database = null;
	private String sql = "select * from address where belongkey = ?";
	
	private String sql_select_province = "select * from address where toponym like  ";  //驱动选择某个省
	private String sql_select_city = "select * from address where belongkey in ";  //驱动选择到某个市
	
	private XMgerCityDBHelper(){}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized XMgerCityDBHelper getInstance() {
		if (dbHelper == null) {
			dbHelper = new XMgerCityDBHelper();
		}
		return dbHelper;
	}

	public void init(Context context) {
		if (database == null) {
			try {
				String dbPath = "/data/data/" + context.getPackageName() + "/databases/my_city.db";
				File dbFile = new File(dbPath);
				// is_first starts true and becomes false only if createNewFile fails. The resource
				// is therefore copied over the file whenever init opens the database, not only on
				// the first install.
				boolean is_first = true;
				if (!dbFile.exists()) {
					dbFile.getParentFile().mkdirs();// 新装时 databases 目录还没有
					is_first = dbFile.createNewFile();
				}
				
				if(is_first){
					// 把打包好的数据库复制到应用的数据库目录
					InputStream is = context.getResources().openRawResource(R.raw.my_city);
					FileOutputStream fos = new FileOutputStream(dbFile);
					byte[] buffer = new byte[1024];
					int count = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((count = is.read(buffer)) > 0) {
					   fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();
				}
				
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取国内省级单位信息
	 */
	public ArrayList<XMgerLocation> getProvince() {

		ArrayList<XMgerLocation> chinaCitys = new ArrayList<XMgerLocation>();
		if (database != null) {
			// Provinces are the rows whose parent key is "0".
			Cursor cursor = database.rawQuery(sql,new String[]{"0"});
			while (cursor.moveToNext()) {
				XMgerLocation city = new XMgerLocation();
				city.setName(cursor.getString(cursor.getColumnIndex("toponym")));
				city.setKey(cursor.getString(cursor.getColumnIndex("addkey")));
				chinaCitys.add(city);
			}
			cursor.close();
			return chinaCitys;
		}
		return chinaCitys;
	}
	
	/**
	 * 根据不同的省份获取城市
	 */
	public ArrayList<XMgerLocation> getCity(XMgerLocation parent) {

		ArrayList<XMgerLocation> chinaCitys = new ArrayList<XMgerLocation>();
		if (database != null) {
			// The children of the given place are the rows whose belongkey equals its addkey.
			Cursor cursor = database.rawQuery(sql,new String[]{parent.getKey()});
			while (cursor.moveToNext()) {
				XMgerLocation city = new XMgerLocation();
				city.setName(cursor.getString(cursor.getColumnIndex("toponym")));
				city.setKey(cursor.getString(cursor.getColumnIndex("addkey")));
				chinaCitys.add(city);
			}
			cursor.close();
			return chinaCitys;
		}
		return chinaCitys;
	}
	
	/**
	 * 根据市名和省名获取区域ID
	 */
	public ArrayList<XMgerLocation> getCityBelongKeyByCityAndProvinceName(String cityName,String provinceName) {

		ArrayList<XMgerLocation> chinaCitys = new ArrayList<XMgerLocation>();
		if (database != null) {
			String ids = null;
			// Province names are matched anywhere in toponym, so a partial name still finds the
			// row, and several provinces may match.
			Cursor cursor = database.rawQuery(sql_select_province + "?", new String[]{"%" + provinceName + "%"});
			 StringBuilder sbKeysBuilder = new StringBuilder();
			 
			while (cursor.moveToNext()) {
				XMgerLocation city = new XMgerLocation();
				city.setName(cursor.getString(cursor.getColumnIndex("toponym")));
				city.setKey(cursor.getString(cursor.getColumnIndex("addkey")));
				// Each matching key is wrapped in double quotes and followed by a comma, and the
				// trailing comma is cut below; keys 11 and 12 give "11","12".
				sbKeysBuilder.append("\"").append(city.getKey()).append("\"").append(",");
			}
			cursor.close();
			
			 int iLength = sbKeysBuilder.length();
			 if (iLength > 0) {
				 ids = sbKeysBuilder.substring(0, iLength - 1);
			 }
			 
			 // If no province matched, ids stays null and the method returns the empty list
			 // without a second query.
			 if (ids != null) {
				 
				// The city name is matched as a prefix, and only among the children of the matched
				// provinces.
				cursor = database.rawQuery(sql_select_city+" (" +ids+ ") and toponym like ?", new String[]{cityName + "%"});
			 	while (cursor.moveToNext()) {
					XMgerLocation city = new XMgerLocation();
					city.setName(cursor.getString(cursor.getColumnIndex("toponym")));
					city.setKey(cursor.getString(cursor.getColumnIndex("addkey")));
					chinaCitys.add(city);
				}
				cursor.close();
				return chinaCitys;
			 }
			
		}
		return chinaCitys;
	}
	
}
