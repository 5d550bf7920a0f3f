/*
 * Stores ewminfi and image string pairs in the "ewminfifw" table of "ewminfifw.db" through one
 * EWMSqliteHelper. insert writes an ERMinfo row, query reads one back, TJquery tests whether a
 * given ewminfi is stored, getCount counts rows and delete removes rows by image.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EWMrSqliteCRUD {
    EWMSqliteHelper helper;
    public EWMrSqliteCRUD(Context context) {
        // 创建sqliteHelper对象，
        helper = new EWMSqliteHelper(context, "ewminfifw.db", 2);
    }
    public void insert(ERMinfo erMinfo) {
        // 插入操作
        // 取得数据库操作实例
        SQLiteDatabase db = helper.getWritableDatabase();
        // 创建ContentValues对象
        ContentValues values = new ContentValues();
        values.put("ewminfi", erMinfo.getEwminfi());
        values.put("image", erMinfo.getImage());
        // 插入
        db.insert("ewminfifw", "_id", values);
        // 关闭数据库对象
        db.close();
    }

    /**
     * Only _id and ewminfi are selected, so image stays unset; rows overwrite the result newest to
     * oldest, leaving the lowest-_id row's ewminfi.
     */
    public ERMinfo query() {
        // 查询操作
        ERMinfo erMinfo = new ERMinfo();
        // 取得数据库操作实例
        SQLiteDatabase db = helper.getReadableDatabase();
        // 查询获得游标
        Cursor c = db.query("ewminfifw", new String[]{"_id", "ewminfi"}, null, null, null, null, "_id desc");
        // 判断游标是否为空
        if (c != null) {
            while (c.moveToNext()) {
                // 遍历游标
                erMinfo.setEwminfi(c.getString(c.getColumnIndex("ewminfi")));
            }
        }
        return erMinfo;
    }
    public boolean delete(String image) {
        // 删除操作
        boolean flag = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        int i = db.delete("ewminfifw", "image= ?",new String[] { image });
        if (i > 0) {
            flag = true;
        }
        return flag;
    }
    /**
     * True as soon as any row's ewminfi equals data exactly; no match gives false.
     */
    public boolean TJquery(String data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from ewminfifw where ewminfi=?",
                new String[] { data });
        if (c.moveToFirst()) {
            c.getString(c.getColumnIndex("ewminfi"));
            return true;
        }
        return false;
    }
    /**
     * count(*) always yields one row, so moveToFirst succeeds and an empty table returns 0.
     */
    public Long getCount() {
        String sql = "select count(*)from ewminfifw";
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        Long result = cursor.getLong(0);

        cursor.close();
        return result;

    }
}
