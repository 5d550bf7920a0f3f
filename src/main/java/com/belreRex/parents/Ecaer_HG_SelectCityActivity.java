/*
 * Shows a list of cities loaded from the server and returns the tapped name to the calling
 * activity. When the window first gains focus with a network connection, a loading popup appears
 * under the title. selectCityRunnable then fetches the list on a worker thread. A success goes to
 * mHandler, which closes the popup, appends each cityName to mListMap and refreshes the adapter. A
 * failed state goes to the separate handler, which shows a timeout toast. The adapter reads
 * mListMap directly, and that list is changed only on the UI thread.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.JSONExchange;
import factory.JsonObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.loadingDiaLogPopupwindow;

/** 
 * 共用选择城市类
 * 该类是一个通用类，用于提供城市列表项
 * 将选中的城市信息返回给调用页面用于回显。
 */
public class Ecaer_HG_SelectCityActivity extends E_caer_Hg_ListActivity {

	private RelativeLayout back_button;

	private ListView listview_city;

	private CityListViewAdapter cityListViewAdapter;

	private JSONExchange jsonExchange;// 用于接受数据的类
	
	private Boolean isTimer = false;//是否开始倒计时
	
	/**
	 * Each entry holds the single key cityName. Both rows and click results read it by position.
	 */
	private ArrayList<HashMap<String,Object>> mListMap = new ArrayList<HashMap<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_selectcity);

		init();
		
	}

	public void init() {
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		// 创建一个listViewAdapter绑定的ListView
		listview_city = (ListView) findViewById(R.id.listview_city);
		
		cityListViewAdapter = new CityListViewAdapter(getApplicationContext());
		listview_city.setAdapter(cityListViewAdapter);
		listview_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_City = new Intent(
						Ecaer_HG_SelectCityActivity.this,
						Ecaer_HG_BinderCardActivity.class);
				intent_City.putExtra("city", mListMap.get(position).get("cityName").toString());
				// The name goes back under "city" with RESULT_CANCELED, the same code a plain back
				// press gives. The caller therefore has to look for the extra rather than the
				// result code.
				setResult(RESULT_CANCELED, intent_City);
				finish();
			}
		});
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Created during onCreate on the UI thread, so parsing and the adapter refresh run there.
		// The worker posts to it only when the state is true and the error code is 0.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					mDialog.dismiss();
					if(jsonExchange.ErrorCode == 0){
						JSONObject resultObj = new JSONObject(jsonExchange.Message);
						// result holds the array, possibly as text, and toString followed by a new
						// parse handles either form. A reply of
						// [{"cityName":"A"},{"cityName":"B"}] appends two rows in that order.
						JSONArray resultList = new JSONArray(resultObj.get("result").toString());
						int length = resultList.length();
						for(int i=0; i < length; i++){
							JSONObject temp = (JSONObject)resultList.get(i);
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("cityName", temp.getString("cityName"));
							mListMap.add(map);
						}
						cityListViewAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getApplicationContext(), 
								jsonExchange.ErrorMessage, Toast.LENGTH_SHORT);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 初始化 有网页面运行之后显示 运行动画，并视图联网
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// mDialog is set once, so later focus gains do not reload the list. Without a connection
		// it stays null and the next focus gain tries again.
		if (hasFocus && mDialog == null) {
			if (JsonObjectFactory.isHttpConnected(Ecaer_HG_SelectCityActivity.this,
					findViewById(R.id.title_list))) {
				mDialog = new loadingDiaLogPopupwindow(Ecaer_HG_SelectCityActivity.this);
				// 显示将要加载的动画，在init方法中关闭
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				// 新开一个线程提交数据
				new Thread(new selectCityRunnable()).start();
			}
		}
	}

	public class CityListViewAdapter extends BaseAdapter {
		Context context;

		public CityListViewAdapter(Context context) {
			this.context = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_ecare_hg_selectcityitem, null);
			}

			TextView city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			city_name.setText(mListMap.get(position).get("cityName").toString());
			return convertView;
		}
	}

	public class selectCityRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// GET to the ehutong_url resource plus service/opencity/list. The reply stays in
				// jsonExchange for mHandler to parse.
				jsonExchange = JsonObjectFactory.GET(getResources().getString(
						R.string.ehutong_url)
						+ "service/opencity/list");

				if (jsonExchange.State) {
					// Only error code 0 posts to mHandler, using an empty message whose what is 0.
					if (jsonExchange.ErrorCode == 0) {
						Message msg = new Message(); // 创建 Message 对象
						// 城市数据请求成功
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message(); // 创建 Message 对象
					// 获取数据请求已取消或失败
					msg.what = 1;
					// Failures go to the separate handler rather than mHandler, so the list code
					// never sees a failed reply.
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// A thrown exception is only logged and sends no message, so the loading popup
				// stays up.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the UI thread. It acts only on what 1, a failed request.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 请求失败后关闭动画
				if (mDialog.isShowing()) {
					// The toast appears only while the loading popup is still visible, so a
					// failure after the popup closes shows nothing.
					Toast.makeText(getApplicationContext(), "请求超时，请稍后再试",
							Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
					isTimer = false;
				}
				break;
			default:
				break;
			}
		}
	};
	
}
