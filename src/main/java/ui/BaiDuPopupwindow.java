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

/**
 * 定位失败提示框
 * Full-screen popup shown when the location gives no fix and no city is stored. Its only button
 * runs the caller's listener, which dismisses it and opens the city picker: the home tab cannot go
 * on without a city, so there is no cancel.
 */
public class BaiDuPopupwindow extends PopupWindow {

	private View mMenuView;

	/**
	 * 指定布局construction
	 * @param context  上下文
	 * @param itemsOnClick 选择城市按钮的监听
	 */
	@SuppressLint("InflateParams")
	public BaiDuPopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_popupwindow_baidu, null);// 加载xml布局文件
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		this.setContentView(mMenuView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);// 设置高度
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));
		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
		btn_confirm.setOnClickListener(itemsOnClick);
	}
}
