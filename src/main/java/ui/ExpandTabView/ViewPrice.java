package ui.ExpandTabView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belreRex.parents.R;

/**
 * "老师" tab of the teacher list: all teachers, or only the high-quality ones.
 */
public class ViewPrice extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private TextAdapterAll adapter;

	/**
	 * Display labels; their positions line up one to one with itemsVaule.
	 */
	private final String[] items = { "全部老师", "优质老师" };
	/**
	 * Values passed to the listener. "1" means high-quality teachers only; "0" means all of them.
	 */
	private final String[] itemsVaule = { "0", "1" };
	private OnSelectListener mOnSelectListener;
	private String showText = "";

	public ViewPrice(Context context) {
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
