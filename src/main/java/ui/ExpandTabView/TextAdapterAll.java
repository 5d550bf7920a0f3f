package ui.ExpandTabView;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belreRex.parents.R;

/**
 * Text rows for a tab's drop-down list, from a fixed array. The selected row gets selectedBgRes, the
 * others normalBgRes. Each row handles its own tap: it becomes the selected row and the listener
 * is told its position.
 */
public class TextAdapterAll extends ArrayAdapter<String> {

	private Context mContext;
	private int selectedPos = -1;
	private int selectedBgRes;
	private int normalBgRes;
	private float textSize = 14.0f;
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener;

	public TextAdapterAll(Context context, String[] arrayData, int sId, int nId) {
		super(context, R.layout.expand_tab_text_item, arrayData);
		mContext = context;
		selectedBgRes = sId;
		normalBgRes = nId;
		init();
	}

	private void init() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedPos = (Integer) view.getTag();
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/** Marks a row as selected without redrawing, for use before the adapter is attached. */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	/** Row text size in sp. */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.expand_tab_text_item,
					parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setTag(position);
		view.setText(getItem(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setBackgroundResource(position == selectedPos ? selectedBgRes : normalBgRes);
		view.setOnClickListener(onClickListener);
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
