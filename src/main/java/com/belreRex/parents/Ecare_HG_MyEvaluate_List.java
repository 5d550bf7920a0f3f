/*
 * Shows the signed-in user's submitted evaluations in a pull-to-refresh list with a "load more"
 * footer. The first focus gain with a connection creates the popups and calls UpdatePage.
 * UpdatePage restarts paging at page 1, while loadNextPage continues from pageCount. Both start
 * SmbitThread, which stores the response in jsonExchange and posts what 0 or 1 to mHandler. The
 * handler parses the page into mListMap through loadData and advances pageCount, and MyListAdapter
 * reads mListMap directly. The worker thread reads pageCount and userClass and writes
 * jsonExchange, and the main thread reads them back in the handler.
 */
package com.belreRex.parents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.RefreshableView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 我的评价
 * Paged list of the evaluations this user has submitted (what orderEvaluation1 stored). Each page
 * is fetched on a background thread and merged into mListMap on the main thread through mHandler.
 */
public class Ecare_HG_MyEvaluate_List extends E_caer_Hg_ListActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private RelativeLayout back_button;
	private UserClass userClass;// 用户信息存储
	private JSONExchange jsonExchange;// 解析json数据
	private RefreshableView refreshableView; // 下拉刷新
	private ListView listView;
	private View loadMoreView;
	private Button loadMoreButton;
	private LinearLayout no_data;
	/**
	 * Set by onScroll to the position of the last visible row, footer included, and compared with
	 * adapter.getCount() to tell when the footer is on screen.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/** The next page to request; reset to 1 by UpdatePage, advanced after a non-empty page. */
	private int pageCount = 1;
	/**
	 * Sent as the pageSize query parameter. A page with fewer rows than this is taken as the last
	 * one.
	 */
	private int pageSize = 10;
	/** Cleared when a page returns fewer than pageSize rows, which ends paging until a refresh. */
	private boolean isloadFooter = true; // 是否加载更多
	/** True while a page request runs, so scrolling and the footer start no second one. */
	private boolean isLoading = false;
	private MyListAdapter adapter; // 数据list适配器
	/**
	 * On page 1 loadData replaces this list rather than clearing it. The adapter reads the field
	 * each time, so it shows the new list after the next notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_my_evaluate_list);
		adapter = new MyListAdapter(this, R.layout.activity_ecare_hg_my_evaluate_item);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});
		listView = getListView();
		// The footer is not selectable and is added before setListAdapter, which older Android
		// versions require for footers.
		listView.addFooterView(loadMoreView, null, false); // 设置列表底部视图
		setListAdapter(adapter);
		listView.setOnScrollListener(this); // 添加滚动监听器
		init();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				UpdatePage();
			}
		}, 0);

		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// The stored user whose userId SmbitThread puts into the request path.
		userClass = sqliteCRUD.query();

		// Every result dismisses the popups and ends the pull refresh. what 0 means the request
		// completed; 1 means it failed or threw.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cleared here on the main thread, so loadNextPage can start another page only
				// after this result has been handled.
				isLoading = false;
				mDialog.dismiss();
				mTimeout.dismiss();
				refreshableView.finishRefreshing();
				switch (msg.what) {
				case 0:
					// A non-zero ErrorCode shows the server's message and leaves the list, the
					// page number and the footer text unchanged.
					if (jsonExchange.ErrorCode == 0) {
						// loadData returns true for a non-empty page, or for page 1 even when it
						// is empty. An empty refresh therefore clears the list and moves pageCount
						// to 2. An empty page 3 returns false, so pageCount stays 3.
						if (loadData()) {
							adapter.notifyDataSetChanged();
							pageCount++;
						}
						no_data.setVisibility(mListMap.size() == 0 ? View.VISIBLE : View.GONE);
						loadMoreButton.setText(isloadFooter ? "加载更多..." : "没有更多了");
					} else {
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// 服务器访问失败的提示信息
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 服务器访问失败的提示点击事件
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The retry runs only when a connection is found; otherwise the timeout popup stays
			// up.
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_MyEvaluate_List.this,
					findViewById(R.id.title_list))) {
				mTimeout.dismiss();
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The popups are created and the first page is loaded once, on the first focus gain with a
		// connection.
		if (hasFocus && mDialog == null) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_MyEvaluate_List.this,
					findViewById(R.id.title_list))) {
				mDialog = new loadingDiaLogPopupwindow(Ecare_HG_MyEvaluate_List.this);
				mTimeout = new loadingTimeoutPopupwindow(Ecare_HG_MyEvaluate_List.this, updateListener);
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	}

	private void UpdatePage() {
		// Unlike loadNextPage, this does not check isLoading before starting a request.
		isloadFooter = true;
		pageCount = 1;
		isLoading = true;
		new Thread(new SmbitThread()).start();
	}

	private void loadNextPage() {
		// mDialog is non-null only after onWindowFocusChanged has started the first load, so
		// scrolling or tapping the footer before then does nothing.
		if (isloadFooter && !isLoading && mDialog != null) {
			isLoading = true;
			new Thread(new SmbitThread()).start();
		}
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
			// The ArrayAdapter gets no data of its own; the overrides below serve the rows from
			// mListMap.
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
		}

		/** The rows come from mListMap, not from the ArrayAdapter's own storage. */
		public int getCount() {
			return mListMap.size();
		}

		public Object getItem(int position) {
			return mListMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused, so every field is set on each call, including the
				// comment's visibility in both directions.
				convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
			}
			HashMap<String, Object> map = mListMap.get(position);
			TextView item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			TextView evaluation_type_text = (TextView) convertView.findViewById(R.id.evaluation_type_text);
			RatingBar satisfaction_bar = (RatingBar) convertView.findViewById(R.id.satisfaction_bar);
			TextView comment_text = (TextView) convertView.findViewById(R.id.comment_text);
			TextView date_text = (TextView) convertView.findViewById(R.id.date_text);
			item_name_text.setText(map.get("itemName").toString());
			// evaluationType 0 is a good review, 1 a poor one (as sent by the evaluation screen).
			evaluation_type_text.setText("1".equals(map.get("evaluationType").toString()) ? "差评" : "好评");
			// loadData always stores a float here, so the cast to Float holds.
			satisfaction_bar.setRating((Float) map.get("satisfaction"));
			String comment = map.get("evaluationComment").toString();
			if (comment.length() == 0) {
				comment_text.setVisibility(View.GONE);
			} else {
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(comment);
			}
			date_text.setText(map.get("evaluationDate").toString());
			return convertView;
		}
	}

	/**
	 * 解析json数据
	 */
	private boolean loadData() {
		boolean flag;
		try {
			// Any exception while parsing makes loadData return false, so the handler neither
			// refreshes the adapter nor advances pageCount.
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			JSONArray resultList = new JSONArray(resultObj.get("result").toString());
			// Page 1 starts a new list.
			if (pageCount == 1) {
				mListMap = new ArrayList<HashMap<String, Object>>();
			}
			int length = resultList.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = (JSONObject) resultList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemName", temp.optString("itemName", ""));
				// A missing evaluationType defaults to "0", shown as a good review. An unparsable
				// satisfaction becomes 0 stars.
				map.put("evaluationType", temp.optString("evaluationType", "0"));
				float satisfaction = 0;
				try {
					satisfaction = Float.parseFloat(temp.optString("satisfaction", "0"));
				} catch (NumberFormatException e) {
					satisfaction = 0;
				}
				map.put("satisfaction", satisfaction);
				// isNull is true for a missing key and for a JSON null. Both give "", which hides
				// the comment view in getView.
				map.put("evaluationComment", temp.isNull("evaluationComment") ? "" : temp.getString("evaluationComment"));
				map.put("evaluationDate", temp.isNull("evaluationDate") ? "" : temp.getString("evaluationDate"));
				mListMap.add(map);
			}
			// With pageSize 10, a page of 7 rows turns paging off and sets the footer to "没有更多了".
			if (length < pageSize) {
				isloadFooter = false;
			}
			flag = length > 0 || pageCount == 1;
		} catch (Exception ex) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 开启线程,获取评价列表
	 * GET service/order/myEvaluation/{userId}?pageNo=..&pageSize=..
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				// The page number is read when the request is built. For page 2 the path is
				// ".../service/order/myEvaluation/{userId}?pageNo=2&pageSize=10".
				String id = userClass.getUserId();
				jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)
						+ "service/order/myEvaluation/" + id + "?pageNo=" + pageCount
						+ "&pageSize=" + pageSize);
				// A State of false, or any exception, sends what 1, and the handler then shows the
				// timeout popup.
				if (jsonExchange.State == true) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
			// 发送结果消息
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows, a first visible position of 3 and 8 visible views, the result is
		// 3+8-1 = 10. That equals getCount(), so the footer is visible.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 滚动到底部时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer follows all rows, so its position equals the row count.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount()) {
			// The guards in loadNextPage prevent a second load while one is running and any load
			// after the last page.
			loadNextPage();
		}
	}
}
