/*
 * Manages the "usercityinfo" table in "usercityinfo.db" through one CitySqliteHelper. insert and
 * query move CityInfo's five fields in and out, delete and replace remove rows by userId or
 * cityname, and tabbleIsExist, droptable and creattable inspect, drop and recreate the table
 * itself. Calling droptable then creattable leaves an empty table with the columns that insert and
 * query use.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

//城市信息
public class CitySqliteCRUD {
	CitySqliteHelper helper;

	public CitySqliteCRUD(Context context) {
		// 创建sqliteHelper对象，
		helper = new CitySqliteHelper(context, "usercityinfo.db", 2);
	}

	public void insert(CityInfo cityInfo) {
		// 插入操作
		// 取得数据库操作实例
		SQLiteDatabase db = helper.getWritableDatabase();
		// 创建ContentValues对象
		ContentValues values = new ContentValues();
		values.put("userId", cityInfo.getUserId());
		values.put("cityname", cityInfo.getCityName());
		values.put("citycode", cityInfo.getCitycode());
		values.put("lat", cityInfo.getLat());
		values.put("lng", cityInfo.getLng());
	
		// 插入
		db.insert("usercityinfo", "_id", values);
		// 关闭数据库对象
		db.close();
	}

	/**
	 * As in the address query, rows come in descending _id order and overwrite one object, so the
	 * lowest-_id row's values are returned; no rows leaves a default CityInfo.
	 */
	public CityInfo query() {
		// 查询操作
		CityInfo cityInfo = new CityInfo();
		// 取得数据库操作实例
		SQLiteDatabase db = helper.getReadableDatabase();
		// 查询获得游标
		Cursor c = db.query("usercityinfo", new String[] { "_id", "userId",
				"cityname", "citycode","lat","lng" }, null, null, null, null, "_id desc");
		// 判断游标是否为空
		if (c != null) {
			while (c.moveToNext()) {
				// 遍历游标
				cityInfo.setUserId(c.getString(c.getColumnIndex("userId")));
				cityInfo.setCityName(c.getString(c.getColumnIndex("cityname")));
				cityInfo.setCitycode(c.getString(c
						.getColumnIndex("citycode")));
				cityInfo.setLat(c.getString(c.getColumnIndex("lat")));
				cityInfo.setLng(c.getString(c.getColumnIndex("lng")));
			}
			c.close();
		} else {
			cityInfo.setUserId("");
		}
		return cityInfo;
	}
	/**
	 * 判断usercityinfo表是否存在
	 */
	public boolean tabbleIsExist(){
	  // Counts sqlite_master entries of type table named usercityinfo; a count above zero gives
	  // true, while no match or any exception, including failure to open the database, gives
	  // false.
	  boolean result = false;
	  String tableName="usercityinfo";
	  if(tableName == null){
	   return false;
	  }
	  SQLiteDatabase db = null;
	  Cursor cursor = null;
	  try {
	   db = helper.getReadableDatabase();
	   String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"+tableName.trim()+"' ";
	   cursor = db.rawQuery(sql, null);
	   if(cursor.moveToNext()){
	    int count = cursor.getInt(0);
	    if(count>0){
	     result = true;
	    }
	   }
	   cursor.close();
	  } catch (Exception e) {
	   
	  }                
	  return result;
	}
		//删除表
	public void droptable() {  //删本地也表
		SQLiteDatabase db=helper.getWritableDatabase();	
		// IF EXISTS makes this a no-op when the table is already gone; a SQLException is printed,
		// not thrown, so callers see no failure.
		String sql = "DROP TABLE IF EXISTS usercityinfo";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}	
	

	// 创建表
	public void creattable() {
		// 数据库实例
		SQLiteDatabase db = helper.getWritableDatabase();
		// If usercityinfo already exists this statement fails and the SQLException is only
		// printed, leaving the existing rows in place.
		String sql = "create table usercityinfo(_id integer primary key autoincrement,userId text,cityname text,citycode text,lat text,lng text)";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all rows with this userId; true only when at least one matched.
	 */
	public boolean delete(String id) {
		// 删除操作
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = db.delete("usercityinfo", "userId= ?", new String[] { id });
		if (i > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Deletes by cityname rather than replacing anything; every row with that name is removed.
	 */
	public boolean replace(String cityName) {
		// 删除操作
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = db.delete("usercityinfo", "cityname= ?",
				new String[] { cityName });
		if (i > 0) {
			flag = true;
		}
		return flag;
	}

}
