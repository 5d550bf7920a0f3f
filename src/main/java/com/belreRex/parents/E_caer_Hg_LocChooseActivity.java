/*
 * Shows a paged list of hospitals from the server, narrowed by an area tab, a hospital-grade tab,
 * a name search box and an area picked on another screen. Each filter change writes its key into
 * the shared jsonObject and calls searchFromFirstPage. SmbitThread then adds the city, page and
 * name, posts the request off the UI thread and passes the reply to mHandler. The handler drops
 * replies that a newer request has overtaken, then replaces or extends mListMap, which
 * MyListAdapter reads directly. Scrolling onto the footer loads the next page, and tapping a row
 * either returns the hospital to the caller or opens the order screen.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.ExpandTabView.ExpandTabView;
import ui.ExpandTabView.ViewLeftArea;
import ui.ExpandTabView.ViewRightGrade;
import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_caer_Hg_LocChooseActivity extends E_caer_Hg_ListActivity implements AbsListView.OnScrollListener{



	private MyListAdapter adapter ;
	private ExpandTabView expandTabView;
	private ViewLeftArea viewLeft;
	private LinearLayout no_data;
	private View loadMoreView;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<HashMap<String,Object>> mListMap = new ArrayList<HashMap<String,Object>>() ;
	/**
	 * Written by getView for the row being drawn; no other code here reads it.
	 */
	private int mPosition ;
	private EditText et_searchtext_search;
	private ViewRightGrade viewRight;
	private RelativeLayout shanchu;
	private RelativeLayout tab_view;
	private TextView text_tv1;
	private TextView text_tv2;
	private TextView locatoin1;
	private CityInfo cityInfo;
	private String cityCode;
	private String areaCode = "Noo";
	private RelativeLayout back_button;
	/**
	 * Reset to 1 by every fresh search and raised after each successful page, so the next footer
	 * load asks for the page after the last one shown.
	 */
	private int pageCount = 1		;//第几页数据
	private int pageSize = 10		;//每页多少条数据
	/**
	 * Kept by onScroll; onScrollStateChanged compares it with the footer's index to decide when to
	 * load more.
	 */
	private int visibleLastIndex = 0		;//最后的可视项索引
	private int visibleItemCount		;//当前窗口可见项总数
	private boolean isloadFooter = true;//是否还可以加载更多
	/**
	 * 调用的接口 传的jsonObject 返回的jsonExchange
	 */
	private JSONObject jsonObject = new JSONObject();
	private JSONExchange jsonExchange;
	/**
	 * Number of the latest request; the handler takes only its reply, so an earlier one that
	 * comes late neither overwrites nor adds to it.
	 */
	private int lastRequest;
	/**
	 * 筛选栏的标题
	 */
	private ArrayList<String> mTextArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_caer__hg__loc_choose);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		adapter = new MyListAdapter(this, R.layout.locationn_choose);
		
		CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(this.getApplication());
		cityInfo = citySqliteCRUD.query();
		init();
	}
	/**
	 * Closes the open tab dropdown and, if the view is one of the two tab windows, shows the
	 * chosen text as that tab's title.
	 */
	private void onRefresh(View view, String showText) {
		try{
			expandTabView.onPressBack();
			int position = getPositon(view);
			if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
				expandTabView.setTitle(showText, position);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * 拿到对应的windows
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
		this.visibleItemCount = visibleItemCount;
		// For example, first visible row 4 with 7 rows on screen gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;	//数据集最后一项的索引 
		// The footer row sits right after the data, so with 10 hospitals (indices 0–9) it has
		// index 10. A scroll that stops with row 10 visible, while the last page was full, loads
		// the next page.
		int lastIndex = itemsLastIndex + 1;	//加上底部的loadMoreView项  
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && isloadFooter){
			
			new Thread(new SmbitThread()).start();
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){  
		switch(requestCode){
		// The area picker's reply. The search field is cleared and page 1 reloaded even when no
		// data came back.
		case 4:
			if(data !=null){
				String areaName = data.getStringExtra("areaName");
				areaCode = data.getStringExtra("areaCode");
				try {
					// As the left tab does: "Noo" (a null put) drops the key, any other area filters by it.
					jsonObject.put("areaCode", "Noo".equals(areaCode) ? null : areaCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!areaName.equals("不限")){
					locatoin1.setText("上海-"+areaName);
					
				}else{
					locatoin1.setText("上海");
				}
	}
			et_searchtext_search.setText("");
			searchFromFirstPage();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds the two filter tabs, wires the search box, footer, back button and row taps, and
	 * creates mHandler. It runs from onCreate before any request can start, because every reply
	 * goes through the handler.
	 */
	public void init(){
		text_tv1 = (TextView) findViewById(R.id.text_tv1);
		text_tv2 = (TextView) findViewById(R.id.text_tv2);
		tab_view = (RelativeLayout) findViewById(R.id.tab_view);
		tab_view.setVisibility(View.VISIBLE);
		/**
		 * 找到对应的 windows
		 * */
		viewLeft = new ViewLeftArea(getApplication());
		viewRight = new ViewRightGrade(getApplication());
		// The list order gives each window's tab index (0 area, 1 grade), which getPositon and
		// setTitle rely on.
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);//所在区域 医院等级
		/**
		 * 赋值windows的text
		 * */
		mTextArray.add("所在区域");
		mTextArray.add("医院等级");
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		/**
		 * 设置给父布局设置 text 和 windows
		 * */
		expandTabView.setValue(mTextArray, mViewArray);
		/**
		 * 获得默认 text 在windows第一的项
		 * */
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewRight.getShowText(), 1);
		
		viewLeft.setOnSelectListener(new ViewLeftArea.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				try{
					if( !distance.equals("Noo")){
						text_tv1.setTextColor(Color.parseColor("#0db055"));
						jsonObject.put("areaCode", distance);
					}else{
						text_tv1.setTextColor(Color.parseColor("#333333"));
						jsonObject.remove("areaCode");
					}
					searchFromFirstPage();
					onRefresh(viewLeft, showText);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		viewRight.setOnSelectListener(new ViewRightGrade.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				try{
					if(!distance.equals("all")){
						text_tv2.setTextColor(Color.parseColor("#0db055"));
						jsonObject.put("hospitalLevel", distance);
					}else{
						text_tv2.setTextColor(Color.parseColor("#333333"));
						jsonObject.remove("hospitalLevel");
					}
					searchFromFirstPage();
					onRefresh(viewRight, showText);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		et_searchtext_search = (EditText) findViewById(R.id.et_searchtext_search);
		shanchu = (RelativeLayout) findViewById(R.id.shanchu);
		shanchu.setVisibility(View.INVISIBLE);
		shanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				et_searchtext_search.setText("");
			}
		});
		// The footer is added here, while the adapter is only set once the first page arrives in
		// mHandler.
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		this.getListView().addFooterView(loadMoreView);
		this.getListView().setOnScrollListener(this);
		et_searchtext_search.addTextChangedListener(new watcher());
		no_data = (LinearLayout) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		locatoin1 = (TextView) findViewById(R.id.locatoin1);
		
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		//点击跳转找陪人 选择
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//底部的loadMoreView项没有对应的医院
				if(position >= mListMap.size()){
					return;
				}
				// Opened for a result (the one-page escort form), the tap returns the hospital.
				if(getCallingActivity() != null){
					setResult(3, new Intent().putExtra("dizhi", mListMap.get(position).get("hospitalName").toString()).putExtra("id", mListMap.get(position).get("hospitalId").toString()));
					finish();
					return;
				}

				Intent intent =new Intent(E_caer_Hg_LocChooseActivity.this.getApplication(),Ecare_HG_Accompanying_Order.class);
				//传入医院名字
				intent.putExtra("hospitalName", mListMap.get(position).get("hospitalName").toString());
				//传入医院id
				intent.putExtra("id",mListMap.get(position).get("hospitalId").toString());
				//item名字
				intent.putExtra("itemname", getIntent().getStringExtra("itemname"));
				//item id
				intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
				startActivity(intent);
			}
		});
		
		// Every path that shows mDialog ends here, so the popups are closed before the reply is
		// used. Result code 0 with ErrorCode 0 fills the list. Code 1 shows the error text, if
		// any, and the timeout popup, whose retry is updateListener.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that a newer request has overtaken is dropped; the newer one is still loading.
				if (msg.arg1 != lastRequest) {
					return;
				}
				jsonExchange = (JSONExchange) msg.obj;
				mDialog.dismiss();
				mData.dismiss();
				mTimeout.dismiss();
				switch(msg.what)
				{
				case 0:
				{
					if(jsonExchange.ErrorCode == 0){	
						try {
							// A first-page reply replaces the list, and later pages are appended
							// to it.
							if(pageCount == 1){
								mListMap = new  ArrayList<HashMap<String,Object>>();
							}

							JSONObject resultObj = new JSONObject(jsonExchange.Message);
							JSONArray resultList = new JSONArray(resultObj.get("result").toString());
							int length = resultList.length();
							if(length == 0 && pageCount == 1){
								no_data.setVisibility(View.VISIBLE);
							}else{
								no_data.setVisibility(View.GONE);
							}

							pageCount++;
							for(int i =0 ; i <length;i++){
								JSONObject temp = (JSONObject) resultList.get(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("hospitalId", temp.getString("hospitalId"));
								map.put("hospitalName", temp.getString("hospitalName"));
								map.put("hospitalLevel", temp.getString("hospitalLevel"));
								map.put("hospitalAddress", temp.getString("hospitalAddress"));
								map.put("hospitalRank",temp.getString("hospitalRank"));
								mListMap.add(map);
							}
							// A page shorter than pageSize is treated as the last one, and the
							// footer stops triggering loads until a full page comes back.
							isloadFooter = resultList.length() >= pageSize;

							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
							// This restores the first row that was visible at the last scroll (10
							// − 7 + 1 = 4 in the onScroll example), so appending a page does not
							// jump the list.
							getListView().setSelection(visibleLastIndex - visibleItemCount + 1);	

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					break;
				}
				case 1:
				{
					if (jsonExchange != null) {
						Toast.makeText(E_caer_Hg_LocChooseActivity.this.getApplication(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				}
				}		
			}
		};
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// The popups are built at first focus, and mDialog being null marks that first time, so
		// the initial page loads once (see searchFromFirstPage).
		if(hasFocus && mDialog == null){
			if( JsonObjectFactory.isHttpConnected(E_caer_Hg_LocChooseActivity.this, findViewById(R.id.title_list))){
				mDialog = new loadingDiaLogPopupwindow(this);
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				mData  = new NoDataPopupwindow(this, updateListener);
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				pageCount = 1;
				new Thread(new SmbitThread()).start();
			}

		}
	}
	/**
	 * Starts a search from page 1, once the first load has made the popups; before that the
	 * filters, the search field and a result start no request.
	 */
	private void searchFromFirstPage() {
		pageCount = 1;
		if (mDialog != null) {
			mDialog.showAsDropDown(findViewById(R.id.title_list));
			new Thread(new SmbitThread()).start();
		}
	}
	/**
	 * Any edit, including clearing it with the delete button or from onActivityResult, restarts
	 * the search at page 1. The delete button is shown only while there is text.
	 */
	class watcher  implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (et_searchtext_search.getText().length() > 0){
				shanchu.setVisibility(View.VISIBLE);
			}else{
				shanchu.setVisibility(View.INVISIBLE);
			}
			searchFromFirstPage();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {

		}	
	}
	/**
	 * Retry action for the timeout and no-data popups. It reloads page 1 only when
	 * JsonObjectFactory reports a connection.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			if(JsonObjectFactory.isHttpConnected(E_caer_Hg_LocChooseActivity.this, findViewById(R.id.title_list))){
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				pageCount = 1;
				new Thread(new SmbitThread()).start();
			}
		}
	};
	/**
	 * Backed by mListMap rather than ArrayAdapter's own storage. Because getCount and getItem read
	 * the field on every call, the handler can swap in a new list and only needs
	 * notifyDataSetChanged.
	 */
	public class MyListAdapter extends ArrayAdapter<Object>{

		private Context mContext;
		int mTextViewResourceID=0;

		public MyListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);			
			mTextViewResourceID = textViewResourceId;
			mContext = context;
		}
		public int getCount() {       
			return mListMap.size();       
		}
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled per row instead of treating every row
			// as enabled.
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{

				mPosition = position;
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);

				}
				TextView hospital_name = (TextView) convertView.findViewById(R.id.hospital_name);
				TextView hospital_grade = (TextView) convertView.findViewById(R.id.hospital_grade);
				TextView adress_text = (TextView) convertView.findViewById(R.id.adress_text);
				// Name and address pass through FileUtil.ToSBC; the level is shown as received.
				hospital_name.setText(FileUtil.ToSBC(mListMap.get(mPosition).get("hospitalName").toString()));
				hospital_grade.setText(mListMap.get(mPosition).get("hospitalLevel").toString());
				adress_text.setText(FileUtil.ToSBC(mListMap.get(mPosition).get("hospitalAddress").toString()));
			}catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	/**
	 * Runs off the UI thread and hands the outcome to mHandler, with the request's number and its
	 * reply. 0 means the request succeeded; 1 means it failed or threw.
	 */
	public class SmbitThread implements Runnable{
		// Numbered on the main thread, where every request is started.
		private final int request = ++lastRequest;
		public void run() {
			// msg.what stays 1 whenever the post throws, including when jsonExchange is still
			// null, which is why the handler's failure branch checks for null.
			Message msg = new Message();			
			msg.arg1 = request;
			JSONExchange jsonExchange = null;
			try {	
				//地区选择
				if(cityInfo.getCitycode() != null)
				{
					// The city comes from the record read from CitySqliteCRUD in onCreate, with a
					// fixed code used when it has none.
					cityCode =cityInfo.getCitycode().toString();
					
				}else{
					cityCode = "310100";
				}
				// Shared with the filters, so the area and grade keys set on the main thread go
				// out with every page request.
				jsonObject.put("cityCode", cityCode);
				jsonObject.put("pageNo", pageCount);
				jsonObject.put("pageSize", pageSize);
				if(et_searchtext_search.getText() != null)
				{
					// An empty field is still sent, as an empty name.
					jsonObject.put("hospitalName", et_searchtext_search.getText().toString());
				}
				
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/basic/getHospitalList", jsonObject);	
				if(jsonExchange.State == true)
					msg.what = 0;					
				else if(jsonExchange.State == false)
					msg.what = 1;		
			} catch (Exception e) {
				msg.what = 1;
			}
			msg.obj = jsonExchange;
			// arg1 carries this request's number so the handler can discard it if a newer request
			// has started since.
			mHandler.sendMessage(msg);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back always closes the screen without setting a result, even with a filter dropdown
		// open.
		if ( keyCode == KeyEvent.KEYCODE_BACK) { 	
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
