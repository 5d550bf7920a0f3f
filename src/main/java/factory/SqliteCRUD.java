/*
 * Keeps token strings in the "usertoken" table of "servse.db" through one ServeSqliteHelper:
 * insert stores a serve object's token as a new row, and query reads the rows back.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteCRUD {
	ServeSqliteHelper helper;

	public SqliteCRUD(Context context) {
		// 创建sqliteHelper对象，
		helper = new ServeSqliteHelper(context, "servse.db", 2);
	}

	public void insert(serve s) {
		// 插入操作
		// 取得数据库操作实例
		SQLiteDatabase db = helper.getWritableDatabase();
		// 创建ContentValues对象
		ContentValues values = new ContentValues();
		values.put("token", s.getServetoken());
		// 插入
		db.insert("usertoken", "_id", values);
		// 关闭数据库对象
		db.close();
	}

	/**
	 * Rows come newest first and overwrite one field, so the lowest-_id token is returned; the
	 * literal below is used only when the cursor is null.
	 */
	public serve query() {
		// 查询操作
		serve s = new serve();
		// 取得数据库操作实例
		SQLiteDatabase db = helper.getReadableDatabase();
		// 查询获得游标
		Cursor c = db.query("usertoken", new String[] { "_id", "token" }, null,
				null, null, null, "_id desc");
		// 判断游标是否为空
		if (c != null) {
			while (c.moveToNext()) {
				// 遍历游标
				s.setServetoken(c.getString(c.getColumnIndex("token")));
			}
			c.close();
		}else {
			s.setServetoken("\u05b5\u03aanull");
		}
		return s;
	}

}
