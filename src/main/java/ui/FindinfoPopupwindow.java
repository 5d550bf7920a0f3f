/*
 * Full-screen, focusable popup that shows the two strings it is given on a half-transparent black
 * background and closes on the first touch anywhere on its content.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belreRex.parents.R;

public class FindinfoPopupwindow extends PopupWindow {
	
	private View mMenuView;
	
	/**
	 * 指定布局construction
	 * @param context  上下文
	 */
	@SuppressLint("InflateParams")
	public FindinfoPopupwindow(Context context,String refund_money,String refund_time) {
		super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_find_info, null);// 加载xml布局文件
			TextView refund_money_text = (TextView) mMenuView.findViewById(R.id.refund_money_text);
			// The first string is shown after a fixed Chinese prefix, exactly as given, with no
			// formatting.
			refund_money_text.setText("何为"+refund_money);
			TextView refund_time_text = (TextView) mMenuView.findViewById(R.id.refund_time_text);
			refund_time_text.setText(refund_time);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			this.setFocusable(true);
			// 0x80000000 is ARGB: black at alpha 0x80, which is 128 of 255, or about half opacity.
			ColorDrawable dw = new ColorDrawable(0x80000000);// 实例化一个ColorDrawable颜色为半透明
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景		
			// Any touch event, starting with the first down event, dismisses the popup and is
			// consumed, so no view inside the layout receives touches.
			mMenuView.setOnTouchListener(new View.OnTouchListener() {  
 
		        @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {  
		                dismiss();
		                return true;  
		        }  
		}); 


}
	

}
