/*
 * Holds app-wide static state: a shared mutable list of Activity instances and an int num.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共参数和方法
 *
 */
public class PublicWay {
	
	public static List<Activity> activityList = new ArrayList<Activity>(); //声明一个List集合
	public static int num = 4;
	
}
