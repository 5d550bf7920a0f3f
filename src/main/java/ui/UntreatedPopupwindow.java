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
 * 存在未处理订单的提示框
 * Full-screen popup telling the user that an order is still waiting to be handled. Its confirm
 * button runs the caller's listener (which dismisses it and opens the order tab); its cancel button
 * only closes it.
 */
public class UntreatedPopupwindow extends PopupWindow {

	private View mMenuView;

	/**
	 * 指定布局construction
	 * @param context  上下文
	 * @param itemsOnClick 查看订单按钮的监听
	 */
	@SuppressLint("InflateParams")
	public UntreatedPopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_popupwindow_untreated, null);// 加载xml布局文件
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		this.setContentView(mMenuView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);// 设置高度
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));
		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
		btn_confirm.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
