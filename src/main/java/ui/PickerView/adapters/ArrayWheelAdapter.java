/*
 * Supplies the rows of a wheel picker from a fixed array, turning each element into one centred,
 * single-line text row. Rows handed back for reuse are refilled rather than rebuilt, and textView,
 * shared by getItem and getEmptyItem, creates and styles them.
 */
package ui.PickerView.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: one centred line of text per element (its toString()).
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE_SP = 16;
	private static final int TEXT_COLOR = Color.parseColor("#333333");

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	/**
	 * @param context the context the rows are made with
	 * @param items the elements, one row each
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Any out-of-range index gives null instead of throwing, and an empty array gives null for
		// every index; with 3 items, index 3 returns null.
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view = textView(cachedView);
		T item = items[index];
		// A null element shows as an empty row rather than failing in toString().
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = textView(cachedView);
		// Clears the reused row so no earlier item's text stays visible.
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	private TextView textView(View cachedView) {
		// Any TextView is reused with its current style; a null or other view falls through to a
		// new styled row.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextColor(TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		return view;
	}
}
