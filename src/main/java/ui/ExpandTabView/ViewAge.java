package ui.ExpandTabView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belreRex.parents.R;

/**
 * "年龄" tab of the teacher list: the age range of the teachers shown.
 */
public class ViewAge extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private TextAdapterAll adapter;

	/**
	 * Display labels; their positions line up one to one with itemsVaule.
	 */
	private final String[] items = { "不限", "20-30岁", "30-40岁", "40-50岁", "50岁以上" };
	/**
	 * Values passed to the listener. "-1" means any age; the others are "begin-end" in years.
	 */
	private final String[] itemsVaule = { "-1", "20-30", "30-40", "40-50", "50-100" };
	private OnSelectListener mOnSelectListener;
	private String showText = "";

	public ViewAge(Context context) {
		super(context);
		init(context);
	}

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_expand_tab_list, this, true);

		setBackgroundResource(R.color.mytransparent);

		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapterAll(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14.0f);
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextAdapterAll.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showText = items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
