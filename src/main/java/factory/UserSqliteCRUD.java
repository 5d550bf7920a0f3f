/*
 * Stores a token string in the usertoken table of ut.db, opened through UserSqliteHelper at
 * version 2. insert adds a new row on every call. query walks the rows in descending _id order and
 * overwrites the token on each one, so it returns the token of the row with the smallest _id.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserSqliteCRUD {
    UserSqliteHelper helper;

    public UserSqliteCRUD(Context context) {
        helper = new UserSqliteHelper(context, "ut.db", 2);
    }



    public void insert(serve s) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("token", s.getServetoken());
        // Passing "_id" as the null-column hack lets an empty ContentValues still insert a row.
        db.insert("usertoken", "_id", values);
        db.close();
    }

    public serve query() {
        serve s = new serve();
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.query("usertoken", new String[]{"_id", "token"},
                null, null, null, null, "_id desc");
        if (c!=null){
            while (c.moveToNext()) {

                s.setServetoken(c.getString(c
                        .getColumnIndex("token")));

            }
            c.close();
        }else {
            // Sets a fixed placeholder text. An empty table instead takes the loop-free path and
            // leaves the token null.
            s.setServetoken("值为null");
        }

        return s;
    }

}
