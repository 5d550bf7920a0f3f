/*
 * Full-screen popup shown for a loading timeout: it inflates its layout, fills the window, sets a
 * solid background color, and hands its confirm button to the caller's click listener.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belreRex.parents.R;

public class loadingTimeoutPopupwindow extends PopupWindow {

	private View mMenuView;

	@SuppressLint("InflateParams")
	public loadingTimeoutPopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the popup supplies the window, which the InflateParams
		// suppression covers.
		mMenuView = inflater.inflate(R.layout.activity_popupwindow_loading_timeout, null);
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.background_gary));
		this.setBackgroundDrawable(dw);
		// The popup does not dismiss itself here; the passed listener decides what a confirm tap
		// does.
		btn_confirm.setOnClickListener(itemsOnClick);
	}

}
