/*
 * Formats, parses and shifts dates held as strings, java.util.Date or java.sql.Timestamp values,
 * using the SimpleDateFormat patterns kept in the static fields. Most string helpers follow one
 * path: stringToDate parses the text, a Calendar applies the change, and dateToString formats the
 * result. Unless a pattern is passed, that path uses yyyy-MM-dd with strict parsing. A parse
 * failure becomes null rather than an exception, so helpers that chain on a parsed value then
 * throw NullPointerException when they reach Calendar.setTime, format or getTime. Each call builds
 * its own formatter or Calendar, so no formatter state is shared between calls.
 */
package factory;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统日期/时间处理工具类
 */

public class SystemDateUtils {

	/**
	 * These pattern strings are public and not final, so reassigning one changes every overload
	 * that reads it as its default.
	 */
	public static String DATEFORMAT_DATE = "yyyy-MM-dd";
	public static String DATEFORMAT_TIME = "HH:mm:ss";
	public static String DATEFORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	public static String DATEFORMAT_DIGITALDATETIME = "yyyyMMddHHmmss";
	public static String DATEFORMAT_DIGITALDATE = "yyyyMMdd";

	/**
	 * Strict parsing by default: an impossible date such as a 30th of February fails to parse
	 * instead of rolling over into March.
	 */
	private static boolean DATE_LENIENT = false;
	/**
	 * Appended to a yyyy-MM-dd string to make the first and last second of that day.
	 */
	public static String DATEFORMAT_BEGIN = " 00:00:00";
    public static String DATEFORMAT_END = " 23:59:59";

