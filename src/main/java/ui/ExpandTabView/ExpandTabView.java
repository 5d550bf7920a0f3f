package ui.ExpandTabView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Filter bar: one toggle tab per title. Tapping a tab opens its view in a drop-down below the bar
 * (and closes the one open before); tapping it again, or onPressBack, closes it. Views that
 * implement ViewBaseAction are told when they are shown and hidden.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PopupWindow popupWindow;
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		init();
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Title of tab position, or "" when there is no such tab.
	 */
	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButton.size()
				&& mToggleButton.get(position).getText() != null) {
			return mToggleButton.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * Shows valueText on tab position. An empty text keeps the current title, so a view with
	 * nothing chosen yet does not blank the label given to setValue.
	 */
	public void setTitle(String valueText, int position) {
		if (valueText == null || valueText.length() == 0) {
			return;
		}
		if (position >= 0 && position < mToggleButton.size()) {
			ToggleButton tButton = mToggleButton.get(position);
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	/**
	 * One tab per entry: textArray.get(i) is its title and viewArray.get(i) the view it opens.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		closePopup();
		removeAllViews();
		mToggleButton.clear();
		mViewArray.clear();
		for (int i = 0; i < viewArray.size(); i++) {
			mViewArray.add(viewArray.get(i));

			ToggleButton tButton = new ToggleButton(getContext());
			String title = i < textArray.size() ? textArray.get(i) : "";
			tButton.setTextOn(title);
			tButton.setTextOff(title);
			tButton.setText(title);
			tButton.setTextSize(14);
			tButton.setTextColor(Color.parseColor("#333333"));
			tButton.setBackgroundColor(Color.WHITE);
			tButton.setGravity(Gravity.CENTER);
			tButton.setSingleLine(true);
			tButton.setTag(i);
			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPressToggle((Integer) view.getTag());
				}
			});
			addView(tButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mToggleButton.add(tButton);

			if (i < viewArray.size() - 1) {
				View line = new View(getContext());
				line.setBackgroundColor(Color.parseColor("#dddddd"));
				// A fixed height: a match_parent line would take all the height the bar may have.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, dip(20));
				lp.topMargin = dip(8);
				lp.bottomMargin = dip(8);
				addView(line, lp);
			}
		}
	}

	/**
	 * Closes the open drop-down. Returns true when one was open.
	 */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}

	private void onPressToggle(int position) {
		boolean wasOpen = popupWindow != null && popupWindow.isShowing() && selectPosition == position;
		closePopup();
		if (!wasOpen) {
			openPopup(position);
		}
	}

	private void openPopup(int position) {
		View view = mViewArray.get(position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getContext());
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setOnDismissListener(this);
		}
		popupWindow.setContentView(view);
		selectPosition = position;
		for (int i = 0; i < mToggleButton.size(); i++) {
			mToggleButton.get(i).setChecked(i == position);
		}
		mToggleButton.get(position).setTextColor(Color.parseColor("#0db055"));
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		popupWindow.showAsDropDown(this, 0, 0);
	}

	private void closePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Runs whenever the drop-down closes: the tab goes back to its normal look and the view is
	 * told it is hidden.
	 */
	@Override
	public void onDismiss() {
		if (selectPosition >= 0 && selectPosition < mToggleButton.size()) {
			ToggleButton tButton = mToggleButton.get(selectPosition);
			tButton.setChecked(false);
			tButton.setTextColor(Color.parseColor("#333333"));
			View view = mViewArray.get(selectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
		}
		selectPosition = -1;
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
