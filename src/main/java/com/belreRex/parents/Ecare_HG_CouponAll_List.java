/*
 * Shows the user's coupons, fetched from the server a page at a time, and switches between usable
 * (status 0) and expired (status 2) coupons. Gaining window focus for the first time calls
 * UpdatePage, which starts SmbitThread; its POST result goes to mHandler on success or to handler
 * on failure. mHandler merges the page into mListMap through UpadteJsonToList, refreshes MyAdapter
 * and rewrites the footer buttons. Further pages come from the footer button or from scrolling
 * onto the footer; both wait 500 ms and are gated by isLoading and isloadFooter. When the caller
 * passes a positive meetAmount, tapping a usable coupon returns it with result code 3.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import ui.EhutongAssembly.E_TextView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class Ecare_HG_CouponAll_List extends E_caer_Hg_ListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * One map per coupon, holding the server's fields as strings. A page-1 load replaces the whole
	 * list; later pages are appended to it.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	private MyAdapter myAdapter = new MyAdapter();
	private View loadMoreView;

	private Button loadMoreButton;
	private Button stausButton;
	private Button cancelButton;
	private Button exchange_rule;

	private loadingDiaLogPopupwindow mDialog = null;// 内容加载时弹出框
	private loadingTimeoutPopupwindow mTimeout;// 超时加载时弹出框

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Page number sent as pageNo. It restarts at 1 in UpdatePage and grows only after a full page
	 * has arrived.
	 */
	private int pageCount = 1;
	/**
	 * A response with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 5;
	private int listStaus = 0; // 优惠状态：0 可使用，2 失效
	private int mPosition;// 选中的Item
	/**
	 * Set from the caller's intent. A value above zero turns on selection mode and adds the filter
	 * fields to each request.
	 */
	private int meetAmount = 0;// 消费金额

	/**
	 * Cleared once an empty or short page arrives, so the footer stops requesting.
	 */
	private boolean isloadFooter = true;// 判断是否继续加载脚布局
	private boolean isLoading = false;// 请求进行中时，滚动和脚布局不再请求
	private UserClass userClass;
	private JSONExchange jsonExchange;
	/**
	 * Set when the exchange screen returns RESULT_OK. Back or the back button then reports result
	 * 1 to the caller.
	 */
	private boolean isloadUp = false;
	private int itemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_coupon_all_head);
		init();
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isloadUp) {
							setResult(1);
						}
						finish();
					}
				});
		// The user record must be loaded before any request runs, because SmbitThread reads the
		// account from it. The first request only starts later, on window focus.
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(Ecare_HG_CouponAll_List.this);
		userClass = sqliteCRUD.query();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = new Handler();
	}

	@Override
	public void onBackPressed() {
		if (isloadUp) {
			setResult(1);
		}
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The mDialog null check makes the first load happen once. If there is no connection,
			// mDialog stays null and the next focus gain tries again.
			if (mDialog == null && JsonObjectFactory.isHttpConnected(Ecare_HG_CouponAll_List.this,findViewById(R.id.title_list))) {
				mDialog = new loadingDiaLogPopupwindow(Ecare_HG_CouponAll_List.this);
				mTimeout = new loadingTimeoutPopupwindow(Ecare_HG_CouponAll_List.this, updateListener);
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	}

	public void init() {
		try {
			// The footer is inflated without a parent because the list adds it as a footer row
			// further down.
			loadMoreView = getLayoutInflater().inflate(R.layout.refresh_coupon_footer, null);
			loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
			stausButton 	= (Button) loadMoreView.findViewById(R.id.stausButton);

			findViewById(R.id.btn_explain).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Ecare_HG_CouponAll_List.this,
									E_care_HG_WebActivity.class);
							intent.putExtra("title", "兑换规则");
							intent.putExtra("isLoad", true);
							intent.putExtra(
									"url",
									Ecare_HG_CouponAll_List.this.getResources()
											.getString(R.string.share_url)
											+ "mobile/procotol/procotol_couprule.html");
							startActivity(intent);
						}
					});
			findViewById(R.id.btn_exchange).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Ecare_HG_CouponAll_List.this,
									E_caer_Hg_Exchange_couponActivity.class);
							startActivityForResult(intent, 5);
						}
					});
			cancelButton = (Button) findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("discountAmount", "0");
					setResult(3, intent);
					finish();
				}
			});
			// Needs loadMoreButton and stausButton, so it must run after they are looked up.
			setListener();

			listView = getListView();
			// The footer is added before setListAdapter, as older ListView versions require.
			listView.addFooterView(loadMoreView);
			listView.setOnScrollListener(this);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_gary)));
	        listView.setDividerHeight(20);
			setListAdapter(myAdapter);

			meetAmount = getIntent().getIntExtra("meetAmount", 0);
			if (meetAmount > 0) {
				findViewById(R.id.btn_cancel_view).setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the usable list (status 0) can be picked. Taps on the expired list
						// do nothing.
						if (listStaus == 0) {

							Intent intent = new Intent();
							intent.putExtra(
									"id",
									mListMap.get(position).get("id")
											.toString());
							// A type 3 coupon covers the full amount, so it returns the caller's
							// own meetAmount. For example, meetAmount 5000 returns "5000". Other
							// types return the coupon's own discountAmount.
							if (mListMap.get(position).get("couponType")
									.equals("3")) {
								intent.putExtra("discountAmount", ""
										+ meetAmount);
							} else {
								intent.putExtra("discountAmount",
										mListMap.get(position)
												.get("discountAmount")
												.toString());
							}
							setResult(3, intent);
							finish();
						}
					}
				});
			}

			// Runs on the main thread once a request reports success. It clears isLoading first so
			// the footer and scrolling can ask again.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					isLoading = false;
					mDialog.dismiss();
					mTimeout.dismiss();
					if (jsonExchange.ErrorCode == 0) {
						if (UpadteJsonToList()) {
							myAdapter.notifyDataSetChanged();
							// visibleLastIndex - visibleItemCount + 1 is the first row visible at
							// the last scroll. For example, last index 7 with 5 visible gives row
							// 3, so the view stays where it was after the refresh.
							listView.setSelection(visibleLastIndex
									- visibleItemCount + 1); // 设置选中项
							if (isloadFooter == false) {
								if (listStaus == 0) {
									loadMoreButton
											.setText("没有更多优惠劵");
									loadMoreButton.setEnabled(false);
									stausButton.setVisibility(View.VISIBLE);
									stausButton
											.setText("查看失效优惠劵＞");
								} else {
									loadMoreButton
											.setText("没有更多失效优惠劵");
									loadMoreButton.setEnabled(false);
									stausButton.setVisibility(View.VISIBLE);
									stausButton
											.setText("查看可用优惠劵＞");
								}
							} else {
								// Only a full page advances the page number, so the next request
								// asks for the following page.
								pageCount++;
								loadMoreButton.setText("点击加载更多");
								loadMoreButton.setEnabled(true);
								stausButton.setVisibility(View.INVISIBLE);
							}
						} else {
							// Reached on an empty page or a parse error. Either one ends paging
							// for the current status.
							isloadFooter = false;
							if (listStaus == 0) {
								loadMoreButton
										.setText("没有更多优惠劵");
								loadMoreButton.setEnabled(false);
								stausButton.setVisibility(View.VISIBLE);
								stausButton.setText("查看失效优惠劵＞");
							} else {
								loadMoreButton
										.setText("没有更多失效优惠劵");
								loadMoreButton.setEnabled(false);
								stausButton.setVisibility(View.VISIBLE);
								stausButton.setText("查看可用优惠劵＞");
							}
							// On page 1 the list has just been replaced, so this refresh drops the
							// old rows from the screen.
							if (pageCount == 1) {
								myAdapter.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(Ecare_HG_CouponAll_List.this,
								jsonExchange.ErrorMessage, Toast.LENGTH_SHORT)
								.show();
					}

				}
			};
		} catch (Exception e1) {
		}
	}

	/**
	 * Retry action for the timeout popup. It reloads from page 1 if the network is up.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_CouponAll_List.this,findViewById(R.id.title_list))) {
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				UpdatePage();
			}
		}
	};

	/**
	 * Resetting pageCount to 1 is what makes UpadteJsonToList replace the list instead of
	 * appending to it.
	 */
	private void UpdatePage() {
		isloadFooter = true;
		isLoading = true;
		// 当前页设置为第一页
		pageCount = 1;
		new Thread(new SmbitThread()).start();
	}

	/**
	 * Runs off the main thread. It reads listStaus and pageCount at the moment it runs, so callers
	 * set them before starting it.
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("phoneNumber", userClass.getUserAccount());
				jsonObject.put("status", listStaus);
				jsonObject.put("pageSize", pageSize);
				jsonObject.put("pageNo", pageCount);
				// The item, city and amount filters are sent only in selection mode.
				if (meetAmount > 0) {
					jsonObject.put("useRange", getIntent().getStringExtra("itemId"));
					jsonObject.put("useArea", getIntent().getStringExtra("cityCode"));
					jsonObject.put("meetAmount", meetAmount);
				}

				jsonExchange = JsonObjectFactory.HttpPostData(
						getResources().getString(R.string.ehutong_url)
								+ "service/userCoupon/myCoupon", jsonObject);

				// State true goes to mHandler for parsing. State false, or any exception, goes to
				// handler, which shows the timeout popup.
				if (jsonExchange.State == true) {
					mHandler.sendEmptyMessage(0);
				} else if (jsonExchange.State == false) {
					handler.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void setListener() {
		loadMoreButton.setOnClickListener(submitListener);
		stausButton.setOnClickListener(stausListener);
	}

	/**
	 * Shows the loading text at once and waits 500 ms. A tap that arrives while a request is
	 * running returns without starting another.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {

		public void onClick(View v) {
			loadMoreButton.setText("加载中...");
			// 延迟半秒执行
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isloadFooter == true) {
						if (isLoading) {
							return;
						}
						isLoading = true;
						stausButton.setVisibility(View.GONE);
						new Thread(new SmbitThread()).start();
					} else {
						if (listStaus == 0) {
							loadMoreButton
									.setText("没有更多优惠劵");
							loadMoreButton.setEnabled(false);
							stausButton.setVisibility(View.VISIBLE);
							stausButton
									.setText("查看失效优惠劵＞");
						} else {
							loadMoreButton
									.setText("没有更多失效优惠劵");
							loadMoreButton.setEnabled(false);
							stausButton.setVisibility(View.VISIBLE);
							stausButton
									.setText("查看可用优惠劵＞");
						}
					}
				}
			}, 500);
		}

	};

	/**
	 * Switches between the usable (0) and expired (2) lists and reloads the new list from page 1.
	 */
	private View.OnClickListener stausListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listStaus == 0) {
				listStaus = 2;
			} else {
				listStaus = 0;
			}
			UpdatePage();
		}

	};

	// 请求失败时显示超时弹出框
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			mDialog.dismiss();
			mTimeout.dismiss();
			mTimeout.showAsDropDown(findViewById(R.id.title_list));
			super.handleMessage(msg);
		}
	};

	/**
	 * listview 滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer's position equals the number of data rows. For example, with 5 rows the
		// footer is at index 5, and loading starts when the list stops with index 5 as the last
		// visible row.
		int itemsLastIndex = myAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {

			if (isloadFooter) {
				loadMoreButton.setText("加载中...");
			}
			// 延迟半秒执行
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isloadFooter == true) {
						if (isLoading) {
							return;
						}
						isLoading = true;
						stausButton.setVisibility(View.INVISIBLE);
						new Thread(new SmbitThread()).start();
					} else {
						if (listStaus == 0) {
							loadMoreButton
									.setText("没有更多优惠劵");
							loadMoreButton.setEnabled(false);
							stausButton.setVisibility(View.VISIBLE);
							stausButton
									.setText("查看失效优惠劵＞");
						} else {
							loadMoreButton
									.setText("没有更多失效优惠劵");
							loadMoreButton.setEnabled(false);
							stausButton.setVisibility(View.VISIBLE);
							stausButton
									.setText("查看可用优惠劵＞");
						}
					}
				}
			}, 500);
		}
	}

	/**
	 * listivew 滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the window so the scroll-state check and mHandler's setSelection can use it.
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Builds rows from mListMap. getItemId returns 0 for every row, so ids are not used for
	 * lookup.
	 */
	class MyAdapter extends BaseAdapter {

		public void setPosition(int position) {
			mPosition = position;
		}

		public int getPosition() {
			return mPosition;
		}

		@Override
		public int getCount() {
			return mListMap.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Recycled rows are reused, so every view the row uses is set again below.
				if (convertView == null) {
					convertView = LayoutInflater.from(Ecare_HG_CouponAll_List.this)
							.inflate(R.layout.activity_ecare_hg_coupon_all_item, null);

				}

				ImageView coupon_bg = (ImageView) convertView
						.findViewById(R.id.coupon_bg);
				ImageView icon_view = (ImageView) convertView
						.findViewById(R.id.icon_view);

				// Status 0 gets the usable artwork and status 2 the expired artwork. Any other
				// status keeps the images left from the row's earlier use.
				if (Integer.parseInt(mListMap.get(position).get("status")
						.toString()) == 0) {
					coupon_bg.setImageResource(R.drawable.coupon_bg);
					icon_view.setImageResource(R.drawable.coupon_tag_icon);
				} else if (Integer.parseInt(mListMap.get(position)
						.get("status").toString()) == 2) {
					coupon_bg.setImageResource(R.drawable.coupon_cancel_bg);
					icon_view
							.setImageResource(R.drawable.coupon_cancel_tag_icon);
				}

				LinearLayout linearLayout = (LinearLayout) convertView
						.findViewById(R.id.other_text_lin);

				E_TextView type_text = (E_TextView) convertView
						.findViewById(R.id.type_text);
				E_TextView time_text = (E_TextView) convertView
						.findViewById(R.id.time_text);

				E_TextView money_text = (E_TextView) convertView
						.findViewById(R.id.money_text);
				E_TextView other_text = (E_TextView) convertView
						.findViewById(R.id.other_text);
				E_TextView explain_text = (E_TextView) convertView
						.findViewById(R.id.explain_text);
				// Amounts are divided by 100 with integer division before display. For example,
				// "1999" shows as ￥19. Types 0 to 2 reset the text color because a recycled type 3
				// row would still be green.
				switch (Integer.parseInt(mListMap.get(position)
						.get("couponType").toString())) {
				case 0:
					money_text.setTextColor(Color.parseColor("#333333"));
					linearLayout.setVisibility(View.VISIBLE);
					// Only type 0 shows its minimum-spend line; the other types hide it.
					other_text.setText("满"
							+ (Integer.parseInt(mListMap.get(position)
									.get("meetAmount").toString())/100)
							+ "元可用");

					money_text.setText("￥"
							+ (Integer.parseInt(mListMap.get(position)
									.get("discountAmount").toString())/100));
					break;
				case 1:
					money_text.setTextColor(Color.parseColor("#333333"));
					linearLayout.setVisibility(View.GONE);
					money_text.setText("￥"
							+ (Integer.parseInt(mListMap.get(position)
									.get("discountAmount").toString())/100));
					break;
				case 2:
					money_text.setTextColor(Color.parseColor("#333333"));
					money_text.setText("￥"
							+ (Integer.parseInt(mListMap.get(position)
									.get("discountAmount").toString())/100));
					linearLayout.setVisibility(View.GONE);
					break;
				case 3:
					linearLayout.setVisibility(View.GONE);
					money_text.setText("全额");
					money_text.setTextColor(Color.parseColor("#0db055"));
					break;
				}

				type_text
						.setText(mListMap.get(position).get("couponName")
								.toString());
				time_text.setText("有效期："
						+ mListMap.get(position).get("useStartDate").toString()
						+ "至"
						+ mListMap.get(position).get("useOverDate").toString());

				explain_text.setText("限"
						+ mListMap.get(position).get("useRangeName").toString()
						+ "类项目使用，限"
						+ mListMap.get(position).get("useAreaName").toString()
						+ "使用");
			} catch (Exception e) {
				// A missing key or a non-numeric value leaves the row partly filled instead of
				// crashing the list.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not the request code. RESULT_OK from the exchange screen
		// switches to the usable list and reloads it.
		switch (resultCode) {
		case RESULT_OK:
			listStaus = 0;
			isloadUp = true;
			UpdatePage();
			break;
		}
	}

	/**
	 * Parses the "result" array from jsonExchange.Message into mListMap and sets isloadFooter. It
	 * returns false for an empty page or any parse error; on an error, isloadFooter keeps its old
	 * value.
	 */
	private boolean UpadteJsonToList() {
		JSONObject resultObj;
		JSONArray resultList;
		JSONObject temp;
		boolean flag;

		try {
			// Page 1 starts a fresh list; later pages append to the current one.
			if (pageCount == 1) {
				mListMap = new ArrayList<HashMap<String, Object>>();
			}
			resultObj = new JSONObject(jsonExchange.Message);
			resultList = new JSONArray(resultObj.get("result").toString());
			// If getString fails partway through, the rows already added stay in the list.
			for (int i = 0; i < resultList.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				temp = (JSONObject) resultList.get(i);
				map.put("id", temp.getString("id"));
				map.put("couponName", temp.getString("couponName"));
				map.put("useRange", temp.getString("useRange"));
				map.put("useRangeName", temp.getString("useRangeName"));
				map.put("useArea", temp.getString("useArea"));
				map.put("useAreaName", temp.getString("useAreaName"));
				map.put("discountAmount", temp.getString("discountAmount"));
				map.put("meetAmount", temp.getString("meetAmount"));
				map.put("status", temp.getString("status"));
				map.put("useStartDate", temp.getString("useStartDate"));
				map.put("useOverDate", temp.getString("useOverDate"));
				map.put("couponType", temp.getString("couponType"));
				map.put("discountRate", temp.getString("discountRate"));
				mListMap.add(map);
			}
			// With pageSize 5, 5 rows give true and keep loading. 3 rows give true but mark the
			// last page. 0 rows give false.
			if (resultList.length() == 0) {
				flag = false;
				isloadFooter = false;
			} else if (resultList.length() < pageSize) {
				flag = true;
				isloadFooter = false;
			} else {
				flag = true;
				isloadFooter = true;
			}

		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
