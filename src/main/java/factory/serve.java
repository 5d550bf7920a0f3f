/*
 * Carries one token string for the usertoken table. The inner class names that table and its token
 * column for code that reads or writes it.
 */
package factory;

import android.provider.BaseColumns;

public class serve {
   private String servetoken;
    
    public class serveMetaData implements BaseColumns {
        public static final String USER_TABLE = "usertoken";// 表名
        public static final String USER_NAME = "token";

    }



    public String getServetoken() {
        return servetoken;
    }

    public void setServetoken(String servetoken) {
        this.servetoken = servetoken;
    }

}
