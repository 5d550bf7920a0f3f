/*
 * Holds one user's profile as a bean with a getter and setter for each field. The inner class
 * names the SQLite table and columns that hold these fields. serveSqliteCRUD writes and reads that
 * table using its own string literals with the same values, so the two sets of names must stay in
 * step.
 */
package factory;

import android.provider.BaseColumns;

public class UserClass {
    /**
     * The strings stay null until they are set. sex and age default to 0, and
     * serveSqliteCRUD.insert stores those zeros as they are.
     */
    private String userId, userAccount, nickName,realName, headImage, objectName,invitationCode;
    private int sex, age;
    
    /**
     * Implementing BaseColumns also brings in the _ID ("_id") and _COUNT names. Each value here
     * must match a column in serveSqliteCRUD's create table statement.
     */
    public class userData implements BaseColumns {
        public static final String USER_TABLE = "userclass";// 表名
        public static final String USER_ID = "userId";
        public static final String USER_ACCOUNT = "userAccount";
        public static final String NICK_NAME = "nickName";
        public static final String REAL_NAME = "realName";
        public static final String HEAD_IMAGE = "headImage";
        public static final String AGE = "age";
        public static final String SEX = "sex";
        public static final String OBJECT_NAME="objectName";
        public static final String InvitationCode = "invitationCode";
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
    
    public void setAge(int age) {
        this.age = age;
    }

    public String getUserId() {
        return userId;
    }
    public String getUserAccount() {
        return userAccount;
    }
    public String getNickName() {
        return nickName;
    }
    public int getAge() {
        return age;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getRealName() {
        return realName;
    }

    public String getHeadImage() {
        return headImage;
    }
    
    public int getSex() {
        return sex;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
