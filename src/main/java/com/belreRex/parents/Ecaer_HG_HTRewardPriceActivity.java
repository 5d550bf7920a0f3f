/*
 * Pages through the signed-in user's history of promotion rewards and shows them in a list with a
 * "load more" footer. onCreate wires up the list, footer and adapter, then init shows a loading
 * dialog, reads the user from the local database and starts the first request. Each request runs
 * SmbitThread on a worker thread, which posts the invitation code and page values and reports back
 * through mHandler on the main thread. The handler parses the reply with loadData into mListMap,
 * which the adapter reads directly. The fields pageCount, isloadFooter and isLoading are shared by
 * the scroll listener, the footer button, pull-to-refresh and the handler, and together decide
 * which page is fetched next.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.LoadingProgress;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.RefreshableView;
import ui.RefreshableView.PullToRefreshListener;

/**
 * 历史订单奖励
 * The history twin of Ecaer_HG_RewardPriceActivity: the same rows (promotion, order income,
 * reward, date) from service/PromotionReward/historyOrderReward, five to a page.
 */
public class Ecaer_HG_HTRewardPriceActivity extends ListActivity implements OnScrollListener {

	private ImageView back;
	private LinearLayout no_data;

	private UserClass userClass;
	private ListView listView;
	private RefreshableView refreshableView;
	private LoadingProgress dialog;
	private View loadMoreView;
	private Button loadMoreButton;

	private int visibleItemCount;
	/**
	 * Adapter position of the last visible item, updated by onScroll and compared with the row
	 * count in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * The page the next request asks for; while it is 1, the next reply replaces all rows instead
	 * of appending.
	 */
	private int pageCount = 1;// 当前页数
	private int pageSize = 5;// 每页显示行数

	/**
	 * Cleared by a short or empty page; set again by UpdatePage.
	 */
	private boolean isloadFooter = true;
	/**
	 * True while a request is running, so scrolling and the footer do not ask for the same page
	 * twice.
	 */
	private boolean isLoading = false;

	/**
	 * Written by the worker thread and read by mHandler only after that thread's message arrives.
	 */
	private JSONExchange jsonExchange;

