/*
 * Builds a fixed header row of seven equally wide, centered white text labels, one per weekday
 * from Sunday to Saturday, on a solid background. All setup happens in the constructor, and
 * setColor can be called later to repaint only the background.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekView extends LinearLayout {
    private TextView sunday;
    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;

    public WeekView(Context context) {
        super(context);
        setColor(0xffecebf0);
        setOrientation(HORIZONTAL);
        // Zero width with weight 1 makes the LinearLayout split the row width evenly among the
        // seven labels, and every addView call below shares this one params object.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        sunday = new TextView(context);
        sunday.setGravity(Gravity.CENTER);
        sunday.setTextColor(Color.WHITE);
        sunday.setText("周日");
        monday = new TextView(context);
        monday.setGravity(Gravity.CENTER);
        monday.setTextColor(Color.WHITE);
        monday.setText("周一");
        tuesday = new TextView(context);
        tuesday.setGravity(Gravity.CENTER);
        tuesday.setTextColor(Color.WHITE);
        tuesday.setText("周二");
        wednesday = new TextView(context);
        wednesday.setGravity(Gravity.CENTER);
        wednesday.setTextColor(Color.WHITE);
        wednesday.setText("周三");
        thursday = new TextView(context);
        thursday.setGravity(Gravity.CENTER);
        thursday.setTextColor(Color.WHITE);
        thursday.setText("周四");
        friday = new TextView(context);
        friday.setGravity(Gravity.CENTER);
        friday.setTextColor(Color.WHITE);
        friday.setText("周五");
        saturday = new TextView(context);
        saturday.setGravity(Gravity.CENTER);
        saturday.setTextColor(Color.WHITE);
        saturday.setText("周六");
        // The addView order fixes the on-screen order, so moving a label here changes which column
        // it appears in.
        addView(sunday, llParams);
        addView(monday, llParams);
        addView(tuesday, llParams);
        addView(wednesday, llParams);
        addView(thursday, llParams);
        addView(friday, llParams);
        addView(saturday, llParams);
    }


    public void setColor(int color){
        setBackgroundColor(color);
    }
}
