/*
 * Shows a paged list of service staff found by a search, with tabs that filter it by sort order,
 * elite status and age, and opens an order or detail screen from any row. Each load runs a
 * SmbitThread off the main thread, which posts the numbered HTTP reply to mHandler. The handler
 * parses it through loadData into mListMap, which MyListAdapter reads directly. Every filter
 * writes into the shared jsonObject request body and restarts at page 1. Scrolling onto the footer
 * asks for the next page. The first load starts only once the window has focus and the network is
 * up.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.CircleImageView;
import ui.ExpandTabView.ExpandTabView;
import ui.ExpandTabView.ViewAge;
import ui.ExpandTabView.ViewPrice;
import ui.ExpandTabView.ViewSort;
import ui.NoServePopupwindow;
import ui.RefreshableView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * The list activity itself also listens for the back button and for list scrolling; scrolling is
 * what drives loading of the next page.
 */
public class E_caer_Hg_Nurse_SelectionActivity extends E_caer_Hg_ListActivity
		implements View.OnClickListener,AbsListView.OnScrollListener {

	private RefreshableView refreshableView;
	private  MyListAdapter adapter;
	private ExpandTabView expandTabView;
	private ViewPrice viewPrice;
	private ViewSort viewSort;
	private ViewAge viewAge;
	/**
	 * Tab panels in tab order: sort is 0, elite filter is 1, age is 2. getPositon relies on this
	 * order, and it must match mTextArray and the setTitle indexes in init.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private RelativeLayout back_button;
	private RelativeLayout expandtab_view_out;
	private RelativeLayout no_server_tv;
	private int mposition;
	private CircleImageView headPhoto;
	private JSONExchange jsonExchange;
	/**
	 * Number of the latest request; the handler takes only its reply, so an earlier one that
	 * comes late neither overwrites nor adds to it.
	 */
	private int lastRequest;
	/**
	 * Row index of the last visible row, footer included, as last reported by onScroll;
	 * onScrollStateChanged compares it to the footer's index.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private View loadMoreView;
	/**
	 * True while more pages may exist. It turns false once a page comes back shorter than
	 * pageSize, and UpdatePage or a filter change sets it true again.
	 */
	private boolean isloadFooter = true;
	/**
	 * Rows shown by the adapter, each a map of the reply fields. A load of page 1 replaces the
	 * whole list; later pages append to it.
	 */
	private ArrayList<HashMap<String, Object>> mListMap =new  ArrayList<HashMap<String, Object>>();
	private TextView item_name;
	private String address;
	/**
	 * Page number the next request will ask for. The handler increments it only after a page that
	 * parsed and was non-empty.
	 */
	private int pageCount = 1; 
	private int pageSize = 5;
	/**
	 * The list adapter is attached on the first successful reply only; later replies just notify
	 * it.
	 */
	private boolean isFirstloading = true;
	private Bitmap bitmap =null;
	private TextView text_tv1;
	private TextView text_tv2;
	private TextView text_tv3;
	/**
	 * Request body shared by every SmbitThread. Filter keys such as sortMark, beginAge and endAge
	 * stay in it across pages until their tab is reset.
	 */
	private JSONObject jsonObject = new JSONObject();
	private String image;
	private String isItemElite ="";//优质护士
	private String sortMark="";//排序选择标识
	private String beginAge ="";//开始年龄
	private String endAge="";//结束年龄
	private CityInfo cityInfo;
	private NoServePopupwindow alert=null;
	/**
	 * "-1" means no age filter; any other value is split on "-" into begin and end ages.
	 */
	private String Age="-1";
	private String itemtime;
	private LinearLayout no_data;
	/**
	 * True until the first reply has been parsed; loadData uses it to hide the filter bar only
	 * when that very first result is empty.
	 */
	private Boolean start = true;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_nurse);
		// The stored city supplies the cityCode sent with each request. If the query returns null,
		// every request fails and shows the timeout popup.
		CitySqliteCRUD citySqlite=new CitySqliteCRUD(getApplication());
		cityInfo=citySqlite.query();
		adapter = new MyListAdapter(this, R.layout.selection_nurse_item);
		// The footer is added before any adapter is set, which older Android versions require for
		// footer views. Its list position equals mListMap.size().
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		this.getListView().addFooterView(loadMoreView);
		this.getListView().setOnScrollListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);	
			
		// init uses refreshableView, so it has to be looked up before this call.
		init();
	}
	
