/*
 * Full-screen popup with two buttons over the background_gary color, and neither button dismisses
 * it. Confirm opens the airplane-mode settings screen only when NetWorkUtils.isNetworkConnected
 * reports no connection. btn_sx restarts Ecare_HG_HomePage in a fresh task.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belreRex.parents.Ecare_HG_HomePage;
import com.belreRex.parents.R;

public class NoWifiPopupwindow extends PopupWindow {
	
	private View mMenuView;
	
	/**
	 * 指定布局construction
	 * @param context  上下文
	 */
	@SuppressLint("InflateParams")
	public NoWifiPopupwindow(final Context context) {
		super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_loading_no_wifi, null);// 加载xml布局文件
			Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
			Button btn_sx = (Button) mMenuView.findViewById(R.id.btn_sx);
			this.setContentView(mMenuView);  
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));// 实例化一个ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a connection is reported, the tap does nothing at all.
					if(!NetWorkUtils.isNetworkConnected(context)){
						Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);

						// This intent is started without FLAG_ACTIVITY_NEW_TASK, so the context
						// here needs to be an Activity.
						context.startActivity(intent);
					}

				}
			});

	   //刷新

		btn_sx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,Ecare_HG_HomePage.class);  
				intent.putExtra("key", "yes");
				//注意本行的FLAG设置
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);

			}
		});
}
}
