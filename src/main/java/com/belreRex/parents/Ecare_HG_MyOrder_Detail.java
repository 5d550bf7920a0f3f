/*
 * Shows the details of one order, named by the "orderId" intent extra, and lets the user cancel
 * it. The first time the window gains focus while connected, it shows a loading popup and starts
 * SmbitThread on a background thread. That thread posts the detail request, stores the reply in
 * jsonExchange and sends 0 (success) or 1 (failure) to mHandler. The handler, built in init on the
 * main thread, fills the text views on 0 and shows the timeout popup on 1. Confirming a cancel
 * runs callSmbitThread, whose success (3) reopens the home page. init must run before any thread
 * starts, because every thread posts to mHandler.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 我的订单页面
 */
public class Ecare_HG_MyOrder_Detail extends Ecare_HG_EditView implements OnClickListener {

	private JSONObject jsonObject = new JSONObject();
	private JSONExchange jsonExchange;
	private UserClass userClass;
	private  LinearLayout mainLayout;
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	private Bitmap bitmap;
	private String yizhuUrl=null;
	private boolean loadUp=false;
	private TextView order_text,paramedic_phone_text,btn_operations,consumable_tv;
	private String orderType,refundReasonMoney=null;
	private PopupWindow DialogPopupWindow;
	private AlertPopupwindow alertPopupwindow;
	private TextView itemname_tv,tv_time,tv_address,user_sex,user_name,user_age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_my_order_detail);
		serveSqliteCRUD servesqliteCRUD=new serveSqliteCRUD(this.getApplicationContext());
		userClass=servesqliteCRUD.query();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Swapping in a plain Handler means a worker that finishes after destruction delivers to a
		// handler with an empty handleMessage. Its message is then ignored instead of dismissing
		// popups on a destroyed window.
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		try {
			// alertPopupwindow exists only after onWindowFocusChanged succeeded while connected;
			// if it is still null, the click throws and the catch below turns it into a no-op.
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_operations:
				alertPopupwindow.showAtLocation(findViewById(R.id.title_list), Gravity.CENTER, 0, 0);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dialog stays non-null after the first run, so the detail fetch happens once; if the
		// connection check fails, Dialog stays null and the next focus gain tries again.
		if (hasFocus && Dialog == null) {
			if(JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))){
				// The prompt asks whether to cancel, noting a limit of 3 cancellations per month;
				// confirming runs cancelListener.
				alertPopupwindow = new AlertPopupwindow(this, cancelListener,"本月只有3次取消订单的机会，是否取消订单？");
				Dialog = new MainDiaLogPopupwindow(this);
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				Dialog.showAtLocation(this.findViewById(R.id.title_list), Gravity.TOP, 0, 0);
				new Thread(new SmbitThread()).start();
			}
		}
	}

	/* 超时处理 */
	private OnClickListener updateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry from the timeout popup: shows the loading popup again and repeats only the
			// detail query.
			if(JsonObjectFactory.isHttpConnected(Ecare_HG_MyOrder_Detail.this, findViewById(R.id.title_view))){
				Dialog.showAtLocation(findViewById(R.id.title_list),Gravity.TOP, 0, 0);
				new Thread(new SmbitThread()).start();
			}
		}
	};

	protected void init() {
		try {
			findViewById(R.id.back_button).setOnClickListener(this);
			mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			itemname_tv=(TextView) findViewById(R.id.itemname_tv);
			tv_time=(TextView) findViewById(R.id.tv_time);
			tv_address=(TextView) findViewById(R.id.tv_address);
			user_name=(TextView) findViewById(R.id.user_name);
			user_age=(TextView) findViewById(R.id.user_age);
			user_sex=(TextView) findViewById(R.id.user_sex);
			paramedic_phone_text=(TextView) findViewById(R.id.paramedic_phone_text);
			consumable_tv=(TextView) findViewById(R.id.consumable_tv);
			btn_operations=(TextView) findViewById(R.id.btn_operations);
			btn_operations.setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Every message first dismisses both the loading and timeout popups, whatever its code.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				mTimeout.dismiss();
				switch (msg.what) {
				case 0:
					// A successful transport with a nonzero ErrorCode leaves the views untouched.
					if (jsonExchange.ErrorCode == 0) {
						try {
							JSONObject jsonObject = new JSONObject(jsonExchange.Message);

							JSONObject jsonObj = new JSONObject(jsonObject.get("result").toString());
							// getString throws when a key is absent; the catch below then leaves
							// every view not yet set unchanged, and most setText calls come after
							// all the reads.
							String phoneNumber=jsonObj.getString("phoneNumber");
							orderType=jsonObj.getString("orderType");
							String fullName=jsonObj.getString("fullName");
							String age=jsonObj.getString("age");
							String itemName=jsonObj.getString("itemName");
							String serviceDateStr=jsonObj.getString("serviceDateStr");
							String beginTime=jsonObj.getString("beginTime");
							// orderType "0" shows hospitalName; any other value, such as "1",
							// shows address.
							if(orderType.equals("0")){
								tv_address.setText(jsonObj.getString("hospitalName"));
							}else{
								tv_address.setText(jsonObj.getString("address"));
							}
							String consumable=jsonObj.getString("consumable");
							// Only "0" maps to 女; every other value, including an empty one, shows
							// 男.
							if(jsonObj.getString("sex").equals("0")){
								user_sex.setText("女");
							}else{
								user_sex.setText("男");
							}
							itemname_tv.setText(itemName);
							tv_time.setText(serviceDateStr+"  "+beginTime);
							user_name.setText(fullName);
							user_age.setText(age);
							paramedic_phone_text.setText(phoneNumber);
							consumable_tv.setText(consumable);

						} catch (Exception ex) {
						}
					} 
					break;
				case 1:
					// The timeout popup's button runs updateListener, which retries the detail
					// query.
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				case 3:
					// The clear-task flags make the home page the only activity in a fresh task,
					// so back cannot return to this order.
					Intent intent = new Intent(getApplication(),Ecare_HG_HomePage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}

		};

	}
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			alertPopupwindow.dismiss();
			new Thread(new callSmbitThread()).start();
		}
	};

	/**
	 * Posts the orderId to the cancel endpoint: State true sends 3, false or any exception sends
	 * 1. A failed cancel therefore shows the timeout popup, whose retry re-runs the detail query
	 * rather than the cancel.
	 */
	public class callSmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId",getIntent().getStringExtra("orderId"));
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)+ "service/order/userCancelOrder1", jsonObject);
				if (jsonExchange.State == true) {
					msg.what = 3;
				} else if (jsonExchange.State == false) {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same request shape as the cancel thread, but against the detail endpoint; success sends 0 so
	 * the handler parses jsonExchange.Message.
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId",getIntent().getStringExtra("orderId"));
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)+ "service/order/queryUserOrderDetail", jsonObject);
				if (jsonExchange.State == true) {
					msg.what = 0;
				} else if (jsonExchange.State == false) {
					msg.what = 1;
				}
			} catch (Exception ex) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes this screen directly and reports the key as unhandled; every other key goes
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