	/**
	 * Each map holds one reward row under the JSON field names; the adapter overrides getCount and
	 * getItem to read this list, so ArrayAdapter's own storage stays empty.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();// 容器
	private MyListAdapter adapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecaer__hg__ht_reward_price);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Ecaer_HG_HTRewardPriceActivity.this.finish();
			}
		});
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.INVISIBLE);
		adapter = new MyListAdapter(this, R.layout.reward_item);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		setListener();
		listView = getListView();

		// 设置listView尾部
		listView.addFooterView(loadMoreView);
		// The footer is added before setListAdapter below, because older Android versions ignore a
		// footer added after the adapter is set.
		listView.setOnScrollListener(this);
		setListAdapter(adapter);
		// Runs last, so the first reply finds the adapter, footer and list in place.
		init();
	}

	// 页面刷新
	private void UpdatePage() {
		// Pull-to-refresh reopens paging after the last page was reached, and page 1 makes
		// loadData clear the old rows.
		isloadFooter = true;
		pageCount = 1;
		loadPage();
	}

	private void loadPage() {
		// Set on the main thread before the thread starts and cleared by mHandler, so a second
		// trigger during a request is ignored.
		isLoading = true;
		new Thread(new SmbitThread()).start();
	}

	/***
	 * 初始化
	 */
	private void init() {
		// 下拉刷新事件
		refreshableView.setOnRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				UpdatePage();
			}
		}, 0);

		// If the query gives no user, the thread's call on userClass throws and is reported as a
		// failed request.
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		userClass = sqliteCRUD.query();
		// 读数据
		dialog = new LoadingProgress(this, R.style.LoadingProgressStyle);
		// Shown only for the first load; mHandler dismisses it on every reply, which is harmless
		// when it is not showing.
		dialog.show();
		loadPage();
	}

	/*
	 * 事件监听
	 */
	private void setListener() {
		loadMoreButton.setOnClickListener(submitListener);
	}

	private View.OnClickListener submitListener = new OnClickListener() {
		public void onClick(View v) {
			if (isLoading) {
				return;
			}
			if (isloadFooter) {
				loadMoreButton.setText("加载中...");
				loadPage();
			} else {
				loadMoreButton.setText("没有更多详情了");
				loadMoreButton.setEnabled(false);
			}
		}
	};

	/**
	 * Runs on the main thread once a request finishes. A "what" of 0 means the server answered; 1
	 * means a failed request or any exception in the thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			dialog.dismiss();
			refreshableView.finishRefreshing();
			// A reply for page 1, whether the first load or a refresh, first resets the footer so
			// the outcome below starts from a clickable state.
			if (pageCount == 1) {
				loadMoreButton.setEnabled(true);
				loadMoreButton.setText("点击加载更多...");
			}
			switch (msg.what) {
			case 0:// 成功
				// On a server error code the rows and pageCount stay as they are, so the next
				// trigger asks for the same page again.
				if (jsonExchange.ErrorCode == 0) {
					if (loadData()) {
						adapter.notifyDataSetChanged();
						if (!isloadFooter) {
							loadMoreButton.setText("没有更多详情了");
							loadMoreButton.setEnabled(false);
						} else {
							loadMoreButton.setText("点击加载更多...");
						}
						// The page number advances only after a page that had rows.
						pageCount++;
					} else {
						// An empty or unparseable page ends paging without advancing pageCount.
						isloadFooter = false;
						if (pageCount == 1) {
							// For page 1, loadData has already cleared the rows, so the list is
							// redrawn to drop the old entries.
							adapter.notifyDataSetChanged();
						}
						loadMoreButton.setText("没有更多内容了");
						loadMoreButton.setEnabled(false);
					}
				} else {
					Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// On later pages the footer still reads "加载中...", so it is turned back into a
				// retry prompt; for page 1 it was reset above.
				if (pageCount > 1) {
					loadMoreButton.setText("点击加载更多...");
				}
				Toast.makeText(getApplicationContext(), "请求服务器超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public class SmbitThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("invitationCode", userClass.getInvitationCode());
				// Page values are sent as strings, as queryOrderReward takes them.
				jsonObject.put("pageNo", pageCount + "");
				jsonObject.put("pageSize", pageSize + "");
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)
						+ "service/PromotionReward/historyOrderReward", jsonObject);
				if (jsonExchange.State) {// 请求成功
					msg.what = 0;
				} else {// 请求失败
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	// 用来解析json数据
	private boolean loadData() {
		boolean Flag;
		try {
			// Message is the reply body as JSON text, and its "result" value is parsed again as an
			// array of reward objects.
			JSONObject jsonObject = new JSONObject(jsonExchange.Message);
			JSONArray jsonArray = new JSONArray(jsonObject.get("result").toString());
			int len = jsonArray.length();
			// Page 1 replaces the rows so a refresh drops old entries; later pages append.
			if (pageCount == 1) {
				mListMap.clear();
				// Only an empty first page means there is no history at all.
				if (len == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < len; i++) {
				// A missing field makes getString throw, and the catch below then reports the page
				// as empty.
				JSONObject json = (JSONObject) jsonArray.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("promotionName", json.getString("promotionName"));
				map.put("createDate", json.getString("createDate"));
				map.put("rewardMoney", json.getString("rewardMoney"));
				map.put("orderIncome", json.getString("orderIncome"));
				mListMap.add(map);
			}
			if (len == 0) {
				Flag = false;
			} else {
				// A page shorter than pageSize is the last page.
				if (len < pageSize) {
					// With pageSize 5, a page of 3 rows ends paging at once, while a full page of
					// 5 allows one more request, which may come back empty.
					isloadFooter = false;// 显示没有更多
				}
				Flag = true;
			}
		} catch (Exception e) {
			Flag = false;
		}
		return Flag;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, with the first visible position 3 and 4 items visible, the last visible
		// index is 6.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits one past the last data row; loading starts when scrolling stops with the
		// footer last in view.
		int lastIndex = adapter.getCount();
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isLoading) {
			if (isloadFooter) {
				loadMoreButton.setText("加载中...");
				loadPage();
			} else {
				loadMoreButton.setText("没有更多详情了");
				loadMoreButton.setEnabled(false);
			}
		}
	}

	// 重写返回键方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyListAdapter extends ArrayAdapter<Object> {
		private Context mContext;
		int mTextViewResourceID = 0;

		public MyListAdapter(Context context, int textViewResourceID) {
			super(context, textViewResourceID);
			mTextViewResourceID = textViewResourceID;
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count comes from mListMap and does not include the footer, which the ListView
			// adds itself.
			return mListMap.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return mListMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled views are reused, so every field below is set on each call and no row keeps
			// another row's text.
			if (null == v) {
				LayoutInflater li = LayoutInflater.from(mContext);
				v = li.inflate(mTextViewResourceID, null);
			}
			v.setMinimumHeight(120);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView money = (TextView) v.findViewById(R.id.money);
			TextView reward = (TextView) v.findViewById(R.id.reward);
			TextView time = (TextView) v.findViewById(R.id.time);
			HashMap<String, Object> row = mListMap.get(position);

			// org.json's getString turns a JSON null into the text "null", so both a missing value
			// and that text show the fallback.
			if (row.get("promotionName") != null && !row.get("promotionName").equals("null")) {
				name.setText(row.get("promotionName").toString());
			} else {
				name.setText("未知");
			}
			if (row.get("orderIncome") != null && !row.get("orderIncome").equals("null")) {
				money.setText("¥ " + FileUtil.formatPrice(row.get("orderIncome").toString()));
			} else {
				money.setText("¥ 0");
			}
			if (row.get("rewardMoney") != null && !row.get("rewardMoney").equals("null")) {
				reward.setText("¥ " + FileUtil.formatPrice(row.get("rewardMoney").toString()));
			} else {
				reward.setText("¥ 0");
			}
			// The placeholder is set before parsing, so a recycled row whose date fails to parse
			// does not keep the previous row's date.
			time.setText("未知");
			if (row.get("createDate") != null && !row.get("createDate").equals("null")) {
				// createDate comes as "yyyy-MM-dd HH:mm:ss.SSS"; a value in another form keeps
				// the placeholder.
				try {
					SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date d = fullFormat.parse(row.get("createDate").toString());
					time.setText(dayFormat.format(d));
				} catch (Exception ex) {
				}
			}
			return v;
		}
	}
}
