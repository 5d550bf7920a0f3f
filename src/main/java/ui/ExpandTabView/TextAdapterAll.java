package ui.ExpandTabView;

import android.content.Context;

import java.util.Arrays;

/**
 * Text rows for a tab's drop-down list, from a fixed array: a TextAdapter over the array's rows.
 */
public class TextAdapterAll extends TextAdapter {

	public TextAdapterAll(Context context, String[] arrayData, int sId, int nId) {
		super(context, Arrays.asList(arrayData), sId, nId);
	}
}
