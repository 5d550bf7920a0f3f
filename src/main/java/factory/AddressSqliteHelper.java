package factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ad.db for AddressSqliteCRUD: the places the user picked on the place search screen.
 */
public class AddressSqliteHelper extends SQLiteOpenHelper {

	public AddressSqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns AddressSqliteCRUD writes and reads.
		db.execSQL("create table useraddress(_id integer primary key autoincrement,userId text,addressName text,addressArea text,lat text,lng text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS useraddress");
		onCreate(db);
	}
}
