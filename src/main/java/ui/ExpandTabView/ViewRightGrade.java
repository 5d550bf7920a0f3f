/*
 * Shows a fixed list of three grade options for a tab. init inflates the layout, binds a
 * TextAdapterAll over the display labels, and routes each row tap to the OnSelectListener with the
 * value and label at that position.
 */
package ui.ExpandTabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belreRex.parents.R;

/**
 * 第二个tab选项内容视图
 * 
 * 
 */

public class ViewRightGrade extends RelativeLayout implements ViewBaseAction {

	private Context mContext;
	private ListView mListView;
	private TextAdapterAll adapter;
	
	/**
	 * items holds display labels and itemsVaule the values reported for them; the two arrays are
	 * read by the same index, so they must keep the same length and order. Only the first entry
	 * differs, reporting "all" for "全部".
	 */
	private final String[] items = { "全部", "二级", "三级"};
	private final String[] itemsVaule = { "all", "二级", "三级"};
	private String mDistance;
	private OnSelectListener mOnSelectListener;
	private String showText = "";

	public ViewRightGrade(Context context) {
		super(context);
		init(context);
	}

	public ViewRightGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRightGrade(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_ecare_hg_view_distance, this, true);
		
		setBackgroundResource(R.color.mytransparent);
		
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapterAll(context, items,	R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14.0f);
		
		// mDistance is not set before init runs from a constructor, so no row is preselected here.
		if (mDistance != null) {
			for (int i = 0; i < itemsVaule.length; i++) {
				if(itemsVaule[i].equals(mDistance)){
					adapter.setSelectedPositionNoNotify(i);
					break;
				}
			}
		}
		
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextAdapterAll.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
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
		
		/**
		 * Receives the option value first and its label second, for example "all" and "全部" for row
		 * 0.
		 */
		public void getValue(String distance, String showText);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
		
	}
}
