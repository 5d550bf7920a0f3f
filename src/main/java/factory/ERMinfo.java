/*
 * Holds one ewminfi and image string pair and, through the nested ermData constants, names the
 * ewminfifw table and its columns that EWMrSqliteCRUD spells out as literals.
 */
package factory;

import android.provider.BaseColumns;

public class ERMinfo {
	 //二维码信息表的表名和列名
    public class ermData implements BaseColumns {
        /**
         * BaseColumns adds the _id column name alongside these constants.
         */
        public static final String ER_TABLE = "ewminfifw";
        public static final String ER_INFO = "ewminfi";
        public static final String ER_image ="image";
    }
    private String ewminfi;
    private String image;
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getEwminfi() {
        return ewminfi;
    }
    public void setEwminfi(String ewminfi) {
        this.ewminfi = ewminfi;
    }

}
