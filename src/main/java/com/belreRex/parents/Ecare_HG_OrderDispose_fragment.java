/*
 * Chooses which order screen to show for the user's pending order. On first focus while connected,
 * it shows a loading popup and runs SmbitThread on a background thread. That thread queries page
 * 1, size 5, of the user's orders and sends 3 only when the reply flags an untreated order, or 1
 * on failure. The handler then reads orderInfo.orderStatus and replaces the content root with
 * WaitingFragment for "0" or Nurse_RespondFragment for "1". Back opens the home page in a cleared
 * task.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.Nurse_RespondFragment;
import fragment.ParentsFragment.E_caer_Hg_FragmentActivity;
import fragment.WaitingFragment;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;

public class Ecare_HG_OrderDispose_fragment  extends E_caer_Hg_FragmentActivity implements OnClickListener{
	private FragmentManager fm;
	private FragmentTransaction ft;
	private JSONExchange jsonExchange;
	private UserClass userClass;
	private String orderStatus;
	/**
	 * Set false only after a connected start, so the initial query runs at most once per instance.
	 */
	private boolean isStart=true;
	private Handler timeHandler = new Handler();
	/**
	 * Lets WaitingFragment be added only once; a later status "0" reply leaves the screen alone,
	 * while status "1" replaces the content every time.
	 */
	private Boolean  xcflag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdispose_fragment);
		serveSqliteCRUD servesqliteCRUD=new serveSqliteCRUD(this);
		userClass=servesqliteCRUD.query();
		init();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(isStart){
			if (hasFocus && Dialog == null) {
				if (JsonObjectFactory.isHttpConnected(this,findViewById(R.id.title_list))) {
					isStart=false;
					Dialog = new MainDiaLogPopupwindow(this);
					Dialog.showAtLocation(findViewById(R.id.title_list),Gravity.TOP, 0, 0);
					new Thread(new SmbitThread()).start();
				}
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void init() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
				case 1:
					// Failure shows the server's ErrorMessage as a short toast.
					Toast.makeText(getApplication(),jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					try {

						JSONObject jsonObject = new JSONObject(jsonExchange.Message);
						JSONObject jsonObjq = new JSONObject(jsonObject.get("result").toString());
						JSONObject orderInfo = new JSONObject(jsonObjq.get("orderInfo").toString());
						orderStatus = orderInfo.getString("orderStatus");
						fm = getSupportFragmentManager();
						// A transaction is begun for each reply but committed only in the two
						// branches below. Any other status, for example "2", commits nothing and
						// the screen stays as it is.
						ft = fm.beginTransaction();
							if (orderStatus.equals("0") && xcflag) {
								xcflag = false;
								WaitingFragment waitingFragment = new WaitingFragment();
								ft.replace(android.R.id.content, waitingFragment).commit();

						}
						if (orderStatus.equals("1")) {
	
							Nurse_RespondFragment respondFragment = new Nurse_RespondFragment();
							ft.replace(android.R.id.content, respondFragment).commit();
	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


					break;
				default:
					break;
				}
			}
		};
	
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		default:
			break;
		}
	}
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("pageNo", "1");
				jsonObject.put("pageSize", "5");
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+ "service/order/queryOrderStaff2",jsonObject);
				if (jsonExchange.State == true) {					
					JSONObject jsonObject_res = new JSONObject(jsonExchange.Message);
					JSONObject jsonObject_result = new JSONObject(jsonObject_res.get("result").toString());
					String isExistUntreated=jsonObject_result.getString("isExistUntreated");
					// When the flag is anything but "1", msg.what stays 0, so the handler only
					// dismisses the loading popup.
					if(isExistUntreated.equals("1")){
						msg.what = 3;
					}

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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// FLAG_ACTIVITY_CLEAR_TASK removes this activity with the rest of the task, so no
			// finish() call is needed.
			Intent intent = new Intent(Ecare_HG_OrderDispose_fragment.this,Ecare_HG_HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				new Thread(new SmbitThread()).start();
				// Reschedules itself every 10000 ms on timeHandler, starting a fresh query thread
				// each time, until it is removed from that handler.
				timeHandler.postDelayed(this, 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



}
