/*
 * Lets the user pick a place and returns it to the activity that started this screen. On start it
 * reads the city name from the intent, loads the user and their saved addresses through the local
 * SQLite helpers, starts the Baidu location client and wires up three lists. The lists show nearby
 * places from a reverse geocode of the first fix, saved history, and keyword results from a city
 * POI search. Typing switches the screen to mListView_sug and sends a search, whose result refills
 * mKeyMap. Every pick puts name, address, longitude as locationX and latitude as locationY into an
 * Intent, stores it through insertAddress, sets RESULT_OK and finishes.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

import factory.AddressClass;
import factory.AddressSqliteCRUD;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;

import ui.loadingDiaLogPopupwindow;

/**
 * Acts as its own POI-search, suggestion and click listener, so the SDK callbacks and the view
 * handlers below all read and replace the same list fields.
 */
public class Ecare_HG_Activity_PoiSearch extends Ecare_HG_EditView implements
		OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener, View.OnClickListener {

	/**
	 * Footer holding the clear-all button; it is attached to mListView_sug only while saved
	 * history is shown there.
	 */
	private View footerView;
	private UserClass userClass;
	/**
	 * Header titled as search history for mListView_sug; it is added on focus with empty text and
	 * removed again when keyword results arrive or history is cleared.
	 */
	private View head;
	/**
	 * Nearby places from the reverse geocode; a non-empty list is also one of the two conditions
	 * for restoring the default layout when the search text is emptied.
	 */
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows are read by tap position in mListViewHistory, using the "address", "locationX" and
	 * "locationY" keys.
	 */
	private ArrayList<HashMap<String, Object>> mHistoryMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keyword results; onTextChanged and onGetPoiResult both assign a new list here, so any
	 * adapter holding the old reference must be repointed with setMap.
	 */
	private ArrayList<HashMap<String, Object>> mKeyMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Saved rows, read with the keys "name", "address", "Lng" and "Lat", unlike the keyword and
	 * nearby rows.
	 */
	private ArrayList<HashMap<String, Object>> savedAddresses = new ArrayList<HashMap<String,Object>>();
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Coordinates of the first fix, sent as locationY and locationX for the current-location tap;
	 * both stay 0 until a fix arrives.
	 */
	private double Lat = 0;
	private double Lng = 0;
	private LatLng geolat = null;
	private String city;
	/**
	 * Only the first fix starts a reverse geocode; later periodic fixes are ignored.
	 */
	private boolean isFirstLoc = true;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private EditText keyWorldsView = null;
	private searchAdapter historyAdapter = null;
	private searchAdapter sugAdapter = null;
	private MyListAdapter myAdapter = null;
	private int load_Index = 0;
	private ListView mListViewHistory,mListView,mListView_sug;
	private TextView now_name,now_address;
	/**
	 * Stays null until the reverse geocode returns, and onTextChanged checks it before showing the
	 * current-area row again.
	 */
	private String now_name_str = null;
	private String now_address_str;
	private RelativeLayout btn_clear,title_bar;
	private LinearLayout now_area_view,no_data_view;
	/**
	 * Decides which list a tap in mListView_sug reads from: true means history (savedAddresses),
	 * false means keyword results (mKeyMap). It must match what sugAdapter is showing. It is
	 * cleared when history is empty or a search result arrives, and set again when the text is
	 * emptied.
	 */
	private boolean showsHistory = true;
	
	private loadingDiaLogPopupwindow dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		// Runs before initPoiView creates the PoiSearch and SuggestionSearch objects.
		SDKInitializer.initialize(getApplicationContext());
		
		// initView must come first: the listeners set up in initPoiView read savedAddresses,
		// userClass and showsHistory, which it fills.
		initView();
		initLocaion();
		initPoiView();
		
	}

	private void initView() {
		// Can be null when the caller sets no "cityName" extra; it is passed to every city search
		// and to the ambiguous-keyword toast.
		city = getIntent().getStringExtra("cityName");
		now_name = (TextView)findViewById(R.id.tv_address);
		now_address = (TextView)findViewById(R.id.tv_area);
		now_area_view = (LinearLayout)findViewById(R.id.now_area_view);
		no_data_view = (LinearLayout)findViewById(R.id.no_data_view);
		btn_clear = (RelativeLayout)findViewById(R.id.btn_clear);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		now_area_view.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// The loaded user supplies the user id for every insertAddress call and for the clear-all
		// delete.
		userClass = sqliteCRUD.query();
		
		AddressSqliteCRUD addressSqliteCRUD = new AddressSqliteCRUD(getApplicationContext());
		savedAddresses = addressSqliteCRUD.find();
		// With no saved rows, focus will not show history and taps in mListView_sug read mKeyMap.
		if(savedAddresses.size()==0){
			showsHistory = false;
		}
	}

	private void initLocaion() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Request interval in milliseconds, so a new fix about every 100 seconds, though only the
		// first one is used.
		option.setScanSpan(100000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	private void initPoiView() {
		
		// 初始化地址检索对象，创建后可重复使用
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 初始化Suggestion对象，建立之后可以重复使用
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		keyWorldsView = (EditText) findViewById(R.id.searchkey);
		mListViewHistory = (ListView)findViewById(R.id.listview_object);
		mListView = (ListView)findViewById(R.id.listview);
		mListView_sug = (ListView)findViewById(R.id.listview_sug);
		// Both adapters start bound to the same mKeyMap list object; sugAdapter is later repointed
		// to savedAddresses or to a fresh mKeyMap with setMap.
		historyAdapter = new searchAdapter(this, R.layout.activity_ecare_hg_poisearch_search_item, mKeyMap);
		sugAdapter = new searchAdapter(this, R.layout.activity_ecare_hg_poisearch_search_item, mKeyMap);
		myAdapter = new MyListAdapter(this, R.layout.activity_ecare_hg_poisearch_item, mListMap);
		
		// Inflated with a null parent so addHeaderView and addFooterView can attach them later.
		head = LayoutInflater.from(this).inflate(R.layout.activity_ecare_hg_map_head, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.activity_ecare_hg_map_search_foot, null);
		footerView.findViewById(R.id.btn_clear_all).setOnClickListener(this);
		
		// A separate header for mListView keeps head free for mListView_sug, since one view can
		// sit in only one list.
		View nearbyHead = LayoutInflater.from(this).inflate(R.layout.activity_ecare_hg_map_head, null);
		((TextView)nearbyHead.findViewById(R.id.text)).setText("附近地址");
		
		mListViewHistory.setAdapter(historyAdapter);
		// Added before setAdapter; the header shifts item positions by one, which the mListView
		// click handler subtracts.
		mListView.addHeaderView(nearbyHead);
		mListView.setAdapter(myAdapter);
		
		
		
		mListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Any missing key, null value or bad index is caught and ignored, so the tap
				// returns nothing and the screen stays open.
				try {
					// With no header, position maps straight to mHistoryMap; with one, position 3
					// becomes index 2.
					if (mListViewHistory.getHeaderViewsCount() > 0
							&& position > 0) {
						position = position - 1;
					}
					Intent intent = new Intent();
					// The "name" and "address" extras both carry the row's "address" value.
					intent.putExtra("name",
							mHistoryMap.get(position).get("address")
									.toString());
					intent.putExtra("address",
							mHistoryMap.get(position).get("address")
									.toString());
					intent.putExtra("locationX",
							mHistoryMap.get(position).get("locationX")
									.toString());
					intent.putExtra("locationY",
							mHistoryMap.get(position).get("locationY")
									.toString());
					// The pick is stored as history before the result is returned.
					insertAddress(userClass.getUserId(), 
							mHistoryMap.get(position).get("address").toString(),
							mHistoryMap.get(position).get("address").toString(),
							mHistoryMap.get(position).get("locationX").toString(),
							mHistoryMap.get(position).get("locationY").toString());
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			}
		});
		
		
		
		
		
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// A tap on the header row picks nothing.
					if (position < mListView.getHeaderViewsCount()) return;
					// Example: with one header, a tap at position 3 reads mListMap index 2.
					position -= mListView.getHeaderViewsCount();
					Intent intent = new Intent();
					intent.putExtra("name",
							mListMap.get(position).get("name")
									.toString());
					intent.putExtra("address",
							mListMap.get(position).get("address")
									.toString());
					intent.putExtra("locationX",
							mListMap.get(position).get("locationX")
									.toString());
					intent.putExtra("locationY",
							mListMap.get(position).get("locationY")
									.toString());
					insertAddress(userClass.getUserId(), 
							mListMap.get(position).get("name").toString(),
							mListMap.get(position).get("address").toString(),
							mListMap.get(position).get("locationX").toString(),
							mListMap.get(position).get("locationY").toString());
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			}
		});
		
		
		
		
		
		
		mListView_sug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// A tap on the header row picks nothing.
					if (position < mListView_sug.getHeaderViewsCount()) return;
					position -= mListView_sug.getHeaderViewsCount();
					Intent intent = new Intent();
					// History rows keep longitude under "Lng" and latitude under "Lat"; these go
					// out as locationX and locationY, the same as for keyword rows.
					if(showsHistory){
						intent.putExtra("name",
								savedAddresses.get(position).get("name").toString());
						intent.putExtra("address", savedAddresses.get(position).get("address")
										.toString());
						intent.putExtra("locationX", savedAddresses.get(position).get("Lng")
										.toString());
						intent.putExtra("locationY", savedAddresses.get(position).get("Lat")
										.toString());
						insertAddress(userClass.getUserId(), savedAddresses.get(position)
								.get("name").toString(), savedAddresses.get(position)
								.get("address").toString(), savedAddresses.get(position)
								.get("Lng").toString(), savedAddresses.get(position)
								.get("Lat").toString());
					}else{
						intent.putExtra("name", mKeyMap.get(position).get("name")
								.toString());
						intent.putExtra("address", mKeyMap.get(position)
								.get("address").toString());
						intent.putExtra("locationX", mKeyMap.get(position)
								.get("locationX").toString());
						intent.putExtra("locationY", mKeyMap.get(position)
								.get("locationY").toString());
						insertAddress(userClass.getUserId(), mKeyMap.get(position)
								.get("name").toString(), mKeyMap.get(position)
								.get("address").toString(), mKeyMap.get(position)
								.get("locationX").toString(), mKeyMap.get(position)
								.get("locationY").toString());
					}
					
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			}
		});
		
		keyWorldsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Emptied text restores the default lists only once nearby data and the current
				// address are both known; either way the return stops an empty keyword from being
				// searched.
				if (cs.length() <= 0) {
					if(mListMap.size()!=0&&now_name_str!=null){
						// Set back to true so a later focus can show history again; the focus
						// handler still requires savedAddresses to be non-empty.
						showsHistory = true;
						btn_clear.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mListViewHistory.setVisibility(View.VISIBLE);
						mListView_sug.setVisibility(View.GONE);
						now_area_view.setVisibility(View.VISIBLE);
					}
					return;
				}else{
					
					// Any non-empty text hides the default lists and the current-area row and
					// shows only mListView_sug with the clear button.
					mListViewHistory.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mListView_sug.setVisibility(View.VISIBLE);
					btn_clear.setVisibility(View.VISIBLE);
					now_area_view.setVisibility(View.GONE);
					
					// Starts a fresh, empty list for this keyword and shows it until onGetPoiResult
					// hands the adapter its own list through setMap.
					mKeyMap = new ArrayList<HashMap<String, Object>>();
					sugAdapter.clear();
					sugAdapter.setMap(mKeyMap);
					// The city search for the full current text follows; its first page (pageNum
					// 0) comes back in onGetPoiResult, and a new request is sent on each text
					// change.
					sugAdapter.notifyDataSetChanged();
					
					/**
					* 在本市搜索
					*/
					mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(city).keyword(cs.toString()).pageNum(0));
				}
				

			}
		});
		
		
		keyWorldsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					if(hasFocus){
						// All three must hold: empty text, at least one saved row, and the flag
						// set; after clear-all the size check fails.
						if (keyWorldsView.getText().length() == 0
								&& savedAddresses.size()>0 && showsHistory) {
							no_data_view.setVisibility(View.GONE);
							// The count checks keep repeated focus events from adding head or
							// footerView a second time.
							if(mListView_sug.getHeaderViewsCount()==0){
								mListView_sug.addHeaderView(head);
								((TextView)head.findViewById(R.id.text)).setText("搜索历史");
							}
							if(mListView_sug.getFooterViewsCount()==0){
								mListView_sug.addFooterView(footerView);
							}
							// setAdapter runs after the header and footer are added so the list
							// shows them around the rows.
							mListView_sug.setAdapter(sugAdapter);
							mListViewHistory.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							mListView_sug.setVisibility(View.VISIBLE);
							now_area_view.setVisibility(View.GONE);
							// The adapter now draws savedAddresses using their "name" and
							// "address" keys.
							sugAdapter.setMap(savedAddresses);
							sugAdapter.notifyDataSetChanged();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_all:
			// Deletes this user's saved rows, then drops the history header and footer and points
			// the adapter at an empty list.
			AddressSqliteCRUD sqliteCRUD = new AddressSqliteCRUD(getApplicationContext());
			sqliteCRUD.delete(userClass.getUserId());
			sugAdapter.clear();
			if(mListView_sug.getHeaderViewsCount() > 0){
				mListView_sug.removeHeaderView(head);
			}
			if(mListView_sug.getFooterViewsCount() > 0){
				mListView_sug.removeFooterView(footerView);
			}
			// A new empty list rather than clearing the old one, so savedAddresses.size() is 0 for
			// the next focus check.
			savedAddresses = new ArrayList<HashMap<String,Object>>();
			sugAdapter.setMap(savedAddresses);
			sugAdapter.notifyDataSetChanged();
			keyWorldsView.requestFocus();
			break;
			
		case R.id.btn_clear:
			// Setting empty text fires onTextChanged with length 0, which may restore the default
			// layout.
			keyWorldsView.setText("");
			btn_clear.setVisibility(View.GONE);
			break;
			
		case R.id.now_area_view:
			// If tapped before the reverse geocode returns, name and address are null and the
			// coordinates are "0.0".
			Intent intent = new Intent();
			intent.putExtra("name", now_name_str);
			intent.putExtra("address", now_address_str);
			// Longitude goes out as locationX and latitude as locationY, matching the other pick
			// paths.
			intent.putExtra("locationX", Lng+"");
			intent.putExtra("locationY", Lat+"");
			insertAddress(userClass.getUserId(), 
					now_name_str, 
					now_address_str, 
					Lng+"", 
					Lat+"");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The fourth argument is longitude and the fifth latitude; callers pass them in that order.
	 * replace is called with the name before the new row is inserted.
	 */
	private void insertAddress(String userId,String addressName,String addressArea,String Lng,String Lat){
		AddressSqliteCRUD sqliteCRUD = new AddressSqliteCRUD(getApplicationContext());
		sqliteCRUD.replace(addressName);
		
		AddressClass ar = new AddressClass();
		ar.setUserId(userId);
		ar.setAddressName(addressName);
		ar.setAddressArea(addressArea);
		ar.setLat(Lat);
		ar.setLng(Lng);
		
		sqliteCRUD.insert(ar);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases both search objects before the activity is torn
		// down.
		mLocClient.stop();
		/**
		 * 释放poi检索对象
		 */
		mPoiSearch.destroy();

		/**
		 * 释放suggest检索对象
		 */
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		try {
			// With no match, the empty list placed by onTextChanged stays on screen.
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR){
				
				// From now on taps in mListView_sug read mKeyMap.
				showsHistory = false;
				
				mKeyMap = new ArrayList<HashMap<String, Object>>();
				// 遍历所有poi
				for (PoiInfo poiInfo : result.getAllPoi()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", poiInfo.name);
					map.put("address", poiInfo.address);
					// Coordinates become strings, longitude under locationX and latitude under
					// locationY, the same keys the nearby rows use.
					map.put("locationX", poiInfo.location.longitude+"");
					map.put("locationY", poiInfo.location.latitude+"");
					mKeyMap.add(map);
				}
				
				mListView_sug.setAdapter(sugAdapter);
				// Removing the header and footer drops the history title and clear-all button,
				// which do not belong with keyword results.
				if(mListView_sug.getHeaderViewsCount() > 0){
					mListView_sug.removeHeaderView(head);
				}
				if(mListView_sug.getFooterViewsCount() > 0){
					mListView_sug.removeFooterView(footerView);
				}
				mListView_sug.setVisibility(View.VISIBLE);
				sugAdapter.setMap(mKeyMap);
				sugAdapter.notifyDataSetChanged();
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

				// An ambiguous keyword only shows a toast naming the searched city; the list is
				// left unchanged.
				String strInfo = "没有在" + city + "找到结果";
				Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Shows either a not-found toast or the place's name and address.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(Ecare_HG_Activity_PoiSearch.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					Ecare_HG_Activity_PoiSearch.this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res != null && res.getAllSuggestions() == null) {
		}
	}

	/**
	 * Extends ArrayAdapter<String> but ignores the superclass's items: count and rows come from
	 * mMap, which setMap swaps without notifying, so callers follow it with notifyDataSetChanged.
	 */
	public class searchAdapter extends ArrayAdapter<String> {
		ArrayList<HashMap<String, Object>> mMap = new ArrayList<HashMap<String, Object>>();
		int mTextViewResourceID = 0;
		private Context mContext;

		public searchAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, Object>> map) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
			mMap = map;
		}

		@Override
		public int getCount() {
			return mMap.size();
		}

		public void setMap(ArrayList<HashMap<String, Object>> map) {
			mMap = map;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView ask isEnabled for each row, which the inherited
			// version answers with true, so rows stay clickable.
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							mTextViewResourceID, null);
					// Minimum row height of 130 pixels, set only when a row view is first
					// inflated.
					convertView.setMinimumHeight(130);
				}
				TextView tv_name = (TextView)convertView.findViewById(R.id.tv_address);
				TextView tv_area = (TextView)convertView.findViewById(R.id.tv_area);
				
				tv_name.setText(mMap.get(position).get("name").toString());
				tv_area.setText(mMap.get(position).get("address").toString());
				
				// Drawing any row hides the no-data view.
				no_data_view.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			return convertView;
		}
	}
	
	
	
	/**
	 * Handles location fixes; a null fix is skipped, and only the first non-null one is used.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				Lat = location.getLatitude();
				Lng = location.getLongitude();
				
				geolat = new LatLng(Lat, Lng);
				// A latitude equal to Double.MIN_VALUE is treated as a failed fix and only a toast
				// is shown.
				if (Lat == Double.MIN_VALUE) {
					Toast.makeText(getApplicationContext(), "定位失败",
							Toast.LENGTH_SHORT).show();
				} else {
					
					ReverseGeoCodeOption option = new ReverseGeoCodeOption();
					option.location(geolat);
					// A new GeoCoder is made for the first fix, and its reverse-geocode callback
					// fills the current-area row and the nearby list.
					GeoCoder coder = GeoCoder.newInstance();
					coder.reverseGeoCode(option);
					coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
						
						@Override
						public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
							try {
								// A fresh list per result; the detail line joins city, district
								// and street with no separators.
								mListMap = new ArrayList<HashMap<String, Object>>();
								now_name_str = result.getAddress();
								now_address_str = result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street;
								now_name.setText(now_name_str);
								now_address.setText(now_address_str);
							
							// Each nearby POI becomes a map with the same keys as keyword results,
							// so the mListView click handler can read locationX and locationY.
							for (PoiInfo poiInfo : result.getPoiList()) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", poiInfo.name);
								map.put("address", poiInfo.address);
								map.put("address", poiInfo.address);
								map.put("locationX", poiInfo.location.longitude+"");
								map.put("locationY", poiInfo.location.latitude+"");
								mListMap.add(map);
							}
							// Shows the current-area row and the nearby list once data is in.
							now_area_view.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							myAdapter.setMap(mListMap);
							myAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
						
						@Override
						public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {}
					});
					
				}
			}
		}
	}
	
	/**
	 * Works like searchAdapter but feeds mListView with the nearby list; rows come from mMap, and
	 * setMap needs a following notifyDataSetChanged.
	 */
	public class MyListAdapter extends ArrayAdapter<String> {
		ArrayList<HashMap<String, Object>> mMap = new ArrayList<HashMap<String, Object>>();
		int mTextViewResourceID = 0;
		private Context mContext;

		public MyListAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, Object>> map) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
			mMap = map;
		}

		@Override
		public int getCount() {
			return mMap.size();
		}

		public void setMap(ArrayList<HashMap<String, Object>> map) {
			mMap = map;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				try {
					if (convertView == null) {
						convertView = LayoutInflater.from(mContext).inflate(
								mTextViewResourceID, null);
						convertView.setMinimumHeight(130);
					}
					TextView tv_area = (TextView)convertView.findViewById(R.id.tv_area);
					TextView tv_name = (TextView)convertView.findViewById(R.id.tv_address);
					
					tv_name.setText(mMap.get(position).get("name").toString());
					tv_area.setText(mMap.get(position).get("address").toString());
					
					// Like searchAdapter, drawing any row hides the no-data view.
					no_data_view.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				return convertView;
		}
	}

}
