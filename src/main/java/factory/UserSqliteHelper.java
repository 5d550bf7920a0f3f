/*
 * Creates and upgrades the SQLite file whose name and version the caller passes, holding a single
 * usertoken table with an autoincrement id and a token text column.
 */
package factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ut.db for UserSqliteCRUD: the stored tokens.
 */
public class UserSqliteHelper extends SQLiteOpenHelper {

	public UserSqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table and column named in serve.serveMetaData.
		db.execSQL("create table usertoken(_id integer primary key autoincrement,token text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A higher version drops every stored token and nothing is migrated; onCreate then makes
		// the table again, empty.
		db.execSQL("DROP TABLE IF EXISTS usertoken");
		onCreate(db);
	}
}