    // 得到系统当前的日期
    public static String getCurDate() {
        java.util.Date date = new java.util.Date();
        // java.sql.Date.toString renders the millisecond value as yyyy-mm-dd in the default time
        // zone.
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());
        return sqlDate.toString();
    }

    // 得到系统当前的时间
    public static String getCurTime() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT_TIME);
        return simpleDateFormat.format(date);
    }

    // 得到系统当前的日期+时间
    public static String getCurLongDate() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT_DATETIME);
        return simpleDateFormat.format(date);
    }

    public static String getCurDigitalDate(){
        java.util.Date date = new java.util.Date();
        // Fourteen digits with no separators, year first, down to seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT_DIGITALDATETIME);
        return simpleDateFormat.format(date);
    }
    
    public static Timestamp getCurTimestamp(){
        return dateToTimestamp(new Date());
    }

    // 获取当前时间
    public static Date getCurrentDateTime() {

        Calendar calNow = Calendar.getInstance();

        return calNow.getTime();
    }

    public static Date stringToDate(String dateText) {
        return stringToDate(dateText, DATEFORMAT_DATE, DATE_LENIENT);
    }

    public static Date stringToDate(String dateText, String pattern) {
        return stringToDate(dateText, pattern, DATE_LENIENT);
    }

    /**
     * Returns null on a ParseException. SimpleDateFormat.parse(String) stops once the pattern is
     * matched and ignores any trailing text, so "2015-05-01 10:00" read with yyyy-MM-dd gives
     * midnight of that day.
     */
    public static Date stringToDate(String dateText, String pattern,
                                    boolean lenient) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(lenient);
        Date date = null;

        try {
            date = simpleDateFormat.parse(dateText);
        } catch (ParseException pex) {
            date = null;
        }

        return date;
    }

    public static String dateToString(Date date) {
        return dateToString(date, DATEFORMAT_DATE, DATE_LENIENT);
    }

    public static String dateToString(Date date, String pattern) {
        return dateToString(date, pattern, DATE_LENIENT);
    }

    /**
     * A null date makes format throw NullPointerException.
     */
    public static String dateToString(Date date, String pattern, boolean lenient) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(lenient);
        return simpleDateFormat.format(date);
    }

    // 根据给定日期，对日期进行移动
    public static String dateMove(String curDate, int iDays) {
        // The string must be yyyy-MM-dd. Calendar.add carries across month and year ends, so the
        // 30th of January plus 5 days gives the 4th of February, and a negative iDays moves
        // backwards.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(curDate));
        calendar.add(Calendar.DAY_OF_MONTH, iDays);
        return dateToString(calendar.getTime());
    }

    public static String dateMoveForMinute(String strDateTime, int iAmount) {
        // Parses and formats with yyyy-MM-dd HH:mm:ss, so 23:50:00 plus 20 minutes becomes
        // 00:10:00 on the next day.
        return addTime(strDateTime, DATEFORMAT_DATETIME,iAmount,Calendar.MINUTE);
    }

    // 根据给定时间，按指定字段进行移动
    public static Date addTime(Date date, int amount,int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    // 根据给定日期，按指定字段进行移动
    public static String addTime(String strDateTime, String pattern,int iAmount,int field) {
        // Parses and formats with the same pattern, so any field the pattern does not show is
        // dropped from the result.
        return dateToString(addTime(stringToDate(strDateTime, pattern),iAmount,field), pattern);
    }
    
    // 转换到java.sql.Timestamp 类型
    public static Timestamp dateToTimestamp(Date date){
        return new Timestamp(date.getTime());
    }
    /**
     * 日期转换成“yyyy-MM-dd 00:00:00”
     */
     public static String getBeginDateTimeFromDate(String strDate){
         // Plain concatenation without validation: "2015-05-01" becomes "2015-05-01 00:00:00".
         return new StringBuffer().append(strDate).append(DATEFORMAT_BEGIN).toString();
     }
     
     /**
      * 日期转换成“yyyy-MM-dd 23:59:59”
      */
     public static String getEndDateTimeFromDate(String strDate){
         return new StringBuffer().append(strDate).append(DATEFORMAT_END).toString();
     }

    /**
     * 根据输入的日期转换为标准格式,例如输入为2005-3-4,则输出为2005-03-04
     */
    public static String getFormatDate(String strDate){
        // Strict SimpleDateFormat still accepts fewer digits than the pattern letters, so
        // "2015-5-1" parses. Timestamp.toString then gives "2015-05-01 00:00:00.0", and its first
        // 10 characters are the padded date.
        Date date = stringToDate(strDate);
        return dateToTimestamp(date).toString().substring(0,10);
    }
    
    /**
     * 输入出生日期，得到年龄（周岁）
     */
    public static int getAgeByBirthday(Date birthday){
        // A null birthday gives 0 instead of an exception.
        if(birthday == null){
            return 0;
        }else{
            Calendar cal = Calendar.getInstance();
    
            // A birthday later than the current moment throws IllegalArgumentException.
            if (cal.getTime().before(birthday)) {
                throw new IllegalArgumentException("您老还没出生!");
            }
    
            int yearNow = cal.get(Calendar.YEAR); // 当前年份
            int monthNow = cal.get(Calendar.MONTH)+1; // 当前月份
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
    
            // The same Calendar is reused for the birthday after the current year, month and day
            // have been read from it.
            cal.setTime(birthday);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH)+1;
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
    
            int age = yearNow - yearBirth; // 计算整岁数
            // The year difference is reduced by one when this year's birthday has not yet come: a
            // birthday month later than now, or the same month with a later day. Born on the 9th
            // and today is the 1st of that month gives yearNow - yearBirth - 1.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth) { // 当前日期在生日之前，年龄减一
                       age--;
                    }
                } else { // 当前月份在生日之前，年龄减一
                   age--;
                }
            }
            return age;
        }
    }
    
    /**
     * 比较2个日期大小（采用DATEFORMAT_DATETIME）
     */
    public static int compareDate(String strDate,String strDate2){
        // Both strings must be full yyyy-MM-dd HH:mm:ss. A date-only string parses to null and
        // compareTo then throws NullPointerException. The result is negative, zero or positive.
        Date date = stringToDate(strDate,DATEFORMAT_DATETIME);
        Date date2 = stringToDate(strDate2,DATEFORMAT_DATETIME);
        return date.compareTo(date2);    
    }

    /**
     * 日期转换成所在月的第一天
     * @param strDate
     * 			yyyy-MM-dd
     */
    public static String getBeginDateOfMonth(String strDate){
		// 取当月的第一天
		Calendar cal = Calendar.getInstance();
		// Setting the day of month to 1 keeps the year and month, so 2015-05-17 becomes
		// 2015-05-01.
		cal.setTime(SystemDateUtils.stringToDate(strDate));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT_DATE);
		return simpleDateFormat.format(cal.getTime());
	}
    
    /*
     * 得到当前Timestamp（秒）
     */
    public static String getTimestamp() {
    	// Integer division drops the milliseconds and leaves whole seconds since the Unix epoch,
    	// returned as decimal text.
    	long  ts = System.currentTimeMillis() / 1000L; 
    	return Integer.toString((int)ts);  
    	
    }
    
    /**
     * Prints sample output from each helper to the console.
     */
    public static void main(String[] args) {
        System.out.println(getCurDate());
        System.out.println(getCurTime());
        System.out.println(getCurLongDate());
        System.out.println(getCurDigitalDate());
        System.out.println(getCurTimestamp());
        
        System.out.println(SystemDateUtils.stringToDate(getCurDate()));
        System.out.println(dateToString(new Date()));
        System.out.println(dateMove(dateToString(new Date()),5));
        
        System.out.println(dateMoveForMinute(getCurLongDate(), 20));
        System.out.println(getCurrentDateTime());
        System.out.println(addTime(getCurrentDateTime(),20,Calendar.MINUTE));
        System.out.println(addTime(getCurLongDate(),DATEFORMAT_DATETIME,20,Calendar.MINUTE));
       
        System.out.println(dateToTimestamp(new Date()));
        
        // Characters 6 to 13 of the digit string are parsed with the yyyyMMdd pattern before the
        // age is computed.
        System.out.println(getAgeByBirthday(stringToDate("432114198208091235".substring(6,14),DATEFORMAT_DIGITALDATE)));
        System.out.println(getAgeByBirthday(stringToDate("331222199504252414".substring(6,14),DATEFORMAT_DIGITALDATE)));
        // Shows that a null birthday prints 0.
        System.out.println(getAgeByBirthday(null));
        
        System.out.println(getFormatDate("2015-5-1"));
    }
}
