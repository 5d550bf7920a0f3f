package factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens usercityinfo.db for CitySqliteCRUD: the city the user chose.
 */
public class CitySqliteHelper extends SQLiteOpenHelper {

	public CitySqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The same table CitySqliteCRUD.creattable() makes; the home page creates it again after
		// a logout dropped it.
		db.execSQL("create table usercityinfo(_id integer primary key autoincrement,userId text,cityname text,citycode text,lat text,lng text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS usercityinfo");
		onCreate(db);
	}
}
