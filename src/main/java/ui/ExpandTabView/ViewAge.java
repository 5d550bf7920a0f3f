package ui.ExpandTabView;

import android.content.Context;

/**
 * "年龄" tab of the teacher list: the age range of the teachers shown. "-1" means any age; the
 * others are "begin-end" in years.
 */
public class ViewAge extends ViewSort {

	public ViewAge(Context context) {
		super(context, new String[] { "不限", "20-30岁", "30-40岁", "40-50岁", "50岁以上" },
				new String[] { "-1", "20-30", "30-40", "40-50", "50-100" });
	}
}
