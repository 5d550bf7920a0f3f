package ui.ExpandTabView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belreRex.parents.R;

/**
 * "排序" tab of the teacher list: how the results are ordered. The teacher list's other tabs
 * (ViewPrice, ViewAge) are the same list with their own rows.
 */
public class ViewSort extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private TextAdapterAll adapter;

	/**
	 * Display labels; their positions line up one to one with itemsVaule.
	 */
	private final String[] items;
	/**
	 * Values passed to the listener. Here "-1" means no sorting; the others are the sortMark codes
	 * the teacher search takes.
	 */
	private final String[] itemsVaule;
	private OnSelectListener mOnSelectListener;
	private String showText = "";

	public ViewSort(Context context) {
		this(context, new String[] { "默认排序", "距离最近", "评价最高", "价格最低", "价格最高" },
				new String[] { "-1", "1", "2", "3", "4" });
	}

	protected ViewSort(Context context, String[] items, String[] itemsVaule) {
		super(context);
		this.items = items;
		this.itemsVaule = itemsVaule;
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
