/*
 * Shows the current user's service objects loaded from the server, with swipe-to-delete, adding
 * through the edit screen, and optional picking of a row to return to the caller. The first window
 * focus creates the popups and starts SmbitThread. Each worker thread stores its reply in
 * jsonExchange and posts to mHandler: what 0 means a delete reply, 1 a failure, and 2 a loaded
 * list. UpadteJsonToList rebuilds mListMap from the reply, and MyListAdapter reads that list
 * directly. A successful delete, or a RESULT_OK from the edit screen, reloads the list. mHandler,
 * mDialog, mTimeout and mData are inherited from E_caer_Hg_Activity.
 */
package com.belreRex.parents;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.ImageFactory;
import ui.NoDataPopupwindow;
import ui.SwipeDismissListView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 服务对象列表
 * 
 */
public class Ecare_HG_ServiceObjectList extends E_caer_Hg_Activity implements View.OnClickListener {
	/**
	 * UpadteJsonToList replaces this list wholesale. The adapter reads it directly instead of
	 * using ArrayAdapter's own storage.
	 */
	ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>(); // 列表数据
	private SwipeDismissListView mListView = null; // 列表视图
	MyListAdapter myAdapter = null; // 列表适配器
	/**
	 * Holds the latest server reply; each worker thread overwrites it and mHandler reads it.
	 */
	JSONExchange jsonExchange = new JSONExchange(); // 数据处理类
	UserClass userClass; // 终端用户信息
	/**
	 * Set on swipe before DeleteThread starts. DeleteThread reads it to find archivesId, and the
	 * handler reads it to remove the row.
	 */
	int mDismissPosition; // 需删除的列表位置
	LinearLayout no_data_view; // 无数据时显示的视图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.background_gary);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_serviceobject_head);
		mListView = (SwipeDismissListView) findViewById(R.id.list_view);
		no_data_view = (LinearLayout) findViewById(R.id.no_data_view);
		
		myAdapter = new MyListAdapter(this,
				R.layout.activity_ecare_hg_serviceobject_item);
		mListView.setAdapter(myAdapter);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#ecebf0")));
		mListView.setDividerHeight(ImageFactory.dip2px(
				getApplicationContext(), 10));
		
