package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fixed header row of seven weekday labels, Sunday first, white text on the colour set by
 * setColor.
 */
public class WeekView extends LinearLayout {
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;

    public WeekView(Context context) {
        super(context);
        // The background is set before the children are added, and setColor can still change it
        // later.
        setColor(0xffecebf0);
        setOrientation(HORIZONTAL);
        // Width 0 with weight 1 makes the seven labels split the row evenly whatever their text
        // length. One params object is shared by all seven addView calls.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        tv1 = new TextView(context);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(0xFFFFFFFF);
        tv1.setText("周日");
        tv2 = new TextView(context);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(0xFFFFFFFF);
        tv2.setText("周一");
        tv3 = new TextView(context);
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(0xFFFFFFFF);
        tv3.setText("周二");
        tv4 = new TextView(context);
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(0xFFFFFFFF);
        tv4.setText("周三");
        tv5 = new TextView(context);
        tv5.setGravity(Gravity.CENTER);
        tv5.setTextColor(0xFFFFFFFF);
        tv5.setText("周四");
        tv6 = new TextView(context);
        tv6.setGravity(Gravity.CENTER);
        tv6.setTextColor(0xFFFFFFFF);
        tv6.setText("周五");
        tv7 = new TextView(context);
        tv7.setGravity(Gravity.CENTER);
        tv7.setTextColor(0xFFFFFFFF);
        tv7.setText("周六");
        addView(tv1, llParams);
        addView(tv2, llParams);
        addView(tv3, llParams);
        addView(tv4, llParams);
        addView(tv5, llParams);
        addView(tv6, llParams);
        addView(tv7, llParams);
    }


    public void setColor(int colorid){
        setBackgroundColor(colorid);
    }
}
