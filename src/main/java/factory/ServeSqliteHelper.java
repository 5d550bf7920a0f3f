package factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens users.db for serveSqliteCRUD (table userclass, the logged-in user) and servse.db for
 * SqliteCRUD (table usertoken). Both tables are made in either file, so each CRUD class finds
 * its own.
 */
public class ServeSqliteHelper extends SQLiteOpenHelper {

	public ServeSqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The same columns as serveSqliteCRUD.creattable().
		db.execSQL("create table userclass(_id integer primary key autoincrement,userId text,userAccount text,nickName text,realName text,headImage text,age int,sex int,objectName text,invitationCode text)");
		db.execSQL("create table usertoken(_id integer primary key autoincrement,token text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS userclass");
		db.execSQL("DROP TABLE IF EXISTS usertoken");
		onCreate(db);
	}
}
