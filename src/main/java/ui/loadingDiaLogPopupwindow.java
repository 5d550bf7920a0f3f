/*
 * Full-screen loading popup with an animated image that closes itself about two seconds after its
 * most recent show. Each show override restarts the animation, records a new CloseTrueThread in
 * latest, and starts that thread. The thread posts three messages tagged with itself to
 * CodeTrueHandler, which dismisses only on the zero-count message from the recorded thread. The
 * handler is created in a field initializer, so the popup must be built on a thread with a Looper.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class loadingDiaLogPopupwindow extends PopupWindow {

	private View mMenuView;

	Context mContext;
	ImageView img_show_ex;
	@SuppressLint("InflateParams")
	public loadingDiaLogPopupwindow(Context context) {
		super(context);
			mContext=context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_loading_dialog, null);// 加载xml布局文件
			img_show_ex = (ImageView) mMenuView.findViewById(R.id.img_show_ex);
			Animation operatingAnim=AnimationUtils.loadAnimation(context,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex.setAnimation(operatingAnim);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));// 实例化一个ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	
			
			
	}
	
	 // 指定window中显示位置
		public void showAtLocation(View parent, int gravity, int x, int y) {
			Animation operatingAnim=AnimationUtils.loadAnimation(mContext,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex.setAnimation(operatingAnim);
			// Every show starts a new countdown thread with its own count; only the latest one
			// closes the popup.
			new Thread(latest = new CloseTrueThread()).start();
			super.showAtLocation(parent, gravity, x, y);
		}
		// 指定showAsDropDown中显示位置
		public void showAsDropDown(View anchor) {
			Animation operatingAnim=AnimationUtils.loadAnimation(mContext,R.anim.e_loading_has);
			operatingAnim.setInterpolator(new LinearInterpolator());
			img_show_ex.setAnimation(operatingAnim);
			new Thread(latest = new CloseTrueThread()).start();
			super.showAsDropDown(anchor);
		}

	/**
	 * Each show sets this before its thread starts, so the field is already current when that
	 * thread's first message arrives.
	 */
	CloseTrueThread latest;
	final Handler CodeTrueHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Only the latest show's countdown, at 0, closes the popup. Exceptions from dismiss are
			// ignored.
			if(msg.arg1 <=0 && msg.obj == latest){
					try{
						dismiss();
					}catch(Exception e){
						
					}
			}

			super.handleMessage(msg);
		}

	};
	
	/*****************************************************************************************************************************/
	// 延时自动关闭
	public class CloseTrueThread implements Runnable {

		public void run() {
			// Trace: messages carry 2, 1 and 0, one second apart, so zero arrives about two
			// seconds after show. If a second show happens at 1.5 s, it replaces latest, and
			// closing waits for that thread's own zero at about 3.5 s.
			int count = 2;
			while (count >= 0) {
				try {
					// obtainMessage fills what with 0, arg1 with count, arg2 with 0 and obj with
					// this, reusing a pooled Message; the handler compares obj against latest.
					Message message = CodeTrueHandler.obtainMessage(0, count, 0, this);
					CodeTrueHandler.sendMessage(message);
					Thread.sleep(1000);
					count--;
				} catch (Exception e) {
				}
			}

		}
	}

}
