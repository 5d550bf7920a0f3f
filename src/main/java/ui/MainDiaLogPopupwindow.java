/*
 * Full-screen transparent popup with an animated image that closes itself a few seconds after each
 * show. Both show overrides reload the image's animation and start a CloseTrueThread. That thread
 * steps the shared count field down once a second and messages CodeTrueHandler, which dismisses
 * the popup once count is at or below zero. Because the handler is built in a field initializer,
 * the popup must be created on a thread with a Looper, and dismissal runs on that thread.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belreRex.parents.R;

public class MainDiaLogPopupwindow extends PopupWindow {

	private View mMenuView;
	Context mContext;
	ImageView img_show_ex;
	public MainDiaLogPopupwindow(Context context) {
		super(context);
			mContext=context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_main_dialog, null);
			img_show_ex = (ImageView) mMenuView.findViewById(R.id.img_show_ex);
			Animation operatingAnim=AnimationUtils.loadAnimation(context,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex.setAnimation(operatingAnim);
			// Left non-focusable, so it does not take input focus or key events from the window
			// below.
			this.setFocusable(false);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 实例化一个透明的ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
			
			
	}
	
	 // 指定window中显示位置
		public void showAtLocation(View parent, int gravity, int x, int y) {
			Animation operatingAnim=AnimationUtils.loadAnimation(mContext,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex = (ImageView) mMenuView.findViewById(R.id.img_show_ex);
			img_show_ex.setAnimation(operatingAnim);
			new Thread(new CloseTrueThread()).start();
			super.showAtLocation(parent, gravity, x, y);
		}
		// 指定showAsDropDown中显示位置
		public void showAsDropDown(View anchor) {
			Animation operatingAnim=AnimationUtils.loadAnimation(mContext,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex = (ImageView) mMenuView.findViewById(R.id.img_show_ex);
			img_show_ex.setAnimation(operatingAnim);
			new Thread(new CloseTrueThread()).start();
			super.showAsDropDown(anchor);
		}
	
	/**
	 * Starts at 10, but every CloseTrueThread sets it to 5 before sending anything, so this
	 * starting value never triggers a close.
	 */
	int count=10;//自动关闭倒计时
	final Handler CodeTrueHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The check reads the shared count field at the moment the message is handled, not
			// msg.arg1.
			if(count <=0){
					try{
						dismiss();
					}catch(Exception e){
						
					}
			}

			super.handleMessage(msg);
		}

	};
	
	/*****************************************************************************************************************************/
	// 自动关闭倒计时
	public class CloseTrueThread implements Runnable {

		public void run() {
			// Trace: count goes 5, 4, 3, 2, 1, 0, with one message and a one-second sleep at each
			// step, so the handler first sees zero about five seconds after show. Every thread
			// writes this same field, so a second show while a countdown runs resets it to 5.
			count = 5;
			while (count >= 0) {
				try {
					Message message = new Message();
					message.arg1=count;
					CodeTrueHandler.sendMessage(message);
					Thread.sleep(1000);
					count--;
				} catch (Exception e) {
				}
			}

		}
	}
}
