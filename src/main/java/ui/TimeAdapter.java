package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belreRex.parents.R;

import java.util.List;

/**
 * List of service days for the bottom day picker: one row per date text. The rows take no clicks
 * themselves; the list's item click listener picks the day.
 */
public class TimeAdapter extends BaseAdapter {

	private final List<String> days;
	private final LayoutInflater inflater;

	public TimeAdapter(List<String> days, Context context) {
		this.days = days;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public String getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_popupwindow_day_item, parent, false);
		}
		TextView dayText = (TextView) convertView.findViewById(R.id.day_text);
		dayText.setText(days.get(position));
		return convertView;
	}
}
