/*
 * Shows a paged list of the user's points records, fetched from the server, with pull-to-refresh
 * and load-more. Each request runs a SmbitThread on a worker thread. That thread GETs one page for
 * the stored user id and posts a message to mHandler. The handler clears isLoading, dismisses the
 * popups and, on success, calls loadData to parse rows into mListMap, which MyListAdapter reads
 * directly. UpdatePage restarts at page 1, while the footer button and an idle scroll onto the
 * footer fetch the next page only while isloadFooter is true and no request is running.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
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

public class Ecare_HG_Integral_List extends E_caer_Hg_ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private RelativeLayout back_button;
	private UserClass userClass;// 用户信息存储
	private JSONExchange jsonExchange;// 解析json数据
	private RefreshableView refreshableView; // 自定义组件对象
	private ListView listView;
	private View loadMoreView;
	/**
	 * Set by onScroll to firstVisibleItem + visibleItemCount - 1; the footer counts as a position,
	 * so this equals the row count when the footer is the last visible item.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Next page to request; UpdatePage resets it to 1 and the handler advances it only after
	 * loadData added rows.
	 */
	private int pageCount = 1;
	private int pageSize = 10;
	private MyListAdapter adapter; // 数据list适配器
	private int mPosition; // 获取item position
	/**
	 * Cleared by loadData when a page comes back shorter than pageSize, which stops further loads
	 * until UpdatePage sets it again.
	 */
	private boolean isloadFooter = true; // 是否加载更多
	/**
	 * The adapter is attached only after the first successful page, then reused.
	 */
	private boolean isFirstloading = true; // 是否第一次加载数据
	/**
	 * True while a request runs, so a scroll, the footer or a refresh does not start another one.
	 */
	private boolean isLoading = false;
	private Handler handler = new Handler();// 上拉刷新
	private LinearLayout no_data;
	private LinearLayout btn_exchange;
	private LinearLayout btn_shop;
	private TextView integral_text;
	private int visibleItemCount; // 当前窗口可见项总数

	/**
	 * Each row maps integralContent, integralNumber and integralDate to strings; page 1 replaces
	 * the whole list, later pages append.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();

	/**
	 * 加载更多的点击事件
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Defers the check to the main looper, so isLoading and isloadFooter are read and set
			// on the UI thread like everywhere else.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isloadFooter && !isLoading) {
						isLoading = true;
						new Thread(new SmbitThread()).start();
					}
				}
			}, 0L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_integral_head);
		btn_shop = (LinearLayout) findViewById(R.id.btn_shop);
		btn_exchange = (LinearLayout)findViewById(R.id.btn_exchange);
		adapter = new MyListAdapter(this, R.layout.activity_ecare_hg_integral_item);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer,
				null);
		setListener();

		listView = getListView();

		// The footer takes the list position just past the last row, which onScrollStateChanged
		// uses to detect the end of the list.
		listView.addFooterView(loadMoreView); // 设置列表底部视图
		listView.setOnScrollListener(this); // 添加滚动监听器
		init();
		// A pull-down reloads from page 1; while a request is running UpdatePage ignores the pull,
		// and that request's handler still ends the refresh animation.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							UpdatePage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0);
	}

	/**
	 * 服务器访问失败的提示点击事件
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Retrying shows the loading popup and reloads page 1 only when a connection is found.
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_Integral_List.this,
					findViewById(R.id.title_list))) {
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The mDialog null check makes this run once: on the first focus with a connection the
		// popups are built and page 1 is requested; without a connection they stay null and a
		// later focus tries again.
		if (hasFocus && mDialog == null) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_Integral_List.this,
					findViewById(R.id.title_list))) {
				mDialog = new loadingDiaLogPopupwindow(
						Ecare_HG_Integral_List.this);
				mTimeout = new loadingTimeoutPopupwindow(
						Ecare_HG_Integral_List.this, updateListener);
				mData = new NoDataPopupwindow(Ecare_HG_Integral_List.this,
						updateListener);
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}

		}
	}

	/**
	 * Returning early while isLoading is set keeps at most one SmbitThread running from this path;
	 * otherwise paging restarts at page 1 with loading more re-enabled.
	 */
	private void UpdatePage() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		isloadFooter = true;
		pageCount = 1;
		new Thread(new SmbitThread()).start();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		String totalIntegral = intent.getStringExtra("totalIntegral");
		integral_text = (TextView)findViewById(R.id.integral_text);
		// The extra may be absent or hold the text "null"; both show 0.
		if(totalIntegral!=null&&!totalIntegral.equals("null")){
			integral_text.setText(totalIntegral);
		}else{
			integral_text.setText("0");
		}
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							UpdatePage();
						} catch (Exception e) {

						}
					}
				}, 0);

		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// SmbitThread reads the user id from the user row loaded here.
		userClass = sqliteCRUD.query();

		// Created on the UI thread, so messages from SmbitThread run on the main looper; what 0
		// means a response arrived, 1 means the request failed.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cleared first, so every outcome, failure included, allows the next load.
				isLoading = false;
				// The popups are null while no connection was found at first focus.
				if (mDialog != null) mDialog.dismiss();
				if (mTimeout != null) mTimeout.dismiss();
				if (mData != null) mData.dismiss();
				refreshableView.finishRefreshing();
				switch (msg.what) {
				case 0:
					// 判断返回码
					if (jsonExchange.ErrorCode == 0) {
						if (loadData()) {
							if (isFirstloading) {
								setListAdapter(adapter);
								isFirstloading = false;
							}
							adapter.notifyDataSetChanged();
							// visibleLastIndex - visibleItemCount + 1 is the first visible
							// position from the last scroll: e.g. first 5 with 6 visible gives 10
							// - 6 + 1 = 5, so the list keeps its place after the refresh.
							listView.setSelection(visibleLastIndex-visibleItemCount+1); // 设置选中项
							// Only a page that added rows advances pageCount; an empty or failed
							// page is requested again next time.
							pageCount++;
						} else {
							// Page 1 replaced the list even when it brought no rows.
							adapter.notifyDataSetChanged();
						}

					} else {
						// 提示错误信息
						Toast.makeText(getApplicationContext(),
								jsonExchange.ErrorMessage, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:
					// 服务器访问失败的提示信息
					if (mTimeout != null) mTimeout.showAsDropDown(findViewById(R.id.title_list));

				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Back closes the page; the shop and exchange cases only show a short notice.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_shop:
			Toast.makeText(getApplication(), "即将开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_exchange:
			Toast.makeText(getApplication(), "即将开放", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		loadMoreView.findViewById(R.id.loadMoreButton).setOnClickListener(submitListener);
	}

	/**
	 * item listView 类
	 * 
	 */
	public class MyListAdapter extends ArrayAdapter<Object> {
		int mTextViewResourceID = 0;
		private Context mContext;

		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
		}

		/**
		 * Counts come from the activity's mListMap rather than ArrayAdapter's own storage, so
		 * changes to that list show after notifyDataSetChanged.
		 */
		public int getCount() {
			return mListMap.size();
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Returns the position, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				mPosition = position;
				// 设置convertView
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							mTextViewResourceID, null);
				}
				convertView.setMinimumHeight(120);
				TextView content_title = (TextView) convertView
						.findViewById(R.id.content_title);// 积分类型
				TextView time_text = (TextView) convertView.findViewById(R.id.time_text);
				TextView object_title = (TextView) convertView
						.findViewById(R.id.object_title);
				// Type "0" is labelled as an order transaction and any other value as sign-in; the
				// points are always shown with a leading "+ ".
				if(mListMap.get(mPosition).get("integralContent").toString().equals("0")){
					content_title.setText("订单交易");
				}else{
					content_title.setText("签到");
				}
				time_text.setText(mListMap
						.get(mPosition).get("integralDate").toString());
				object_title.setText("+ "+mListMap
						.get(mPosition).get("integralNumber").toString());
			} catch (Exception e) {
				// A row missing one of the keys throws here; the view is still returned with
				// whatever text was set before the failure.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 解析json数据
	 */
	private boolean loadData() {

		Boolean flag;
		try {
			// Page 1 starts a fresh list, so a refresh replaces the old rows instead of appending
			// to them.
			if (pageCount == 1) {
				mListMap = new ArrayList<HashMap<String, Object>>();
			}
			// Message must be a JSON object whose result field is an array of objects with
			// integralType, integralNumber and integralDate; any parse failure returns false but
			// keeps rows already added.
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			JSONArray resultList = new JSONArray(resultObj.get("result")
					.toString());

			int length = resultList.length();
			for (int i = 0; i < length; i++) {
				JSONObject temp = (JSONObject) resultList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("integralContent", temp.getString("integralType"));
				map.put("integralNumber", temp.getString("integralNumber"));
				map.put("integralDate", temp.getString("integralDate"));
				mListMap.add(map);
			}
			// An empty first page shows the no-data popup and panel; an empty later page only
			// returns false, so pageCount stays put.
			if (resultList.length() == 0) {
				if (pageCount == 1) {
					if (mData != null) mData.showAsDropDown(findViewById(R.id.title_list));
					 no_data.setVisibility(View.VISIBLE);
				}
				flag = false;
			} else {
				// A short page, e.g. 7 rows with pageSize 10, is taken as the last one and stops
				// further loads.
				if (resultList.length() < pageSize) {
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
	 * 开启线程,提交数据
	 * 
	 */
	public class SmbitThread implements Runnable {

		/**
		 * Reads pageCount and pageSize at request time: page 2 requests
		 * service/userIntegral/list/{id}?pageNo=2&pageSize=10 under the base URL. State true posts
		 * what 0; State false or any exception, a null user included, posts what 1.
		 */
		public void run() {

			Message msg = new Message();
			try {
				String id = userClass.getUserId();
				jsonExchange = JsonObjectFactory.GET(getResources().getString(
						R.string.ehutong_url)
						+ "service/userIntegral/list/"
						+ id
						+ "?pageNo="
						+ pageCount
						+ "&pageSize=" + pageSize);
				if (jsonExchange.State == true) {
					msg.what = 0;
				} else if (jsonExchange.State == false) {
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Stored for onScrollStateChanged and the setSelection call in the handler.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 滚动事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		// lastIndex is the footer's position: with 20 rows it is 20, so a load starts when
		// scrolling stops with the footer as the last visible item.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isloadFooter && !isLoading) {
			isLoading = true;
			new Thread(new SmbitThread()).start();
		}
	}

	/**
	 * 返回键直接关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page without passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回结果为RESULT_OK时刷新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Only RESULT_OK reloads page 1; every other result code does nothing.
		case RESULT_OK:
			UpdatePage();
		default:
			break;
		}
	}

}