		//传入Object时隐藏添加按钮
		if (getIntent().getStringExtra("Object")!=null) {
			findViewById(R.id.btn_agreement).setVisibility(View.GONE);
		}else {
			findViewById(R.id.btn_agreement).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.btn_agreement).setOnClickListener(this);
		//点击返回
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		/*左右滑动对列表进行操作
		 * DismissPosition：item的position
		 */
		mListView.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
			@Override
			public void onDismiss(int dismissPosition) {
				try {
					mDismissPosition = dismissPosition;
					// The row is not removed here. It is removed only after the server confirms,
					// in case 0 of mHandler.
					new Thread(new DeleteThread()).start();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		//staus不为1时，点击列表项返回所选服务对象
		if (getIntent().getIntExtra("staus", 0)==1) {
			
		}else {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					Intent intent=new Intent();
					// Every value is passed as a string. Age, address and houseNumber are ""
					// rather than null when the server had none.
					intent.putExtra("name", mListMap.get(position).get("fullName").toString());
					intent.putExtra("address", mListMap.get(position).get("address").toString());
					intent.putExtra("houseNumber", mListMap.get(position).get("houseNumber").toString());
					intent.putExtra("phoneNumber", mListMap.get(position).get("phoneNumber").toString());
					intent.putExtra("locationX", mListMap.get(position).get("locationX").toString());
					intent.putExtra("locationY", mListMap.get(position).get("locationY").toString());
					intent.putExtra("incapableStatus", mListMap.get(position).get("incapableStatus").toString());
					intent.putExtra("sex", mListMap.get(position).get("sex").toString());
					intent.putExtra("age", mListMap.get(position).get("age").toString());
					// The result code is 1, not RESULT_OK.
					setResult(1, intent);
					finish();
				}
			});
		}
		
		serveSqliteCRUD sqliteCRUD=new serveSqliteCRUD(getApplicationContext());
		// userClass must be set before any SmbitThread runs, because it supplies the userId in the
		// list URL.
		userClass=sqliteCRUD.query();
		
		init();
	}

	/**
	 * 资源初始化
	 */
	public void init() {
		// All three popups are dismissed first for every message, then the branch is chosen by
		// msg.what.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();// 加载提示窗口消失
				mTimeout.dismiss();// 超时提示窗口消失
				mData.dismiss();// 无数据提示窗口消失

				switch (msg.what) {
				case 0: {
					// 删除成功
					if (jsonExchange.ErrorCode == 0) {
						try {
							// The row is removed locally for an immediate update, then the whole
							// list is fetched again from the server.
							mListMap.remove(mDismissPosition);
							myAdapter.notifyDataSetChanged();
							
							new Thread(new SmbitThread()).start();
							Toast.makeText(getApplicationContext(), "删除服务对象成功", Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						ImageFactory.myToastErrorHTTP(getApplicationContext(),
								jsonExchange.ErrorMessage);
					}
					break;
				}
				case 1: {
					// 提示连接超时
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				}
				case 2: {
					// 下载成功
					if (jsonExchange.ErrorCode == 0) {
						UpadteJsonToList();
						myAdapter.notifyDataSetChanged();
						// For an empty result the no-data popup is shown as well.
						if (mListMap.size() == 0) {
							mData.showAsDropDown(findViewById(R.id.title_list));
						} else {
							// The no-data view is hidden whenever rows exist; getView also hides
							// it as each row is drawn.
							no_data_view.setVisibility(View.GONE);
						}
					} else {
						ImageFactory.myToastErrorHTTP(getApplicationContext(),
								jsonExchange.ErrorMessage);
					}
					break;
				}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 窗体已获取焦点
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A null mDialog means the screen has not loaded yet, so the popups and the first fetch
		// happen only on the first focus gain after connectivity is confirmed.
		if (hasFocus && mDialog == null) {
			if (JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				mData = new NoDataPopupwindow(this, updateListener);
				mDialog = new loadingDiaLogPopupwindow(this);
				mDialog.showAsDropDown(findViewById(R.id.title_list));// 弹出加载提示窗口
				// 开启线程，在线程中处理http通信
				new Thread(new SmbitThread()).start();
			}	
		}
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		ImageFactory.animateClickView(v,new ImageFactory.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 添加服务对象
				case R.id.btn_agreement:
					Intent intent=new Intent(Ecare_HG_ServiceObjectList.this, Ecare_HG_ServiceObjectEdit.class);
					// Passed as text because the edit screen compares the string with "false".
					intent.putExtra("isAdd", "true");
					startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
				
			}
		});
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen sets RESULT_OK only after a successful save. The reload here runs
		// without the loading popup.
		switch (resultCode) {
		case RESULT_OK: // 返回
			new Thread(new SmbitThread()).start();
			break;
		default:
			break;
		}
	}
	
	/*----------------------------------------------Http
	通信事件-----------------------------------------------------------------*/
	/**
	 * 自定义对列表进行填充的方法
	 */
	private void UpadteJsonToList() {
		try {
			// A new list is assigned before parsing. If a record throws partway through, the rows
			// parsed so far are kept: a failure in the third record leaves two rows.
			mListMap = new ArrayList<HashMap<String, Object>>();
			// 将原始的tempstring数据转换为json格式
			JSONObject resultObj = new JSONObject(jsonExchange.Message);
			// The reply must be an object whose "result" field is the array of records.
			JSONArray resultList = new JSONArray(resultObj.get("result").toString());

			// 提取json数据，存入map
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject temp = (JSONObject) resultList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put("fullName", temp.getString("fullName"));  //姓名
				// Stored as an Integer and turned back into text for the delete URL.
				map.put("archivesId", Integer.parseInt(temp.getString("archivesId")));  //档案id
				map.put("sex", temp.getString("sex")); //性别
				// For a JSON null, org.json's getString returns the text "null", so both that and
				// an empty value become "".
				if (!temp.getString("age").equals("null")&&temp.getString("age").length()>0) {
					map.put("age", temp.getString("age")); //年龄
				}else {
					map.put("age", "");
				}
				if (!temp.getString("address").equals("null")&&temp.getString("address").length()>0) {
					map.put("address", temp.getString("address")); //地址
				}else {
					map.put("address", "");
				}
				if (!temp.getString("houseNumber").equals("null")&&temp.getString("houseNumber").length()>0) {
					map.put("houseNumber", temp.getString("houseNumber")); //门牌号
				}else {
					map.put("houseNumber", "");
				}
				map.put("locationX", temp.getString("locationX")); //locationX
				map.put("locationY", temp.getString("locationY")); //locationY
				map.put("phoneNumber", temp.getString("phoneNumber")); //电话
				map.put("incapableStatus", temp.getString("incapableStatus")); //失能状况
				mListMap.add(map);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 布局对象生成类
	 * 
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

			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						mTextViewResourceID, null);
			}

			ImageView sex_img=(ImageView) convertView.findViewById(R.id.sex_img); 
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			//根据性别赋值
			switch (Integer.parseInt(mListMap.get(position).get("sex").toString())) {
			case 0:
				sex_img.setBackgroundResource(R.drawable.icon_nv);
				user_name.setText(mListMap.get(position).get("fullName").toString());
				break;
			case 1:
				sex_img.setBackgroundResource(R.drawable.icon_nan);
				user_name.setText(mListMap.get(position).get("fullName").toString());
				break;
				
			}
			
			TextView user_age=(TextView) convertView.findViewById(R.id.user_age); 
			// An empty age shows just the suffix.
			user_age.setText(mListMap.get(position).get("age").toString()+"岁"); 
			TextView uesr_number=(TextView) convertView.findViewById(R.id.uesr_number); 
			uesr_number.setText(mListMap.get(position).get("phoneNumber").toString()); 
			convertView.setMinimumHeight(ImageFactory.dip2px(
					getApplicationContext(), 80));
			no_data_view.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * 请求方法 请求服务器列表
	 */
	public class SmbitThread implements Runnable {
		@Override
		public void run() {
			// 在线程中处理http通信
			Message msg = new Message();
			try {
				// 网络获取的数据源为JSONArray数据
				jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)+"service/userArchives/list/" + userClass.getUserId());
				if (jsonExchange.State) {
					msg.what = 2;
				} else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {

				msg.what = 1;
			}
			// Sends what 2 when the server was reached and 1 otherwise; case 2 then checks
			// ErrorCode.
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 删除服务对象线程类
	 * 
	 */
	public class DeleteThread implements Runnable {
		@Override
		public void run() {
			// 在线程中处理http通信
			Message msg = new Message();

			try {
				JSONObject jsonObject = new JSONObject();
				// The archivesId of the swiped row goes in the path, with an empty JSON body.
				jsonExchange = JsonObjectFactory
								.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userArchives/remove/" + mListMap.get(mDismissPosition).get("archivesId").toString(),
										jsonObject);
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {

				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}
	// 超时窗口重连按钮事件处理
	private View.OnClickListener updateListener = new View.OnClickListener() {
		// http通信异常处理事件
		@Override
		public void onClick(View v) {
			// Used by the timeout and no-data popups to retry the load only when connected,
			// without reshowing the loading popup.
			if (JsonObjectFactory.isHttpConnected(
					Ecare_HG_ServiceObjectList.this,
					findViewById(R.id.title_list))) {
				new Thread(new SmbitThread()).start();
			}
		}
	};
}
