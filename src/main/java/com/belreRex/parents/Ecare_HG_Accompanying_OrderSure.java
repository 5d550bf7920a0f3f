/*
 * Confirms a hospital accompaniment order and shows its price. It fills the screen from intent
 * extras, then SmbitThread asks confirmUserOrderInfo for the order amount, and `handler` shows
 * that amount and the amount to pay after any coupon. Choosing a coupon stores its id and discount
 * and fetches the price again. The confirm button builds `jsonObject` from the extras and fixed
 * values, and OrderThread posts it to createOrder1. `mHandler` then opens the order screen in a
 * fresh task or shows the error. Both threads report failure as what -1, which shows the timeout
 * popup whose retry action is `updateListener`.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 
 *点击订单后显示的详细信息
 */
public class Ecare_HG_Accompanying_OrderSure extends E_caer_Hg_Activity implements
		View.OnClickListener {
	
	/**
	 * Amount to pay after the coupon; it can go below zero here, but then only "¥0" is shown.
	 */
	private int pay;
	private int sex = 1;
	/**
	 * `orderMoney` stays null until the first successful price response, and `couponId` until a
	 * coupon is chosen.
	 */
	private String orderId,couponId,orderMoney,totalCoupon;
	private Button btn_confirm;
	/**
	 * Order request body; it stays empty until the confirm button fills it, and `updateListener`
	 * uses that to tell a price retry from an order retry.
	 */
	private JSONObject jsonObject = new JSONObject();
	private JSONExchange jsonExchange =new JSONExchange();
	private TextView tv_name,tv_age,tv_sex,tv_address,tv_phone,tv_time,tv_itemName,order_money,pay_money,user_other_text;
	private CityInfo cityInfo;
	private UserClass  userClass;
	/**
	 * Discount as a string of an integer; it is only replaced by the coupon picker result.
	 */
	private String discountAmount =  "0";
	/**
	 * Receives only SmbitThread price results; order creation results go to `mHandler` instead.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		try{
			switch (msg.what) {
			case -1:
				mTimeout.showAsDropDown(findViewById(R.id.title_view));
				break;
			case 0:
				// On what 0, msg.obj holds the response whose ErrorCode and Message come from the
				// server.
				jsonExchange = (JSONExchange) msg.obj;
				
				if (jsonExchange.ErrorCode==0) 
				{
					JSONObject resultObj = new JSONObject(jsonExchange.Message);
					// The payload sits under "result", which is itself parsed again as a JSON
					// object.
					JSONObject rObj = new JSONObject(resultObj.get("result").toString());
					
					totalCoupon = rObj.getString("totalCoupon");
					
					orderMoney = rObj.getString("orderMoney");
					
					order_money.setText("¥"+FileUtil.formatPrice(orderMoney));
					// With no coupon the pay amount equals the order amount; for example, an
					// orderMoney of "5000" with a discount of "1000" gives pay 4000, and a
					// discount of "6000" gives -1000, shown as ¥0.
					if(discountAmount.equals("0")){
						pay = Integer.parseInt(orderMoney);
						pay_money.setText("¥"+FileUtil.formatPrice(pay + ""));
					}else{
						
						pay = Integer.parseInt(orderMoney) - Integer.parseInt(discountAmount);
						if(pay < 0){
							pay_money.setText("¥0");
						}else{
							pay_money.setText("¥"+FileUtil.formatPrice(pay + ""));
						}
					}
					
					
				}
				else {
					Toast.makeText(getApplication(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

			}catch(Exception e){};

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Retry action of the timeout popup, only when isHttpConnected returns true. Before any confirm
	 * the order is still empty, so it closes the popup and fetches the price again; after a confirm
	 * it resends OrderThread with the current jsonObject.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_Accompanying_OrderSure.this, findViewById(R.id.title_view))) {
				if (jsonObject.length() == 0) {
					mTimeout.dismiss();
					new Thread(new SmbitThread()).start();
					return;
				}
				Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
				new Thread(new OrderThread()).start();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_ecare_hg_serviceobject_order_detaail);
			
			serveSqliteCRUD sqliteCRUD= new serveSqliteCRUD(this.getApplicationContext());
			// The stored user supplies the userId sent by SmbitThread.
			userClass = sqliteCRUD.query();
			
			CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());
			// The stored city supplies the cityCode used by the price request, the coupon picker
			// and the order body.
			cityInfo=citySqliteCRUD.query();
			
			findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// init must run after setContentView because it looks up the layout's views.
			init();
			
		}catch(Exception e){
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
			// resultCode is not checked, so only a non-null data Intent on request 3 changes the
			// coupon.
			switch(requestCode)
			{
				// 根据上面发送过去的请求吗来区别
				case 3:
					if(data !=null){
						discountAmount = data.getStringExtra("discountAmount");
						couponId = data.getStringExtra("id");
						// Fetches the price again so that `handler` recomputes pay with the new
						// discount.
						new Thread(new SmbitThread()).start();
					}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void init() {
		// Both popups are created before any thread starts because the handlers and
		// `updateListener` show and dismiss them.
		Dialog = new MainDiaLogPopupwindow(this);
		mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
		
		orderId = getIntent().getStringExtra("orderId");
		user_other_text = (TextView)findViewById(R.id.user_other_text);
		
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		pay_money = (TextView)findViewById(R.id.pay_money);
		order_money = (TextView)findViewById(R.id.order_money);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(getIntent().getStringExtra("fullName"));
		
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_age.setText(getIntent().getStringExtra("age"));
		
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		// A sex extra of "0" shows female and any other value shows male; a missing extra throws,
		// and the catch in onCreate stops the remaining setup.
		if(getIntent().getStringExtra("sex").equals("0")){
			tv_sex.setText("女");
		}else{
			tv_sex.setText("男");
		}
		
		if(getIntent().getStringExtra("patientSituation")!= null){
			user_other_text.setText(getIntent().getStringExtra("patientSituation"));
		}else{
			user_other_text.setText("无");
		}
		
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_address.setText(getIntent().getStringExtra("hospitalName"));
		
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_phone.setText(getIntent().getStringExtra("phoneNumber"));
		
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_time.setText(getIntent().getStringExtra("serviceDate") + "  " + getIntent().getStringExtra("beginTime"));
		
		tv_itemName = (TextView)findViewById(R.id.tv_itemName);
		tv_itemName.setText("医院陪诊");
		// The coupon picker answers request 3 with the chosen coupon (onActivityResult).
		findViewById(R.id.coupon_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping does nothing until the price has loaded; meetAmount passes the order
				// amount as an int.
				if (orderMoney != null) {
					startActivityForResult(new Intent(Ecare_HG_Accompanying_OrderSure.this, Ecare_HG_CouponAll_List.class).putExtra("meetAmount", Integer.parseInt(orderMoney)).putExtra("itemId", "15").putExtra("cityCode", cityInfo.getCitycode()), 3);
				}
			}
		});
		
		// SmbitThread reports to `handler`, so it does not depend on `mHandler`, which is assigned
		// below.
		new Thread(new SmbitThread()).start();
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every order result first closes the timeout popup and the loading dialog; what
				// -1 then reopens the timeout popup.
				mTimeout.dismiss();

				Dialog.dismiss();

				try {
					switch (msg.what) {
					case -1:
						mTimeout.showAsDropDown(findViewById(R.id.title_view));
						break;
					case 0:
						jsonExchange = (JSONExchange) msg.obj;
						
						if (jsonExchange.ErrorCode==0) 
						{
							JSONObject resultObj = new JSONObject(jsonExchange.Message);
							Intent intent = new Intent(getApplication(),Ecare_HG_OrderDispose_fragment.class);
							// NEW_TASK together with CLEAR_TASK drops the existing back stack,
							// including this screen, when the order screen opens.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}	
						else
						{
							Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}				
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {
		case R.id.btn_confirm:
			
			// patientSituation is sent only when it is present and non-empty.
			if(getIntent().getStringExtra("patientSituation") != null && getIntent().getStringExtra("patientSituation").toString().length()>0){
				jsonObject.put("patientSituation",getIntent().getStringExtra("patientSituation").toString());
			}
			jsonObject.put("sex", getIntent().getStringExtra("sex"));
			// These extras are read with toString, so a missing one throws, and the outer catch
			// ends the click before the dialog shows or the request goes out.
			jsonObject.put("age", getIntent().getStringExtra("age").toString());
			jsonObject.put("phoneNumber", getIntent().getStringExtra("phoneNumber").toString());
			jsonObject.put("fullName",getIntent().getStringExtra("fullName").toString());
			jsonObject.put("beginTime", getIntent().getStringExtra("beginTime").toString());
			jsonObject.put("userId", getIntent().getStringExtra("userId").toString());
			jsonObject.put("serviceDate", getIntent().getStringExtra("serviceDate").toString());
			jsonObject.put("serviceDateStr",getIntent().getStringExtra("serviceDate").toString());
			jsonObject.put("orderType", "0");
			jsonObject.put("hospitalName", getIntent().getStringExtra("hospitalName"));
			jsonObject.put("hospitalId", getIntent().getStringExtra("hospitalId"));
			jsonObject.put("itemId", "15");
			jsonObject.put("itemName", "医院陪诊");
			jsonObject.put("totalCount", "1");
			jsonObject.put("cityCode",cityInfo.getCitycode().toString());
			jsonObject.put("orderChannel", "1");
			jsonObject.put("parentId", "1");
			jsonObject.put("situationType", "0");
			jsonObject.put("isAllowToGrab", "0");
			jsonObject.put("grabFlag", "1");
			// couponId is added only after a coupon has been chosen through the picker.
			if(couponId!=null){
				jsonObject.put("couponId", couponId);
			}
			// The loading dialog stays up until `mHandler` dismisses it on the result.
			Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
			new Thread(new OrderThread()).start();
			
			break;
		}
	}catch(Exception e){};	
	}
	public class OrderThread implements Runnable {

		@Override
		public void run() {
		
			Message msg = new Message();
			try {
				// State true means what 0, whose ErrorCode `mHandler` then checks; State false or
				// any exception means what -1.
				JSONExchange jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/createOrder1",jsonObject);
				msg.obj = jsonExchange;
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (jsonExchange.State == false) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
		
			Message msg = new Message();
			try {
				JSONObject object = new JSONObject();
				object.put("itemId", "15");
				object.put("userId", userClass.getUserId());
				object.put("cityCode",cityInfo.getCitycode().toString());
				object.put("orderType","0");
				object.put("orderMode","0");
				// The request body is built from the stored user and city, not from the intent
				// extras.
				JSONExchange jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/confirmUserOrderInfo",object);
				msg.obj = jsonExchange;
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (jsonExchange.State == false) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			handler.sendMessage(msg);
		}
		
	}
}
