/*
 * Full-screen confirmation popup that shows a caller-supplied message with OK and cancel buttons.
 * Showing it through either show override sets the host window's alpha to 0.5, and the dismiss
 * override sets it back to 1. The context passed in must therefore be an Activity, or those casts
 * fail. One constructor makes cancel close the popup itself, and the other hands cancel to a
 * second caller listener.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belreRex.parents.R;

public class AlertPopupwindow extends PopupWindow {
	
	private View mMenuView;
	/**
	 * Kept only to reach the host window for dimming, and cast to Activity on every show and
	 * dismiss.
	 */
	private Context mContext;
	
	/**
	 * 指定布局construction
	 * @param context  上下文，必须是Activity
	 */
	@SuppressLint("InflateParams")
	public AlertPopupwindow(Context context, View.OnClickListener itemsOnClick,String content) {
		super(context);
		this.mContext=context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_alert, null);// 加载xml布局文件
			TextView content_text = (TextView) mMenuView.findViewById(R.id.content_text);
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
			this.setContentView(mMenuView);
			// Both dimensions are FILL_PARENT, so the popup spans the whole window instead of
			// wrapping its layout.
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			
			content_text.setText(content);
			
			// The OK listener belongs to the caller alone, and nothing here dismisses the popup
			// when OK is tapped.
			btn_ok.setOnClickListener(itemsOnClick);
			// Cancel restores full window alpha and then dismisses, and the dismiss override sets
			// the alpha to 1 again.
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WindowManager.LayoutParams params = ((Activity) mContext)
							.getWindow().getAttributes();
					params.alpha = 1f;
					((Activity) mContext).getWindow().setAttributes(params);
					dismiss();
				}
			});

			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 实例化一个透明的ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	

}
	
	/**
	 * Same layout and sizing, but cancel runs the second listener, so closing the popup and
	 * restoring the alpha depend on that listener calling dismiss.
	 */
	@SuppressLint("InflateParams")
	public AlertPopupwindow(Context context, View.OnClickListener itemsOnClick,View.OnClickListener itemsOnClicks,String content) {
		super(context);
		this.mContext=context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_alert, null);// 加载xml布局文件
			TextView content_text = (TextView) mMenuView.findViewById(R.id.content_text);
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			
			content_text.setText(content);
			
			btn_ok.setOnClickListener(itemsOnClick);
			btn_cancel.setOnClickListener(itemsOnClicks);

			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 实例化一个透明的ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	

}
	
	 // 指定window中显示位置
		public void showAtLocation(View parent, int gravity, int x, int y) {
			// The popup is shown first, and then the host window is dimmed to half opacity.
			super.showAtLocation(parent, gravity, x, y);
			WindowManager.LayoutParams params = ((Activity)mContext).getWindow().getAttributes();
			params.alpha = 0.5f;
			((Activity)mContext).getWindow().setAttributes(params);
		}

		// 指定showAsDropDown中显示位置
		public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			WindowManager.LayoutParams params = ((Activity)mContext).getWindow().getAttributes();
			params.alpha = 0.5f;
			((Activity)mContext).getWindow().setAttributes(params);
		}
		
		/**
		 * Restores full opacity every time the popup is dismissed, whichever path dismisses it.
		 */
		public void dismiss(){
			super.dismiss();
			WindowManager.LayoutParams params = ((Activity)mContext).getWindow().getAttributes();
			params.alpha = 1f;
			((Activity)mContext).getWindow().setAttributes(params);
		}

}
