/*
 * Reads and writes address rows in the "useraddress" table of "ad.db" through one
 * AddressSqliteHelper built in the constructor. insert copies an AddressClass's five fields into a
 * new row, query and find read every row in descending _id order, and delete and replace remove
 * rows whose userId or addressName matches.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/*
CRUD操作---增删改查
*/
public class AddressSqliteCRUD {
	AddressSqliteHelper	helper;
	
	public AddressSqliteCRUD(Context context){
		//创建sqliteHelper对象，
		helper = new AddressSqliteHelper(context, "ad.db", 2);
	}
	
	public void insert(AddressClass address){
		//插入操作
		//取得数据库操作实例
		SQLiteDatabase db = helper.getWritableDatabase();
		//创建ContentValues对象
		ContentValues values = new ContentValues();
		values.put("userId", address.getUserId());
		values.put("addressName", address.getAddressName());
		values.put("addressArea", address.getAddressArea());
		values.put("lat", address.getLat());
		values.put("lng", address.getLng());
		//插入
		db.insert("useraddress", "_id",values);
		//关闭数据库对象
		db.close();
	}
	
	/**
	 * Rows arrive newest first and each pass overwrites the same object, so it ends with the
	 * lowest-_id row: with rows _id 1 and 2, fields are set from 2, then from 1. No rows leaves a
	 * default AddressClass.
	 */
	public AddressClass query(){
		//查询操作
		AddressClass address = new AddressClass();
		//取得数据库操作实例
		SQLiteDatabase db = helper.getReadableDatabase();
		//查询获得游标
		Cursor c = db.query("useraddress",
				new String[]{"_id","userId","addressName","addressArea","lat","lng"},
				null, null, null, null, "_id desc");
		//判断游标是否为空 
		if(c != null){
			while(c.moveToNext()){
				//遍历游标
				address.setUserId(c.getString(c.getColumnIndex("userId")));
				address.setAddressName(c.getString(c.getColumnIndex("addressName")));
				address.setAddressArea(c.getString(c.getColumnIndex("addressArea")));
				address.setLat(c.getString(c.getColumnIndex("lat")));
				address.setLng(c.getString(c.getColumnIndex("lng")));
							}
			c.close();
		} else {
			address.setUserId("");
		}
		return address;
	}
	
	/**
	 * Removes every row whose userId equals id; true when at least one row was deleted, false when
	 * none matched.
	 */
	public boolean delete(String id){
		//删除操作
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = db.delete("useraddress", "userId= ?", new String[]{id});
		if(i > 0){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Only deletes, matching on addressName, so every row with a duplicate name goes at once.
	 */
	public boolean replace(String addressName){
		//删除操作
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = db.delete("useraddress", "addressName= ?", new String[]{addressName});
		if(i > 0){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * One map per row, newest first, under the keys userId, name, address, Lat and Lng rather than
	 * the column names; an empty table gives an empty list, and null comes back only for a null
	 * cursor.
	 */
	public  ArrayList<HashMap<String, Object>> find(){
    	ArrayList<HashMap<String, Object>> addressClasss = null;
      	HashMap<String, Object> addressClass = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("useraddress",
				new String[]{"_id","userId","addressName","addressArea","lat","lng"},
				null, null, null, null, "_id desc");
		if(c !=null){
			addressClasss = new ArrayList<HashMap<String,Object>>();
		while(c.moveToNext()){
			addressClass = new HashMap<String, Object>();	
		
			addressClass.put("userId",c.getString(c.getColumnIndex("userId")));
			addressClass.put("name",c.getString(c.getColumnIndex("addressName")));
			addressClass.put("address",c.getString(c.getColumnIndex("addressArea")));
			addressClass.put("Lat",c.getString(c.getColumnIndex("lat")));
			addressClass.put("Lng",c.getString(c.getColumnIndex("lng")));
			addressClasss.add(addressClass);
			}
			c.close();
		}
		return addressClasss;
	}
}
