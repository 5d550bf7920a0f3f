/*
 * Keeps one UserClass profile in the userclass table of users.db, opened through ServeSqliteHelper
 * at version 2. insert drops and recreates the table before writing, so after it succeeds the
 * table holds only that user. query reads the rows into a single UserClass. The two update methods
 * change selected columns of rows whose userId matches, and report whether any row changed.
 * droptable and creattable catch their own SQLException, and tabbleIsExist checks sqlite_master
 * for the table.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class serveSqliteCRUD {
    ServeSqliteHelper helper;

    public serveSqliteCRUD(Context context) {
        helper = new ServeSqliteHelper(context, "users.db", 2);
    }



    public void insert(UserClass user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        // Dropping and then recreating the table erases any earlier profile, so only the user
        // inserted here remains.
        droptable();
        creattable();
        values.put("userId", user.getUserId());
        values.put("userAccount", user.getUserAccount());
        values.put("nickName", user.getNickName());
        values.put("realName", user.getRealName());
        values.put("age", user.getAge());
        values.put("sex", user.getSex());
        values.put("headImage", user.getHeadImage());
        values.put("objectName", user.getObjectName());
        values.put("invitationCode", user.getInvitationCode());
        db.insert("userclass", "_id", values);
        db.close();
    }

    public UserClass query() {
        UserClass user = new UserClass();
        SQLiteDatabase db = helper.getReadableDatabase();

        // The column list must match the schema in creattable, because naming a column the table
        // lacks makes the query fail.
        Cursor c = db.query("userclass", new String[] { "_id", "userId",
                "userAccount", "nickName", "realName", "headImage", "age","sex",
                "objectName" ,"invitationCode"}, null, null, null, null, "_id desc");
        if (c != null) {
            // The rows come in descending _id order and each one overwrites the fields, so the
            // last row read (smallest _id) wins. An empty table returns a UserClass with null
            // strings and zero age and sex.
            while (c.moveToNext()) {

                user.setUserId(c.getString(c.getColumnIndex("userId")));
                user.setUserAccount(c.getString(c.getColumnIndex("userAccount")));
                user.setRealName(c.getString(c.getColumnIndex("realName")));
                user.setNickName(c.getString(c.getColumnIndex("nickName")));
                user.setHeadImage(c.getString(c.getColumnIndex("headImage")));
                user.setAge(c.getInt(c.getColumnIndex("age")));
                user.setSex(c.getInt(c.getColumnIndex("sex")));
                user.setObjectName(c.getString(c.getColumnIndex("objectName")));
                user.setInvitationCode(c.getString(c.getColumnIndex("invitationCode")));
            }
            c.close();
        } else {
            // userId becomes an empty string only in this branch.
            user.setUserId("");
        }

        return user;
    }

    /**
     * Changes only realName, age and sex on rows whose userId equals id. It returns true when at
     * least one row was updated.
     */
    public boolean updaterz(UserClass user ,String id) {
        boolean isFlag = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("realName", user.getRealName());
        values.put("age", user.getAge());
        values.put("sex", user.getSex());
        int row = db.update("userclass", values, "userId= ?",new String[]{id});
        if (row > 0) {
            isFlag = true;
        }
        return isFlag;
    }

    /**
     * Matches rows by the user's own userId and writes back the account, nickname, head image and
     * that same userId. It returns true when a row matched.
     */
    public boolean update(UserClass user) {
        boolean isFlag = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userAccount", user.getUserAccount());
        values.put("nickName", user.getNickName());
        values.put("headImage", user.getHeadImage());
        values.put("userId", user.getUserId());
        int row = db.update("userclass", values,
                "userId= ?",new String[]{user.getUserId()});
        if (row > 0) {
            isFlag = true;
        }
        return isFlag;
    }
    public void droptable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS userclass";
        try {
            // A failure is printed and swallowed, so insert goes on to creattable either way.
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    public void creattable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The _id integer primary key autoincrement gives new rows rising ids, which query's "_id
        // desc" ordering relies on.
        String sql = "create table userclass(" + "_id integer " + "primary key autoincrement,"
                + "userId text,"
                + "userAccount text,"
                + "nickName text,"
                + "realName text,"
                + "headImage text,"
                + "age int,"
                + "sex int,"
                +"objectName text,"
                +"invitationCode text)";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    /**
     * Counts the sqlite_master entries with type 'table' and this name, and returns true when the
     * count is above zero. Any exception leaves the result false.
     */
    public boolean tabbleIsExist() {
        //数据库是否存在该表
        boolean result = false;
        String tableName="userclass";

        if(tableName == null){

            return false;

        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            String sql = "select count(*) as c from Sqlite_master  where type ='table'" +

                    " and name ='"+tableName.trim()+"' ";

            Cursor cursor = db.rawQuery(sql, null);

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

}
