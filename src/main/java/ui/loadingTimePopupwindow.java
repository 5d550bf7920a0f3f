/*
 * Full-screen loading popup over the background_gary color resource, with an image running the
 * e_loading_tip animation. It has no timer and no dismiss path of its own, so the code that shows
 * it must also close it.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belreRex.parents.R;

public class loadingTimePopupwindow extends PopupWindow {
	
	private View mMenuView;
	
	/**
	 * 指定布局construction
	 * @param context  上下文
	 */
	@SuppressLint("InflateParams")
	public loadingTimePopupwindow(Context context) {
		super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_loading_time, null);// 加载xml布局文件
			ImageView img_show_ex = (ImageView) mMenuView.findViewById(R.id.img_show_ex);
			Animation operatingAnim=AnimationUtils.loadAnimation(context,R.anim.e_loading_tip);
			 operatingAnim.setInterpolator(new LinearInterpolator());
			// LinearInterpolator keeps the animation at a constant rate instead of the default
			// accelerate-decelerate curve.
			img_show_ex.setAnimation(operatingAnim);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));// 实例化一个ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	
			// Returns true for every touch on the content without dismissing, so tapping the popup
			// does nothing.
			mMenuView.setOnTouchListener(new View.OnTouchListener() {  
 
		        @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {  
		                return true;  
		        }  
		}); 


}
	

}
