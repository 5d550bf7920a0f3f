/*
 * Shows a paged server list as rows. The constructor's layouts, path and field names set the list,
 * so a subclass can reuse the paging for another list. The first window focus with a connection
 * creates the popups and calls UpdatePage, and pull-to-refresh and the timeout popup's retry call
 * it again. An idle scroll onto the footer fetches the next page. SmbitThread builds its URL from
 * pageCount and posts 0 or 1 to mHandler, which on the main thread closes the popups, runs
 * loadData to merge the page into mListMap, and advances pageCount.
 */
package com.belreRex.parents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.NoDataPopupwindow;
import ui.RefreshableView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 资金明细
 * Paged list of the wallet's money records: order rewards that came in (logType 0) and
 * withdrawals that went out (logType 1). Amounts are in fen and shown in yuan.
 */
public class Ecare_HG_Personalinformation_MyMoneyDetails extends E_caer_Hg_ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private RelativeLayout back_button;
	private UserClass userClass;// 用户信息存储
	private JSONExchange jsonExchange;// 解析json数据
	private RefreshableView refreshableView;
	private ListView listView;
	private View loadMoreView;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Set by onScroll and used with visibleLastIndex to restore the scroll position after a later
	 * page is appended.
	 */
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * The next page to request; UpdatePage resets it to 1, and it advances after a non-empty
	 * page is merged.
	 */
	private int pageCount = 1;
	private int pageSize = 10;
	private MyListAdapter adapter;
	/**
	 * Cleared by a short page, which is the last one.
	 */
	private boolean isloadFooter = true; // 是否加载更多
	/**
	 * The adapter is attached only when the first page with rows arrives, and this stays true
	 * until then.
	 */
	private boolean isFirstloading = true; // 是否第一次加载数据
	private LinearLayout no_data;

	/**
	 * Rows shown by MyListAdapter, each map holding the fields strings of one record; it is
	 * changed only in loadData, which runs on the main thread from mHandler.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();

	/**
	 * The screen's layout, its row layout, the list's path (the userId follows) and the row fields
	 * read from each record; the withdrawal log lists its records with other ones.
	 */
	private final int layout, itemLayout;
	private final String listPath;
	private final String[] fields;

	/**
	 * The money records list; the withdrawal log subclass calls the protected constructor below
	 * with its own layouts, path and fields.
	 */
	public Ecare_HG_Personalinformation_MyMoneyDetails() {
		this(R.layout.activity_ecare_hg_mymoney_details, R.layout.activity_ecare_hg_mymoney_details_item,
				"service/user/walletLog/", new String[] { "logType", "amount", "logDate" });
	}

	protected Ecare_HG_Personalinformation_MyMoneyDetails(int layout, int itemLayout, String listPath, String[] fields) {
		this.layout = layout;
		this.itemLayout = itemLayout;
		this.listPath = listPath;
		this.fields = fields;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whatever layout is passed must contain the ids looked up here and in init
		// (refreshable_view, no_data, back_button, title_list), since they are read without
		// checks.
		setContentView(layout);
		adapter = new MyListAdapter(this, itemLayout);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		listView = getListView();
		// The footer is added while no adapter is set yet, which older ListView versions require
		// before setListAdapter.
		listView.addFooterView(loadMoreView); // 设置列表底部视图
		listView.setOnScrollListener(this); // 添加滚动监听器
		init();
	}

	/**
	 * 服务器访问失败的提示点击事件
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_Personalinformation_MyMoneyDetails.this,
					findViewById(R.id.title_list))) {
				// The timeout popup is not dismissed here, because mHandler closes every popup
				// when the retried request ends.
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first focus gain with a connection creates the popups and loads page 1.
		if (hasFocus && mDialog == null) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_Personalinformation_MyMoneyDetails.this,
					findViewById(R.id.title_list))) {
				mDialog = new loadingDiaLogPopupwindow(Ecare_HG_Personalinformation_MyMoneyDetails.this);
				mTimeout = new loadingTimeoutPopupwindow(Ecare_HG_Personalinformation_MyMoneyDetails.this, updateListener);
				mData = new NoDataPopupwindow(Ecare_HG_Personalinformation_MyMoneyDetails.this, updateListener);
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	}

	/**
	 * Back to page 1, so loadData replaces the list.
	 */
	private void UpdatePage() {
		isloadFooter = true;
		pageCount = 1;
		// SmbitThread reads pageCount when it builds the URL, so the reset above must happen
		// before the thread starts.
		new Thread(new SmbitThread()).start();
	}

	private void init() {
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					UpdatePage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);

		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// The stored user supplies the userId that SmbitThread appends to listPath.
		userClass = sqliteCRUD.query();

		// what 0: the request completed; 1: it failed or threw. Every result closes the popups
		// and ends the pull refresh first.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mDialog.dismiss();
				mTimeout.dismiss();
				// The no-data popup is closed on every result, and loadData shows it again if page
				// 1 is still empty.
				mData.dismiss();
				refreshableView.finishRefreshing();
				switch (msg.what) {
				case 0:
					if (jsonExchange.ErrorCode == 0) {
						if (loadData()) {
							if (isFirstloading) {
								// Attaching the adapter here rather than in onCreate means the
								// list has no adapter until a page with rows arrives.
								setListAdapter(adapter);
								isFirstloading = false;
							}
							adapter.notifyDataSetChanged();
							if (pageCount > 1) {
								// Keeps the rows the user was looking at, since visibleLastIndex -
								// visibleItemCount + 1 is the first visible position at the last
								// scroll; for example, last 10 with 6 visible gives 5.
								listView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
							}
							// Advanced only after rows were merged, so an empty or failed page is
							// requested again next time.
							pageCount++;
						} else {
							// An empty page 1 has already cleared mListMap in loadData, so this
							// redraws the list empty.
							adapter.notifyDataSetChanged();
						}
					} else {
						// A nonzero ErrorCode shows ErrorMessage and leaves pageCount and mListMap
						// unchanged.
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// Shown under the title bar; its button runs updateListener, which restarts
					// from page 1.
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * item listView 类
	 */
	public class MyListAdapter extends ArrayAdapter<Object> {
		int mTextViewResourceID = 0;
		private Context mContext;

		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
		}

		public int getCount() {
			return mListMap.size();
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public Object getItem(int position) {
			// Returns the position rather than the row map; getView reads rows from mListMap by
			// position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
				}
				// An exception while filling the row is printed, and the row is returned as far as
				// it was filled.
				showRow(convertView, mListMap.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Fills a row: an order reward in, or a withdrawal out.
	 */
	protected void showRow(View convertView, HashMap<String, Object> map) {
		TextView content_title = (TextView) convertView.findViewById(R.id.content_title);// 类型
		TextView time_text = (TextView) convertView.findViewById(R.id.time_text);// 时间
		TextView object_title = (TextView) convertView.findViewById(R.id.object_title);// 金额
		String price = "¥" + FileUtil.formatPrice(map.get("amount").toString());
		// logType "1" is a withdrawal (money out); anything else is an order reward.
		if (map.get("logType").toString().equals("1")) {
			content_title.setText("提现");
			object_title.setText("- " + price);
		} else {
			content_title.setText("订单奖励");
			object_title.setText("+ " + price);
		}
		time_text.setText(map.get("logDate").toString());
	}

	/**
	 * 解析json数据. Returns true when the page had rows.
	 */
	private boolean loadData() {
		boolean flag;
		try {
			if (pageCount == 1) {
				// Page 1 (first load or refresh) clears the list before parsing, so a refreshed
				// list keeps none of the old rows.
				mListMap.clear();
			}
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			JSONArray resultList = new JSONArray(resultObj.get("result").toString());
			int length = resultList.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = (JSONObject) resultList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (String field : fields) {
					// getString throws when a listed field is missing, which ends parsing through
					// the catch with false returned and the earlier records of this page already
					// added.
					map.put(field, temp.getString(field));
				}
				mListMap.add(map);
			}
			// An empty page ends paging; on page 1 it also shows the no-data popup and view.
			if (length == 0) {
				isloadFooter = false;
				if (pageCount == 1) {
					mData.showAsDropDown(findViewById(R.id.title_list));
					no_data.setVisibility(View.VISIBLE);
				}
				flag = false;
			} else {
				no_data.setVisibility(View.GONE);
				// A short page is the last one, for example 7 rows with pageSize 10, while a full
				// page of 10 leaves paging on.
				if (length < pageSize) {
					isloadFooter = false;
				}
				flag = true;
			}
		} catch (Exception ex) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 开启线程,获取资金明细
	 */
	public class SmbitThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				// The URL is the ehutong_url base, then listPath, the userId and the paging query,
				// for example service/user/walletLog/{userId}?pageNo=2&pageSize=10.
				jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)
						+ listPath + userClass.getUserId()
						+ "?pageNo=" + pageCount + "&pageSize=" + pageSize);
				// State is a Boolean here, and null counts as failure just as false does.
				if (jsonExchange.State != null && jsonExchange.State) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Scrolling to the footer loads the next page.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits after all rows, so its position equals the row count; with 10 rows the
		// footer is at 10.
		int lastIndex = adapter.getCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isloadFooter) {
			// Unlike UpdatePage this keeps pageCount, so the thread requests the next page.
			new Thread(new SmbitThread()).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen directly and reports the key as not consumed.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
