/*
 * Shows the details of a newly placed order. init starts a worker thread that posts the orderId
 * from the launching intent to the order-info endpoint. The worker stores the reply in
 * jsonExchange and sends mHandler a code. On the main thread the handler either toasts a network
 * error (-1) or parses the reply into the text views (0). The back button, the success text and
 * the hardware Back key each restart the home page as the root of a fresh task and finish this
 * screen.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import org.json.JSONObject;

/**
 * @remark 下单成功
 * 
 */
public class E_caer_Hg_Pay_SuccessActivity extends E_caer_Hg_Activity implements View.OnClickListener{

	/**
	 * Set by SmbitThread just before it sends its message, and read by the handler only when that
	 * message is handled.
	 */
	private JSONExchange jsonExchange;
	TextView tv_order_item, tv_time, order_money, server_address,order_number,pay_money,success_tv;
	/**
	 * Holds the hospital name or the street address, depending on the order type in the reply.
	 */
	String address;
	RelativeLayout back_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);
		init();
	}

	/**
	 * Wires both buttons to onClick, builds the handler that fills the views from the reply and
	 * then starts the order query on a worker thread.
	 */
	public void init() {
		this.order_money = (TextView) findViewById(R.id.order_money);
		this.server_address = (TextView) findViewById(R.id.server_address);
		this.tv_time = (TextView) findViewById(R.id.tv_time);
		this.tv_order_item = (TextView) findViewById(R.id.tv_order_item);
		this.order_number = (TextView) findViewById(R.id.order_number);
		
		this.success_tv = (TextView) findViewById(R.id.success_tv);
		success_tv.setOnClickListener(this);
		this.pay_money = (TextView) findViewById(R.id.pay_money);
		
		this.back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		// A no-argument Handler binds to the looper of the thread that builds it. init runs from
		// onCreate, so the handler updates views on the main thread. It must exist before the
		// worker starts, because the worker posts to it.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A missing field or malformed JSON throws out of this try. The views then keep
				// their layout text and no message is shown.
				try {
					switch (msg.what) {
					case -1:
						Toast.makeText(
								E_caer_Hg_Pay_SuccessActivity.this.getApplication(),
								getResources().getString(
										R.string.ehutong_http_error),
								Toast.LENGTH_SHORT).show();
						break;
					case 0:
						// ErrorCode 0 means the server accepted the query and Message holds the
						// reply JSON. Parsing result.toString() again yields an object whether
						// "result" arrives as a nested object or as a JSON string.
						if (jsonExchange.ErrorCode == 0) {
							JSONObject resultObj = new JSONObject(
									jsonExchange.Message);
							JSONObject rObj = new JSONObject(resultObj.get(
									"result").toString());

							String serviceDate = rObj.getString("serviceDate");
							String orderId = rObj.getString("orderId");
							String actuallyPayMoney = rObj.getString("actuallyPayMoney");
							String beginTime = rObj.getString("beginTime");
							
							// Only orderType "0" shows hospitalName; any other value, such as "1",
							// shows the address field.
							if(rObj.getString("orderType").equals("0")){
								address = rObj.getString("hospitalName");
							}else{
								address = rObj.getString("address");
							}
							String orderMoney = rObj.getString("orderMoney");
							order_money.setText("¥" + FileUtil.formatPrice(orderMoney));
							server_address.setText(address);
							// The date and start time are joined with no separator, so "D" and "T"
							// display as "DT".
							tv_time.setText(serviceDate + beginTime);
							tv_order_item.setText(rObj.getString("itemName"));
							order_number.setText(orderId);
							pay_money.setText("¥" + FileUtil.formatPrice(actuallyPayMoney));

						} else {
							Toast.makeText(
									E_caer_Hg_Pay_SuccessActivity.this.getApplication(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (Exception ex) {

				}
				super.handleMessage(msg);
			}
		};
		new Thread(new SmbitThread()).start();
	}

	// 子线程
	public class SmbitThread implements Runnable {
		public void run() {
			// A new Message has what = 0, and the State check sets it explicitly in either case.
			Message msg = new Message();
			try {
				JSONObject object = new JSONObject();
				// If the intent carries no orderId, toString throws on null. The catch then
				// reports it as -1, the same code as a network failure.
				object.put("orderId", getIntent().getStringExtra("orderId").toString());
				jsonExchange = JsonObjectFactory
						.HttpPostData(
								getResources()
										.getString(R.string.ehutong_url)
										+ "service/order/queryPayOrderInfo",
								object);
				if (jsonExchange.State == true) {
					// 访问成功
					msg.what = 0;
				} else if (jsonExchange.State == false) {
					msg.what = -1;
				}

			} catch (Exception ex) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			Intent intent = new Intent(
					E_caer_Hg_Pay_SuccessActivity.this.getApplication(),
					Ecare_HG_HomePage.class);
			// NEW_TASK with CLEAR_TASK drops every activity in the task, so the home page becomes
			// the only screen and Back cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		case R.id.success_tv:
			Intent homeIntent = new Intent(
					E_caer_Hg_Pay_SuccessActivity.this.getApplication(),
					Ecare_HG_HomePage.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
			break;
		}
	}
	
	/**
	 * The Back key gets the same home-page restart as the on-screen buttons instead of the default
	 * handling. Every other key goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(
					E_caer_Hg_Pay_SuccessActivity.this.getApplication(),
					Ecare_HG_HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
            ret = false;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
