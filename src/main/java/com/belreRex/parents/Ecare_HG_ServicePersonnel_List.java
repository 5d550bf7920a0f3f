/*
 * Runs a two-step lookup on a worker thread and shows the result as a list. SmbitThread posts
 * queryOrderStaff2 and keeps the untreated order's itemId. It then posts search1 for that item and
 * city, leaves the last reply in jsonExchange and sends one code to mHandler. On the main thread
 * the handler closes the loading popups and, for code 0, loadData parses the reply into mListMap,
 * which MyListAdapter reads directly for its count, rows and items. The load starts on the first
 * window focus, and the timeout popup's retry runs the same thread again.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.AsyncImageLoader;
import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.CircleImageView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * Staff who can serve the order just placed. The screen is started without extras, so it first
 * asks queryOrderStaff2 for the user's untreated order, then lists the teachers of that order's
 * item in the current city (paramedic/search1). A row opens the teacher's profile, view only;
 * back goes to the home page.
 */
public class Ecare_HG_ServicePersonnel_List extends E_caer_Hg_ListActivity implements View.OnClickListener {

	private MyListAdapter adapter;
	private RelativeLayout back_button;
	private LinearLayout no_data;
	private JSONExchange jsonExchange;
	/**
	 * Rows for the list, one map per teacher with string values; loadData replaces the whole list,
	 * and the adapter and the row click read it.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	private UserClass userClass;
	private CityInfo cityInfo;
	/**
	 * Set by SmbitThread from the untreated order and passed on to the detail screen; it stays
	 * null until the first request succeeds.
	 */
	private String itemId;
	/**
	 * Page size for the search1 request; only the first page is ever fetched.
	 */
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_servicepersonnel_list);
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplication());
		// Read once here for the userId that SmbitThread sends; if it is null, the exception in
		// SmbitThread is caught and reported as code 1.
		userClass = sqliteCRUD.query();
		CitySqliteCRUD citySqlite = new CitySqliteCRUD(getApplication());
		cityInfo = citySqlite.query();
		// The adapter's own item storage is never filled; its overrides read mListMap instead.
		adapter = new MyListAdapter(this, R.layout.selection_nurse_item);
		init();
	}

	public void init() {
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a position that has no row in mListMap.
				if (position >= mListMap.size()) {
					return;
				}
				// The order exists already, so the profile opens view only.
				Intent intent = new Intent(getApplication(), Ecare_HG_ServicePersonnel_Detail.class);
				intent.putExtra("info", "no");
				intent.putExtra("itemid", itemId);
				// paramedicId is the only extra taken from the row; the others are empty or fixed.
				intent.putExtra("paramedicId", mListMap.get(position).get("paramedicId").toString());
				intent.putExtra("address", "");
				intent.putExtra("itemtime", "");
				intent.putExtra("itemtime1", "");
				intent.putExtra("itemName", "");
				intent.putExtra("grabFlag", "1");
				intent.putExtra("houseNumber", "");
				intent.putExtra("locationX", "");
				intent.putExtra("locationY", "");
				startActivity(intent);
			}
		});

		// Codes: 0 the teacher list came back, 1 a request failed, 2 there is no untreated order.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both popups close on every code, so they must exist before any message arrives;
				// onWindowFocusChanged creates them before it starts the thread.
				mDialog.dismiss();
				mTimeout.dismiss();
				switch (msg.what) {
				case 0:
					// ErrorCode belongs to the search1 reply here, because code 0 is sent only
					// after that request. If parsing fails, the adapter is not attached, and the
					// old rows, empty at first, decide whether no_data shows.
					if (jsonExchange.ErrorCode == 0 && loadData()) {
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					no_data.setVisibility(mListMap.size() == 0 ? View.VISIBLE : View.GONE);
					break;
				case 1:
					// The timeout popup offers the retry in updateListener.
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				case 2:
					no_data.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Loads once, on the first focus; mDialog stays set afterwards.
		if (hasFocus && mDialog == null
				&& JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
			mDialog = new loadingDiaLogPopupwindow(this);
			mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
			mDialog.showAsDropDown(findViewById(R.id.title_list));
			// The worker thread only sets fields and sends one message; every view change happens
			// in mHandler.
			new Thread(new SmbitThread()).start();
		}
	}

	/**
	 * Builds a new list and swaps it in only after every element parses, so one bad element leaves
	 * mListMap unchanged and returns false. A null distance becomes an empty string, which hides
	 * the distance line, and a null satisfaction becomes 0 stars. A null or empty adept becomes a
	 * fixed placeholder, and any other missing field fails the whole parse.
	 */
	private boolean loadData() {
		try {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			JSONArray resultList = new JSONArray(resultObj.get("result").toString());
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject temp = (JSONObject) resultList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("headImage", temp.getString("headImage"));
				map.put("realName", temp.getString("realName"));
				map.put("paramedicId", temp.getString("paramedicId"));
				map.put("sex", temp.getString("sex"));
				map.put("age", temp.getString("age"));
				map.put("jobtitle", temp.getString("jobtitle"));
				map.put("isItemElite", temp.getString("isItemElite"));
				map.put("quote", temp.getString("quote"));
				map.put("distance", temp.isNull("distance") ? "" : temp.getString("distance"));
				map.put("satisfaction", temp.isNull("satisfaction") ? "0" : temp.getString("satisfaction"));
				if (temp.isNull("adept") || temp.getString("adept").equals("")) {
					map.put("adept", "暂无");
				} else {
					map.put("adept", temp.getString("adept"));
				}
				list.add(map);
			}
			mListMap = list;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 从控件绑定资源
	public class MyListAdapter extends ArrayAdapter<Object> {
		int mTextViewResourceID = 0;
		private Context mContext;
		private AsyncImageLoader asyncImageLoader;

		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			// Reads mListMap rather than the ArrayAdapter's own list, so the count follows each
			// swap made by loadData.
			return mListMap.size();
		}

		public Object getItem(int position) {
			return mListMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertview, ViewGroup parent) {
			try {
				if (convertview == null) {
					convertview = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
				}
				HashMap<String, Object> row = mListMap.get(position);
				StarLinearLayout starsLayout = (StarLinearLayout) convertview.findViewById(R.id.starsLayout);
				StarLayoutParams params = new StarLayoutParams();
				// satisfaction sets how many of the five stars are selected; for example, "3"
				// shows three selected stars and two normal ones, and they cannot be tapped.
				params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1))
						.setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))
						.setSelectable(false)
						.setSelectedStarNum(Integer.parseInt(row.get("satisfaction").toString()))
						.setTotalStarNum(5)
						.setStarHorizontalSpace(10);
				starsLayout.setStarParams(params);
				((TextView) convertview.findViewById(R.id.server_name)).setText(row.get("realName").toString());
				((TextView) convertview.findViewById(R.id.server_age)).setText(row.get("age").toString());
				TextView server_grad = (TextView) convertview.findViewById(R.id.server_grad);
				// Codes 0 to 5 each map to one grade title, with 5 the highest; any other code
				// leaves the text as it was.
				switch (Integer.parseInt(row.get("jobtitle").toString())) {
				case 5:
					server_grad.setText("正高级教师");
					break;
				case 4:
					server_grad.setText("高级教师");
					break;
				case 3:
					server_grad.setText("一级教师");
					break;
				case 2:
					server_grad.setText("二级教师");
					break;
				case 1:
					server_grad.setText("三级教师");
					break;
				case 0:
					server_grad.setText("实习教师");
					break;
				default:
					break;
				}
				((TextView) convertview.findViewById(R.id.server_price)).setText(
						FileUtil.formatPrice(row.get("quote").toString()) + "/次");
				((TextView) convertview.findViewById(R.id.server_goodat)).setText(row.get("adept").toString());
				TextView locaicon = (TextView) convertview.findViewById(R.id.locaicon);
				// An empty distance hides the line but keeps its space; for example, "2.5" gives
				// 距离您约2.5km.
				if (row.get("distance").toString().length() > 0) {
					locaicon.setText("距离您约" + row.get("distance").toString() + "km");
					locaicon.setVisibility(View.VISIBLE);
				} else {
					locaicon.setVisibility(View.INVISIBLE);
				}
				TextView server_goodgrad = (TextView) convertview.findViewById(R.id.server_goodgrad);
				// Only the exact string "1" shows the elite mark; likewise, sex "1" shows 男 and
				// any other value shows 女.
				if (row.get("isItemElite").toString().equals("1")) {
					server_goodgrad.setVisibility(View.VISIBLE);
				} else {
					server_goodgrad.setVisibility(View.INVISIBLE);
				}
				TextView serve_sex = (TextView) convertview.findViewById(R.id.serve_sex);
				if (row.get("sex").toString().equals("1")) {
					serve_sex.setText("男");
				} else {
					serve_sex.setText("女");
				}
				// The order is placed already, so the row has no booking button.
				Button Selection_fw = (Button) convertview.findViewById(R.id.Selection_fw);
				Selection_fw.setVisibility(View.GONE);

				CircleImageView headPhoto = (CircleImageView) convertview.findViewById(R.id.headPhoto);
				String url = row.get("headImage").toString();
				Drawable cachedImage = null;
				// The URL is the tag, so the callback finds the view that shows that URL now; a
				// row recycled for another teacher carries a new tag and is not overwritten.
				headPhoto.setTag(url);
				if (url.length() > 0) {
					cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) Ecare_HG_ServicePersonnel_List.this
									.getListView().findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
				}
				// A cached drawable shows at once; otherwise, and for an empty URL, the default
				// head icon shows until the callback replaces it.
				if (cachedImage != null) {
					headPhoto.setImageDrawable(cachedImage);
				} else {
					headPhoto.setImageResource(R.drawable.head_icon);
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
			return convertview;
		}
	}

	/*-----------------
	 *  请求超时后重试
	 * */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses the popups made on first focus and runs the thread again from the start, both
			// requests included.
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_ServicePersonnel_List.this,
					findViewById(R.id.title_list))) {
				mTimeout.dismiss();
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				new Thread(new SmbitThread()).start();
			}
		}
	};

	/**
	 * Finds the item of the user's untreated order, then the teachers for it. Sends 0 when the
	 * list came back, 2 when there is no untreated order, 1 on any failure.
	 */
	public class SmbitThread implements Runnable {
		/**
		 * Runs off the main thread; mHandler reads its writes to itemId and jsonExchange after the
		 * message.
		 */
		public void run() {
			Message msg = new Message();
			try {
				JSONObject orderQuery = new JSONObject();
				orderQuery.put("userId", userClass.getUserId());
				// The first page of five orders is enough to learn whether an untreated order
				// exists.
				orderQuery.put("pageNo", "1");
				orderQuery.put("pageSize", "5");
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)
						+ "service/order/queryOrderStaff2", orderQuery);
				if (!jsonExchange.State) {
					msg.what = 1;
				} else {
					JSONObject result = new JSONObject(
							new JSONObject(jsonExchange.Message).get("result").toString());
					// A nonzero ErrorCode, or an isExistUntreated other than "1", sends code 2,
					// which shows no_data and offers no retry.
					if (jsonExchange.ErrorCode != 0 || !result.getString("isExistUntreated").equals("1")) {
						msg.what = 2;
					} else {
						JSONObject orderInfo = new JSONObject(result.get("orderInfo").toString());
						itemId = orderInfo.getString("itemId");
						JSONObject search = new JSONObject();
						search.put("itemId", itemId);
						search.put("cityCode", cityInfo.getCitycode().toString());
						search.put("pageNo", 1);
						search.put("pageSize", pageSize);
						jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)
								+ "service/paramedic/search1", search);
						// Only the transport state is checked here; mHandler checks the ErrorCode
						// of this reply.
						msg.what = jsonExchange.State ? 0 : 1;
					}
				}
			} catch (Exception er) {
				// Any exception, such as a missing field or a null userClass or cityInfo, is
				// reported as code 1.
				msg.what = 1;
			}
			// One message is sent per run whatever the outcome, and that message is what closes
			// the loading popup.
			mHandler.sendMessage(msg);
		}
	}

	private void goHome() {
		Intent intent = new Intent(getApplication(), Ecare_HG_HomePage.class);
		// Clearing the task leaves the home page as the only screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			goHome();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			// Back opens the home page through goHome instead of going to super.onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
