package factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ewminfifw.db for EWMrSqliteCRUD: the QR code records.
 */
public class EWMSqliteHelper extends SQLiteOpenHelper {

	public EWMSqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table and columns named in ERMinfo.ermData.
		db.execSQL("create table ewminfifw(_id integer primary key autoincrement,ewminfi text,image text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ewminfifw");
		onCreate(db);
	}
}
