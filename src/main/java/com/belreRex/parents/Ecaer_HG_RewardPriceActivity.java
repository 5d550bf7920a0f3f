/*
 * Shows a paged list of order rewards for the stored user, fetched from a remote service, and
 * loads more rows through pull-to-refresh, a footer button or scrolling to the bottom. Each load
 * runs SmbitThread on a background thread. It posts the current pageCount and pageSize and then
 * messages mHandler, which runs on the main thread, calls loadData to parse rows into mListMap and
 * advances pageCount. isLoading keeps requests from overlapping, and isloadFooter records whether
 * more pages may exist. UpdatePage resets both flags and restarts from page one, and MyListAdapter
 * draws rows straight from mListMap.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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

public class Ecaer_HG_RewardPriceActivity extends ListActivity implements OnScrollListener {

	private ImageView back;
	private LinearLayout no_data;
	private TextView hostory_text;

	private UserClass userClass;
	private ListView listView;
	private RefreshableView refreshableView;
	private LoadingProgress dialog;
	private View loadMoreView;
	private Button loadMoreButton;

	/**
	 * Written by getView for each row it draws and used only there to index mListMap.
	 */
	private int mPosition;
	/**
	 * Last visible count and last visible position reported by onScroll; handleMessage uses them
	 * to restore the scroll position, and onScrollStateChanged uses them to detect the footer.
	 */
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	/**
	 * Next page to request; it starts at 1 and rises only after a page that returned rows.
	 */
	private int pageCount = 1;// 当前页数
	private int pageSize = 5;// 每页显示行数

	/**
	 * Becomes false once a page comes back short or empty, which stops footer and scroll loads
	 * until UpdatePage resets it.
	 */
	private boolean isloadFooter = true;
	/**
	 * The adapter is attached on the first successful load rather than in onCreate.
	 */
	private boolean isFirstloading = true;
	// True while a request runs, so a scroll, the footer or a refresh does not start another one.
	private boolean isLoading = false;

	/**
	 * Set by the worker thread and read by mHandler after the message arrives.
	 */
	private JSONExchange jsonExchange;

	private Handler handler = new Handler();
	/**
	 * Backing data for MyListAdapter; loadData replaces it with a new list whenever page 1 is
	 * parsed.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();// 容器
	private MyListAdapter adapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecaer__hg__reward_price);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Ecaer_HG_RewardPriceActivity.this.finish();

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
		listView.setOnScrollListener(this);
		init();

	}

	// 页面刷新
	private void UpdatePage() {
		// A pull-to-refresh during a running load is ignored; finishRefreshing still runs when
		// that load's message arrives.
		if (isLoading) {
			return;
		}
		isLoading = true;
		isloadFooter = true;
		pageCount = 1;
		new Thread(new SmbitThread()).start();
	}

	/***
	 * 初始化
	 */

	private void init() {
		hostory_text = (TextView) findViewById(R.id.hostory_text);
		hostory_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), Ecaer_HG_HTRewardPriceActivity.class);
				startActivity(intent);
			}
		});

		// 下拉刷新事件
		refreshableView.setOnRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				UpdatePage();

			}
		}, 0);

		// The user is read once; a failure in SmbitThread (for example a null user) ends as
		// message 1 and the timeout toast.
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		userClass = sqliteCRUD.query();
		// 读数据
		dialog = new LoadingProgress(this, R.style.LoadingProgressStyle);
		dialog.show();
		// Set before the thread starts so that scroll events cannot start a second request for the
		// same page.
		isLoading = true;
		new Thread(new SmbitThread()).start();
	}

	/*
	 * 事件监听
	 */
	private void setListener() {
		loadMoreButton.setOnClickListener(submitListener);
	}

	/*
	 * 监听事件
	 */
	private View.OnClickListener submitListener = new OnClickListener() {
		public void onClick(View v) {
			loadMoreButton.setText("加载中...");
			// The check runs as a posted task; if a load is already running, only the button text
			// is reset.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (isloadFooter) {
						loadMoreButton.setText("点击加载更多...");
						if (!isLoading) {
							isLoading = true;
							new Thread(new Ecaer_HG_RewardPriceActivity.SmbitThread()).start();
						}
					} else {
						loadMoreButton.setText("没有更多详情了");
						loadMoreButton.setEnabled(false);
					}
				}
			}, 0);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Runs for every outcome, so the dialog, the refresh header and the loading flag are
			// cleared even on failure.
			isLoading = false;
			dialog.dismiss();
			refreshableView.finishRefreshing();
			// On page 1, a refresh re-enables the footer after an earlier "no more" state.
			if (pageCount == 1) {
				loadMoreButton.setEnabled(true);
				loadMoreButton.setText("点击加载更多...");
			}
			switch (msg.what) {
			case 0:// 成功
				if (jsonExchange.ErrorCode == 0) {
					if (loadData()) {
						if (isFirstloading) {
							setListAdapter(adapter);
							isFirstloading = false;
						}
						// visibleLastIndex - visibleItemCount + 1 is the first visible position
						// from the last scroll; for example, last index 7 and 5 visible gives 3,
						// so the list stays where the user was.
						listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						adapter.notifyDataSetChanged();
						if (!isloadFooter) {
							loadMoreButton.setText("没有更多详情了");
							loadMoreButton.setEnabled(false);
						}
						pageCount++;
					} else {
						// Reached for an empty page and also when loadData fails to parse;
						// pageCount is not advanced.
						isloadFooter = false;
						// Page 1 replaced the list even when it brought no rows.
						adapter.notifyDataSetChanged();
						loadMoreButton.setText("没有更多内容了");
						loadMoreButton.setEnabled(false);
						Toast.makeText(getApplicationContext(), "没有更多详情了", Toast.LENGTH_SHORT).show();
					}
				} else {
					// A server error leaves pageCount unchanged, so the next attempt asks for the
					// same page again.
					Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();

				}
				break;
			case 1:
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
				// The page number and page size are sent as strings.
				jsonObject.put("pageNo", pageCount + "");
				jsonObject.put("pageSize", pageSize + "");
				jsonExchange = JsonObjectFactory
						.HttpPostData(
								getResources().getString(R.string.ehutong_url)
										+ "service/PromotionReward/queryOrderReward", jsonObject);
				if (jsonExchange.State) {// 请求成功
					msg.what = 0;
				} else if (jsonExchange.State == false) {// 请求失败
					msg.what = 1;
				}
			} catch (Exception e) {
				// Any exception, including a failed request, is reported the same way as a failed
				// state.
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	// 用来解析json数据
	private boolean loadData() {

		boolean Flag;
		try {

			if (pageCount == 1) {
				// A fresh list means a refresh drops the rows of earlier pages.
				mListMap = new ArrayList<HashMap<String, Object>>();
			}
			JSONObject jsonObject = new JSONObject(jsonExchange.Message);
			// The "result" value is turned back into text and parsed as an array.
			JSONArray jsonArray = new JSONArray(jsonObject.get("result").toString());
			int len = jsonArray.length();

			// Only an empty first page shows the empty view.
			if (len == 0 && pageCount == 1) {
				no_data.setVisibility(View.VISIBLE);
			} else {
				no_data.setVisibility(View.INVISIBLE);
			}

			for (int i = 0; i < len; i++) {
				JSONObject json = (JSONObject) jsonArray.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("promotionName", json.getString("promotionName"));
				map.put("createDate", json.getString("createDate"));
				map.put("rewardMoney", json.getString("rewardMoney"));
				map.put("orderIncome", json.getString("orderIncome"));
				mListMap.add(map);
			}
			if (jsonArray.length() == 0) {
				Flag = false;
			} else {
				// A short page is the last one; for example, with pageSize 5 and 3 rows, the rows
				// are shown, Flag is true and the footer switches to "no more".
				if (jsonArray.length() < pageSize) {
					isloadFooter = false;// 显示没有更多
				}
				Flag = true;
			}
		} catch (Exception e) {
			Flag = false;
		}
		return Flag;
	}

	/*
	 * 实现onScrollListener，作用是计算listview的屏幕item的位置，
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// This index counts the footer too, because ListView positions include footer views.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/*
	 * 实现onScrollListener，作用是判断滑动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 rows the footer sits at position 10, so a load starts only when the scroll stops
		// with position 10 visible and no request running.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isLoading) {
			if (isloadFooter) {
				isLoading = true;
				new Thread(new SmbitThread()).start();
			} else {
				loadMoreButton.setText("没有更多详情了");
				loadMoreButton.setEnabled(false);
			}
		}
	}

	// 重写返回键方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen directly and returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ignores ArrayAdapter's own storage; the count and every row come from the outer mListMap,
	 * and getItem returns the position itself.
	 */
	public class MyListAdapter extends ArrayAdapter<Object> {
		private Context mContext;
		/**
		 * Layout resource used to inflate rows when no view can be reused.
		 */
		int mTextViewResourceID = 0;

		public MyListAdapter(Context context, int textViewResourceID) {
			super(context, textViewResourceID);
			mTextViewResourceID = textViewResourceID;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListMap.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			try {
				// Stores the row index in the shared field, which the lookups below read.
				mPosition = position;
				if (null == v) {
					LayoutInflater li = LayoutInflater.from(mContext);
					v = li.inflate(mTextViewResourceID, null);
				}
				v.setMinimumHeight(120);
				TextView name = (TextView) v.findViewById(R.id.name);
				TextView money = (TextView) v.findViewById(R.id.money);
				TextView reward = (TextView) v.findViewById(R.id.reward);
				TextView time = (TextView) v.findViewById(R.id.time);

				// A missing value, or one whose text is "null", shows the fallback instead.
				if (mListMap.get(mPosition).get("promotionName") != null
						&& !mListMap.get(mPosition).get("promotionName").equals("null")) {
					name.setText(mListMap.get(mPosition).get("promotionName").toString());
				} else {
					name.setText("未知");
				}

				if (mListMap.get(mPosition).get("orderIncome") != null
						&& !mListMap.get(mPosition).get("orderIncome").equals("null")) {
					// Amounts are formatted by FileUtil.formatPrice and prefixed with the yuan
					// sign.
					money.setText("¥ "
							+ FileUtil.formatPrice(mListMap.get(mPosition).get("orderIncome").toString() + ""));
				} else {
					money.setText("¥ 0");
				}
				if (mListMap.get(mPosition).get("rewardMoney") != null
						&& !mListMap.get(mPosition).get("rewardMoney").equals("null")) {
					reward.setText("¥ "
							+ FileUtil.formatPrice(mListMap.get(mPosition).get("rewardMoney").toString() + ""));
				} else {
					reward.setText("¥ 0");
				}

				if (mListMap.get(mPosition).get("createDate") != null
						&& !mListMap.get(mPosition).get("createDate").equals("null")) {
					// createDate is expected with milliseconds and is shown as the day part only.
					SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date d = fullFormat.parse(mListMap.get(mPosition).get("createDate").toString());
					time.setText(dayFormat.format(d).toString());
				} else {
					time.setText("未知");
				}

			} catch (Exception ex) {
			}
			return v;
		}

	}

	// 回调方法，从第二个页面回来的时候会执行这个方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on resultCode alone; RESULT_OK reloads from page one through
		// UpdatePage.
		switch (resultCode) {
		case RESULT_OK:
			UpdatePage();
			break;
		default:
			break;
		}
	}
}
