package factory.test;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of star images for a rating. setStarParams draws totalStarNum stars, the first
 * selectedStarNum of them with the selected image and the rest with the normal one. When the
 * params are selectable, a tap on a star selects it and every star before it; otherwise the row
 * ignores touches.
 */
public class StarLinearLayout extends LinearLayout {

	private StarLayoutParams params;

	public StarLinearLayout(Context context) {
		super(context);
		init();
	}

	public StarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setStarParams(StarLayoutParams params) {
		this.params = params;
		removeAllViews();
		if (params == null) {
			return;
		}
		int total = Math.max(params.getTotalStarNum(), 0);
		int space = (int) (params.getStarHorizontalSpace()
				* getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < total; i++) {
			ImageView star = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				lp.leftMargin = space;
			}
			star.setLayoutParams(lp);
			if (params.isSelectable()) {
				final int number = i + 1;
				star.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StarLinearLayout.this.params.setSelectedStarNum(number);
						showSelection();
					}
				});
			} else {
				star.setClickable(false);
			}
			addView(star);
		}
		setClickable(params.isSelectable());
		setEnabled(params.isSelectable());
		showSelection();
	}

	private void showSelection() {
		int selected = params.getSelectedStarNum();
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			star.setImageDrawable(copy(i < selected ? params.getSelectedStar() : params.getNormalStar()));
		}
	}

	/** Each star gets its own drawable, since one Drawable cannot be shown by several views. */
	private static Drawable copy(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Drawable.ConstantState state = drawable.getConstantState();
		return state != null ? state.newDrawable() : drawable;
	}
}
