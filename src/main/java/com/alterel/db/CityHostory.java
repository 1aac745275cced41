/*
 * Keeps a small SQLite history of city names in one table with an autoincrementing integer id,
 * with methods to list, add, rename and remove rows by that id.
 */
package com.alterel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityHostory  extends SQLiteOpenHelper 
{
    public static final String CITY_ID = "city_id";   //历史城市ID
    public static final String CITY_NAME = "city_name";   //历史城市名
    private static final String DATABASE_NAME = "City_history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "cityList";
    public CityHostory(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        String sql = "CREATE TABLE "+ TABLE_NAME + " ("
                + CITY_ID + " INTEGER primary key autoincrement, "
                + CITY_NAME + " text"
                + ");";
        db.execSQL(sql);  
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        // Moving to a newer DATABASE_VERSION drops the table and recreates it empty, so all saved
        // cities are lost on upgrade.
        String sql = "DROP TABLE IF EXISTS "+ TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
    /**
     * Returns a cursor over every row and column with no ordering clause; the caller owns the
     * cursor and must close it.
     */
    public Cursor select()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return cursor;
    }
    // 增加操作
    public long insert(String cityName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CITY_NAME, cityName);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long row = db.insert(TABLE_NAME, null, cv);
        return row;
    }
    //删除操作
    public void delete(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = CITY_ID + " = ?";
        // The id is bound as a string to the ? placeholder; an id with no matching row changes
        // nothing.
        String[] whereValue ={ Integer.toString(id) };
        db.delete(TABLE_NAME, where, whereValue);
    }
    //修改操作
    public void update(int id,String cityName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = CITY_ID + " = ?";
        String[] whereValue = {Integer.toString(id) };

        ContentValues cv = new ContentValues();
        cv.put(CITY_NAME,cityName);
        db.update(TABLE_NAME, cv, where, whereValue);
    }
}
