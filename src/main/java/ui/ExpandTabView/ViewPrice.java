package ui.ExpandTabView;

import android.content.Context;

/**
 * "老师" tab of the teacher list: all teachers ("0"), or only the high-quality ones ("1").
 */
public class ViewPrice extends ViewSort {

	public ViewPrice(Context context) {
		super(context, new String[] { "全部老师", "优质老师" }, new String[] { "0", "1" });
	}
}
