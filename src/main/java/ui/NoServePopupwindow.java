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
 * Full-screen prompt for a user who finds no suitable teacher in the list: it offers to publish
 * the order so that teachers can take it. The OK button runs the caller's listener, which must
 * dismiss the popup; the cancel button only closes it.
 */
public class NoServePopupwindow extends PopupWindow {

	private View mMenuView;

	/**
	 * 指定布局construction
	 * @param context  上下文
	 */
	@SuppressLint("InflateParams")
	public NoServePopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_popupwindow_no_serve, null);
		Button btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		this.setContentView(mMenuView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));
		this.setBackgroundDrawable(dw);
		btn_ok.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