//	------监听ListView的滚动事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: the first visible row is 3 and 4 rows are visible, so visibleLastIndex is 3 + 4
		// - 1 = 6.
		visibleLastIndex = firstVisibleItem + visibleItemCount-1;
	}

//	--------监听ListView的滚动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		// The footer sits one past the last data row. With 5 rows (indices 0 to 4) the footer is
		// index 5, so a load starts only when scrolling stops with the footer in view.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& isloadFooter) {
			
			/*---------
			 * 自动加载
			 * */
			  new Thread(new SmbitThread()).start();			
		}
		
	}
	
	/**
	 * Closes the open tab panel and sets the tab's title to the chosen text. Views that are not
	 * tab panels give position -1 and change no title. Exceptions are printed and ignored.
	 */
	private void onRefresh(View view, String showText) {
		try {
			expandTabView.onPressBack();
			int position = getPositon(view);
			if (position >= 0&& !expandTabView.getTitle(position).equals(showText)) {
				expandTabView.setTitle(showText, position);
			}
		} catch (Exception er) {er.printStackTrace();
		}
	}

	/**
	 * Compares by identity, not equals, so only the exact panel instances in mViewArray match.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 // The mDialog null check makes the popups get created and the first load start only once,
		 // at the first focus gained while the network is up. Later focus changes do nothing.
		 if(hasFocus && mDialog == null && JsonObjectFactory.isHttpConnected(this,findViewById(R.id.title_list))){
			 mDialog = new loadingDiaLogPopupwindow(this);
				//请求超时PopupWindow
				mTimeout = new loadingTimeoutPopupwindow(this,updateListener); 
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				   new Thread(new SmbitThread()).start();	 
		 }
	}
	
	/**
	 * Parses jsonExchange.Message, whose "result" array holds one object per person. It returns
	 * true if at least one row was added. It returns false for an empty page or for any parse
	 * error, and a missing required field counts as a parse error.
	 */
	private boolean loadData(){
		boolean flag;
		try {

			// Reset on page 1 so that a refresh or a filter change replaces rows instead of
			// appending.
			if (pageCount == 1) {
				mListMap =new  ArrayList<HashMap<String, Object>>();
			}
			HashMap<String, Object> map;
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			JSONArray resultList = new JSONArray(resultObj.get("result").toString());
			int length = resultList.length();
		// An empty page shows the no-data view. If this is the very first reply, the filter bar is
		// hidden as well.
		if(length==0)
		{	if(start){
			expandtab_view_out.setVisibility(View.GONE);}
        no_data.setVisibility(View.VISIBLE);
		}
		else
		{
			no_data.setVisibility(View.GONE);
		}
		start = false;
		JSONObject temp;
				for (int i = 0; i < length; i++) {
					temp = (JSONObject) resultList.get(i);
					map = new HashMap<String, Object>();
					map.put("headImage",temp.getString("headImage"));
					map.put("realName", temp.getString("realName"));
					map.put("paramedicId", temp.getString("paramedicId"));
					map.put("sex", temp.getString("sex"));
					map.put("age", temp.getString("age"));
					map.put("jobtitle", temp.getString("jobtitle"));
					map.put("distance", temp.getString("distance"));
					map.put("isItemElite", temp.getString("isItemElite"));
					map.put("quote", temp.getString("quote"));
					map.put("hospitalName", temp.getString("hospitalName"));
					// A null satisfaction becomes "0" because getView parses it as the star count.
					if(temp.isNull("satisfaction")){
						map.put("satisfaction", "0");
					}else{
					    map.put("satisfaction", temp.getString("satisfaction"));
					}
					
					// A null or empty adept is replaced with placeholder text so the row never
					// shows a blank.
					if(temp.isNull("adept")||temp.getString("adept").toString().equals("")){
						map.put("adept", "暂无");
					}else{
						map.put("adept", temp.getString("adept"));
					}
					mListMap.add(map);
				}
			flag = true;
				// Example with pageSize 5: 3 rows come back, so the result is true and
				// isloadFooter turns false, which stops further footer loads. 0 rows give false,
				// and the handler then skips pageCount++.
				if(resultList.length()==0){
					flag= false;
				}else if(resultList.length()<pageSize){
					isloadFooter = false;
				}
			} catch (Exception e) {
				flag = false;
			}
			return flag;
	}


	/*
	 * 从第一页重新加载数据
	 * */
	private void UpdatePage() {
		// Restarting at page 1 makes loadData replace mListMap when the reply arrives.
		isloadFooter = true;
		pageCount = 1;
		new Thread(new SmbitThread()).start();
	}
	
	/*-------------
	 * 初始化
	 * */
	public void init() {		
		expandtab_view_out = (RelativeLayout) findViewById(R.id.expandtab_view_out);					
	    text_tv1 = (TextView) findViewById(R.id.text_tv1);
		text_tv2 = (TextView) findViewById(R.id.text_tv2);
		text_tv3 = (TextView) findViewById(R.id.text_tv3);
		// The address, like several other intent extras read below, is passed on unchanged to the
		// detail and order screens.
		address = getIntent().getStringExtra("address");
		no_server_tv = (RelativeLayout)findViewById(R.id.no_server_tv);
		no_server_tv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alert=new NoServePopupwindow(E_caer_Hg_Nurse_SelectionActivity.this, orderListener);  
				alert.showAtLocation(E_caer_Hg_Nurse_SelectionActivity.this.findViewById(R.id.title_list), Gravity.CENTER, 0, 0);  
			}
		});
		item_name =(TextView) findViewById(R.id.item_name);	
		item_name.setText(this.getIntent().getStringExtra("itemName"));		
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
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
	
		viewPrice = new ViewPrice(getApplication());
		viewSort = new ViewSort(getApplication());
		viewAge = new ViewAge(getApplication());

		// The panels are built with the application context, not the activity context.
		mViewArray.add(viewSort);
		mViewArray.add(viewPrice);
		mViewArray.add(viewAge);
		mTextArray.add("排序");
		mTextArray.add("老师");
		mTextArray.add("年龄");
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// The tab titles start as each panel's current show text, so they reflect any default
		// selection.
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewSort.getShowText(), 0);
		expandTabView.setTitle(viewPrice.getShowText(), 1);
		expandTabView.setTitle(viewAge.getShowText(), 2);
		
		viewPrice.setOnSelectListener(new ViewPrice.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				try {
						// The same restart as UpdatePage, done inline. SmbitThread sends
						// isItemElite only when it is "1".
						isItemElite = value;
						isloadFooter = true;
						pageCount = 1;
						new Thread(new SmbitThread()).start();
				} catch (Exception er) {
					er.printStackTrace();
				}
				onRefresh(viewPrice, showText);
			}
		});
		
		viewSort.setOnSelectListener(new ViewSort.OnSelectListener() {			
			@Override
			public void getValue(String value, String showText) {
				sortMark = value;
			
				try {
					// "-1" means no sort. The key is then removed from the request and the tab
					// label turns grey; any other choice is sent and the label turns green.
					if (!sortMark.equals("-1")) {
						text_tv1.setTextColor(Color.parseColor("#0db055"));
						jsonObject.put("sortMark", sortMark);
					} else {
						text_tv1.setTextColor(Color.parseColor("#333333"));
						jsonObject.put("sortMark", "");
						jsonObject.remove("sortMark");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				UpdatePage();
				onRefresh(viewSort, showText);
			}
		});
		
		viewAge.setOnSelectListener(new ViewAge.OnSelectListener() {			
			@Override
			public void getValue(String value, String showText) {
				Age=value;
												try {
					if(!Age.equals("-1"))
					{
						text_tv2.setTextColor(Color.parseColor("#0db055"));
						// Example: "20-30" gives beginAge "20" and endAge "30". A value without
						// "-" throws, which the catch below prints; the page still reloads with
						// the old age keys.
						String[] age=Age.split("-");
						endAge = age[1];
						beginAge = age[0];
						jsonObject.put("beginAge", beginAge);
						jsonObject.put("endAge", endAge);	
					}
					else
					{
						text_tv2.setTextColor(Color.parseColor("#333333"));
						jsonObject.remove("beginAge");
						jsonObject.remove("endAge");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				UpdatePage();
				onRefresh(viewAge, showText);
				}
		});
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击底部加载视图时没有对应的数据项
				if (position >= mListMap.size()) {
					return;
				}
				Intent intent = new Intent(getApplication(), Ecare_HG_ServicePersonnel_Detail.class);
				intent.putExtra("itemid", getIntent().getStringExtra("itemid"));
				// The position matches mListMap because the header-free list maps rows one to one
				// onto it.
				intent.putExtra("paramedicId", mListMap.get(position).get("paramedicId").toString());
				intent.putExtra("address", address);
				intent.putExtra("itemtime", getIntent().getStringExtra("itemtime"));
				intent.putExtra("itemtime1", getIntent().getStringExtra("itemtime1"));
				intent.putExtra("itemName",  getIntent().getStringExtra("itemName"));
				intent.putExtra("grabFlag", "1");
				intent.putExtra("houseNumber",  getIntent().getStringExtra("houseNumber"));
				intent.putExtra("locationX",getIntent().getStringExtra("locationX"));
				intent.putExtra("locationY",getIntent().getStringExtra("locationY"));
				startActivity(intent);

			}
		});
		
		/* ---------------
		 *  JSON传值
		 * ---------------*/
		mHandler = new Handler() {		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that a newer request has overtaken is dropped; the newer one is still loading.
				if (msg.arg1 != lastRequest) {
					return;
				}
				// The reply is stored in the field so that loadData can read its Message.
				jsonExchange = (JSONExchange) msg.obj;
				// Every reply, success or failure, closes the loading popup, the timeout popup and
				// the pull-to-refresh header. Opened offline, the popups are made only at a later
				// focus, while a pull or a filter already loads.
				if (mDialog != null) {
					mDialog.dismiss();
					mTimeout.dismiss();
				}
				refreshableView.finishRefreshing();
				switch (msg.what) {
				case 0:
					if (jsonExchange.ErrorCode==0) {
				  		try {	 
								   // The adapter is attached here rather than in onCreate, so the
								   // list stays empty until the first good reply.
								   if(loadData()){
										   if(isFirstloading){
												setListAdapter(adapter);
												isFirstloading=false;
									   }
									   adapter.notifyDataSetChanged();  
									   // visibleLastIndex - visibleItemCount + 1 is the first
									   // visible row (6 - 4 + 1 = 3 in the onScroll example).
									   // Selecting it keeps the scroll position after the new rows
									   // are added.
									   getListView(). setSelection(visibleLastIndex- visibleItemCount + 1);
									   pageCount ++;
								   }else{
									   // An empty page 1 has already cleared mListMap, so this
									   // notify empties the list on screen.
									   adapter.notifyDataSetChanged();
								   }
						      } catch (Exception e) {e.printStackTrace();}
					}
					break;
				case 1:
						// mTimeout exists only if the focus check created it; otherwise a failed
						// load shows nothing.
						if (mTimeout != null) {
							mTimeout.showAsDropDown(findViewById(R.id.title_list));
						}
					break;
				default:
					break;
				}
			};
		};
	
	}
	
	//从控件绑定资源
	public class MyListAdapter extends ArrayAdapter<Object> {
		int mTextViewResourceID=0;
		private Context mContext;
	    private AsyncImageLoader asyncImageLoader;
		/**
		 * The adapter ignores ArrayAdapter's own storage and reads mListMap through the overrides
		 * below, so notifyDataSetChanged after mListMap changes is what refreshes it.
		 */
		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			  mTextViewResourceID=textViewResourceId;
		          mContext = context;
		          asyncImageLoader=new AsyncImageLoader();
		}
		
		@Override
		public int getCount() {
			return mListMap.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false tells the list that some rows, such as the footer, may not be
			// enabled.
			return false;
		}

		public Object getItem(int position) {
			return mListMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ResourceAsColor", "NewApi" })
		public View getView(final int position, View convertview,
				ViewGroup parent) {
			try {
				mposition=position;
				// Recycled rows are reused, so every field below is set again for each position.
				if (convertview == null) {
					convertview = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
				}
				StarLinearLayout starsLayout = (StarLinearLayout)convertview.findViewById(R.id.starsLayout);
			    StarLayoutParams params = new StarLayoutParams();
				// The star count is the satisfaction value parsed as an int, out of 5 stars that
				// cannot be changed by the user.
				params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1))//设置默认中星星星
				        .setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))//设置选中的星星的图片
				        .setSelectable(false)   //设置为false  表示不可选择
				        .setSelectedStarNum(Integer.parseInt(mListMap.get(position).get("satisfaction").toString()))//设置选中的星星数量
				        .setTotalStarNum(5)//设置星星总个数
				        .setStarHorizontalSpace(10);
				starsLayout.setStarParams(params);
					TextView server_name = (TextView) convertview.findViewById(R.id.server_name);
					server_name.setText(mListMap.get(position).get("realName").toString());
					
					TextView server_age = (TextView) convertview.findViewById(R.id.server_age);
					server_age.setText(mListMap.get(position).get("age").toString());	
					TextView server_grad = (TextView) convertview.findViewById(R.id.server_grad);					
					// jobtitle values 0 to 5 map to grade labels. Any other value leaves the label
					// as it was.
					switch (Integer.parseInt(mListMap.get(position).get("jobtitle").toString())) {
					case 5:	server_grad.setText("正高级教师");					
						break;
					case 4:	server_grad.setText("高级教师");
							break;	
					case 3:	server_grad.setText("一级教师");
							break;	
					case 2:	server_grad.setText("二级教师");
							break;	
					case 1:	server_grad.setText("三级教师");
							break;	
					case 0:	server_grad.setText("实习教师");
							break;
					default:
						break;
					}
					TextView server_price = (TextView) convertview.findViewById(R.id.server_price);
					server_price.setText(FileUtil.formatPrice(mListMap.get(position).get("quote").toString()) + "/次");
					image = mListMap.get(position).get("headImage").toString();
					TextView server_goodat = (TextView) convertview.findViewById(R.id.server_goodat);	
					server_goodat.setText(mListMap.get(position).get("adept").toString());
					TextView locaicon = (TextView) convertview.findViewById(R.id.locaicon);
					locaicon.setText("距离您需要的服务地址约"+mListMap.get(position).get("distance").toString()+"km");
					
					TextView serve_sex = (TextView) convertview.findViewById(R.id.serve_sex);
					TextView server_goodgrad = (TextView) convertview.findViewById(R.id.server_goodgrad);
					
					if(mListMap.get(position).get("isItemElite").toString().equals("1")){
						server_goodgrad.setVisibility(View.VISIBLE);
					}else{
						server_goodgrad.setVisibility(View.INVISIBLE);
					}
					
					if(mListMap.get(position).get("sex").toString().equals("1")){
						serve_sex.setText("男");
					}else{
						serve_sex.setText("女");
					}
			
		/*---------------------------------
		* 异步加载图片	
		*----------------------------------*/
				headPhoto = (CircleImageView)convertview.findViewById(R.id.headPhoto);
				Drawable cachedImage =null;
				// An empty headImage skips loading and falls through to the default head icon.
				if(mListMap.get(position).get("headImage").toString().length()>0)
				{
					// The URL tag lets the callback find this view again. A recycled row now
					// tagged with another URL is not found, so a late image never lands on the
					// wrong row.
					headPhoto.setTag(mListMap.get(position).get("headImage").toString());
					cachedImage =asyncImageLoader.loadDrawable(mListMap.get(position).get("headImage").toString(), new AsyncImageLoader.ImageCallback() {				
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							  ImageView imageViewByTag = (ImageView)E_caer_Hg_Nurse_SelectionActivity.this.getListView().findViewWithTag(imageUrl);
						        if (imageViewByTag != null) {
						        	imageViewByTag.setImageDrawable(imageDrawable);
						        }
						}
					});
				}
				  // A non-null return is an image that is ready now. Otherwise the placeholder
				  // shows until imageLoaded swaps it in.
				  if(cachedImage != null&&mListMap.get(position).get("headImage").toString().length()>=1){  
						 headPhoto.setImageDrawable(cachedImage);
					   }else{
					      headPhoto.setImageResource(R.drawable.head_icon);
					   }
				  
				Button Selection_fw = (Button) convertview.findViewById(R.id.Selection_fw);
				// Orders the person in this row: paramedicId is passed, and grabFlag is "1", as in
				// the row click.
				Selection_fw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplication(), Ecare_HG_ServiceObject_Order.class);
					    intent.putExtra("address",address);
						intent.putExtra("itemtime", getIntent().getStringExtra("itemtime"));
						intent.putExtra("itemtime1", getIntent().getStringExtra("itemtime1"));
						intent.putExtra("itemid",  getIntent().getStringExtra("itemid"));
						intent.putExtra("itemName",  getIntent().getStringExtra("itemName"));
						intent.putExtra("paramedicId", mListMap.get(position).get("paramedicId").toString());
						intent.putExtra("houseNumber",  getIntent().getStringExtra("houseNumber"));
						intent.putExtra("grabFlag", "1");
						intent.putExtra("locationX", getIntent().getStringExtra("locationX"));
						intent.putExtra("locationY", getIntent().getStringExtra("locationY"));
						startActivity(intent);
					}
				});
			} catch (Exception er) {
				er.printStackTrace();
			}
			return convertview;
		}
		
	}
	
	/*-----------------
	 *  点击事件
	 * */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.back_button:
				this.finish();
				break;
			default:
				break;
		}
		
		
	}
	/*-----------------
	 *  请求超时后重试
	 * */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries only while the network is up. mDialog already exists here, because mTimeout
			// is created together with it.
			if(JsonObjectFactory.isHttpConnected(E_caer_Hg_Nurse_SelectionActivity.this,findViewById(R.id.title_list))){
			mDialog.showAsDropDown(findViewById(R.id.title_list));	
			//新启动一个线程重新请求数据
			new Thread(new SmbitThread()).start();
			}			
		}
	};
	
	/* ---------------
	 *  线程
	 *---------------- */
	public class SmbitThread implements Runnable {
		// Numbered on the main thread, where every request is started.
		private final int request = ++lastRequest;
		public void run() {
			// what = 0 means the request came back and mHandler will parse it. what = 1, on a
			// false State or any exception (including a null cityInfo), shows the timeout popup
			// with its retry button. arg1 is the request's number, obj its reply.
			Message msg = new Message();
			msg.arg1 = request;
			JSONExchange jsonExchange = null;
			try {
				
				// These keys come from the intent on every run, so only page, city and the filter
				// keys differ from one request to the next.
				jsonObject.put("itemId",  getIntent().getStringExtra("itemid"));
				jsonObject.put("locationX", getIntent().getStringExtra("locationX"));
				jsonObject.put("locationY",getIntent().getStringExtra("locationY"));
				jsonObject.put("scheduleDate",getIntent().getStringExtra("itemtime"));
				jsonObject.put("beginTime", getIntent().getStringExtra("itemtime1"));
				// pageCount is read when the thread runs. The handler advances it after a good
				// reply, so the next footer load asks for the following page.
				jsonObject.put("pageNo", pageCount);
				jsonObject.put("pageSize", pageSize);
				jsonObject.put("cityCode", cityInfo.getCitycode().toString());
				// isItemElite is sent only while its value is "1"; choosing all teachers drops it.
				if(isItemElite.equals("1")){jsonObject.put("isItemElite", isItemElite);} else jsonObject.remove("isItemElite");
				// The endpoint is the base URL from resources plus the search path. The reply's
				// State says whether the request came back at all.
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/paramedic/search1",jsonObject);
				if (jsonExchange.State) {
					msg.what = 0;
					
				} else if(!jsonExchange.State)	
				{msg.what = 1;

				}
			}  catch (Exception er) {
				msg.what = 1;
			}		
			// On an exception obj may be null. The handler stores it, and what = 1 keeps it from
			// being parsed.
			msg.obj = jsonExchange;
			mHandler.sendMessage(msg);
		}
	}	
	


	/*-------
	 * 无服务提示中跳转到下单页面
	 * */
	private View.OnClickListener orderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the order screen without a chosen person: no paramedicId is passed and
			// grabFlag is "0", unlike the row buttons.
			alert.dismiss();
			Intent intent = new Intent(getApplication(), Ecare_HG_ServiceObject_Order.class);  //创建Intent对象
			   intent.putExtra("address", address); 
				intent.putExtra("itemtime", getIntent().getStringExtra("itemtime"));
				intent.putExtra("itemtime1", getIntent().getStringExtra("itemtime1"));
				intent.putExtra("itemid",  getIntent().getStringExtra("itemid"));
				intent.putExtra("itemName",  getIntent().getStringExtra("itemName"));
				intent.putExtra("grabFlag", "0");
				intent.putExtra("houseNumber",  getIntent().getStringExtra("houseNumber"));
				intent.putExtra("locationX",getIntent().getStringExtra("locationX"));
				intent.putExtra("locationY",getIntent().getStringExtra("locationY"));
				startActivity(intent);
		}	
	}; 
	
	/**
	 * 返回按钮监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false instead of passing the key on;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
              this.finish();
              return false;
            }else{    
              return super.onKeyDown(keyCode, event);   
           }
	}
	
  }
