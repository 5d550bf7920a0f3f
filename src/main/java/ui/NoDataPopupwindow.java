/*
 * Full-screen popup over the background_gary color resource with a single confirm button whose
 * click goes straight to the caller's listener. It sets no focus and no touch handling, so it
 * stays open until that listener or other code calls dismiss.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belreRex.parents.R;

public class NoDataPopupwindow extends PopupWindow {
	
	private View mMenuView;
	
	/**
	 * 指定布局construction
	 * @param context  上下文
	 */
	@SuppressLint("InflateParams")
	public NoDataPopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_popupwindow_loading_no_data, null);// 加载xml布局文件
			Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
			this.setContentView(mMenuView);
			this.setWidth(WindowManager.LayoutParams.FILL_PARENT);// 设置宽度
			this.setHeight(WindowManager.LayoutParams.FILL_PARENT);// 设置高度
			// The background comes from a color resource, and unlike the alert popup no window
			// alpha change is made.
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));// 实例化一个ColorDrawable
			this.setBackgroundDrawable(dw);// 设置弹出窗体的背景	
			btn_confirm.setOnClickListener(itemsOnClick);


}
	

}
