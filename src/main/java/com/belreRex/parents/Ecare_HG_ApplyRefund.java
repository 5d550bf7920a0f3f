/*
 * Lets the user ask for a refund of an order. When the screen opens, findRefundThread fetches the
 * refundable amount for the order id, and `mHandler` shows it under what 2. The user picks one of
 * four reason buttons, which act as a single choice, and may type a description. OK opens a
 * confirm popup, whose `okListener` shows the loading dialog and runs ordersThread against
 * applyRefund. What 0 then opens the refund screen and closes this one. Both threads write the
 * shared `jsonExchange` field before posting, and the handler reads that field rather than
 * msg.obj.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.loadingDiaLogPopupwindow;

public class Ecare_HG_ApplyRefund extends E_caer_Hg_Activity implements
		View.OnClickListener {

	private Button btn_ok, btn_reason_1,btn_reason_2,btn_reason_3,btn_reason_4;
	private TextView text,apply_refund_money;
	private EditText refund_base_text,other_base_text;
	/**
	 * Reason code sent to the server; it stays null until a reason button is tapped, and OK is
	 * refused while it is null.
	 */
	private String refundReason = null;
	/**
	 * Holds the refundable amount parsed from the findRefundMoney result.
	 */
	private int money;
	private AlertPopupwindow alert;
	private JSONExchange jsonExchange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_apply_refund);

		init();
	}
	/**
	 * 事件
	 */
	private void init() {
		try {
			text = (TextView) findViewById(R.id.text);
			text.setOnClickListener(this);
			apply_refund_money = (TextView) findViewById(R.id.apply_refund_money);
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.back_button).setOnClickListener(this);
			btn_reason_1 = (Button) findViewById(R.id.btn_reason_1);
			btn_reason_1.setOnClickListener(this);
			btn_reason_2 = (Button) findViewById(R.id.btn_reason_2);
			btn_reason_2.setOnClickListener(this);
			btn_reason_3 = (Button) findViewById(R.id.btn_reason_3);
			btn_reason_3.setOnClickListener(this);
			btn_reason_4 = (Button) findViewById(R.id.btn_reason_4);
			btn_reason_4.setOnClickListener(this);
			mDialog = new loadingDiaLogPopupwindow(this);
			// The confirm popup runs `okListener` when the user accepts.
			alert = new AlertPopupwindow(this,okListener,"确认申请退款吗？");
	
			refund_base_text = (EditText)findViewById(R.id.refund_base_text);

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every result closes both the loading dialog and the confirm popup before it
					// is handled.
					super.handleMessage(msg);

					Ecare_HG_ApplyRefund.this.mDialog.dismiss();
					alert.dismiss();
					switch (msg.what) {
					// What 0 comes only from ordersThread, so `jsonExchange` holds the applyRefund
					// response here.
					case 0:
						if (jsonExchange.ErrorCode==0) 
						{
							try {
								Intent intent = new Intent(getApplication(), E_caer_Hg_Refund_SQActivity.class);
								startActivity(intent);
								finish();
							} catch (Exception e) {
							}
						}
						else {
							Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						break;

					// What 1 covers State false and any exception from either thread.
					case 1:
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						try {
							if (jsonExchange.ErrorCode==0) 
							{
								JSONObject jsonObject = new JSONObject(jsonExchange.Message);
								// "result" must parse as an integer; otherwise the catch skips the
								// amount display.
								money = Integer.parseInt(jsonObject.getString("result"));
								apply_refund_money.setText("¥"+FileUtil.formatPrice(jsonObject.getString("result")));
							}
							else {
								Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
						
						break;
					default:
						break;
					}
				}
			};
			// Started after `mHandler` is assigned because the thread posts its result to it.
			new Thread(new findRefundThread()).start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
		case R.id.btn_cancel:
			finish();
			setResult(1);
			break;
		case R.id.text:
			Intent intent = new Intent(getApplication(), E_care_HG_WebActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("isLoad", true);
			intent.putExtra("url", getResources().getString(R.string.share_url) + "mobile/procotol/procotol_refund.html");
			startActivity(intent);
			break;
		case R.id.btn_reason_1:
		case R.id.btn_reason_2:
		case R.id.btn_reason_3:
		case R.id.btn_reason_4:
			// Resets all four buttons to the unselected look, then marks only the tapped one.
			btn_reason_1.setBackgroundResource(R.drawable.radiobutton_orange_false_style);
			btn_reason_2.setBackgroundResource(R.drawable.radiobutton_orange_false_style);
			btn_reason_3.setBackgroundResource(R.drawable.radiobutton_orange_false_style);
			btn_reason_4.setBackgroundResource(R.drawable.radiobutton_orange_false_style);
			btn_reason_1.setTextColor(getResources().getColor(R.color.mygreen));
			btn_reason_2.setTextColor(getResources().getColor(R.color.mygreen));
			btn_reason_3.setTextColor(getResources().getColor(R.color.mygreen));
			btn_reason_4.setTextColor(getResources().getColor(R.color.mygreen));
			v.setBackgroundResource(R.drawable.radiobutton_orange_style);
			((Button)v).setTextColor(getResources().getColor(R.color.white));
			switch (v.getId()) {
			// Button 1 maps to "0" and buttons 2 to 4 map to "2" to "4"; no button sends "1".
			case R.id.btn_reason_1:
				refundReason ="0";
				break;
			case R.id.btn_reason_2:
				refundReason ="2";
				break;
			case R.id.btn_reason_3:
				refundReason ="3";
				break;
			case R.id.btn_reason_4:
				refundReason ="4";
				break;
			default:
				break;
			}
			break;
		case R.id.btn_ok:
			// A refund can only be confirmed after a reason has been chosen.
			if(refundReason==null){
				Toast.makeText(getApplicationContext(), "请选择退款理由", Toast.LENGTH_SHORT).show();
			}else{
				alert.showAtLocation(findViewById(R.id.title_view),Gravity.CENTER, 0, 0);
			}
			break;
		
		default:
			break;
		}
	}
	public class ordersThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId", getIntent().getStringExtra("orderId"));
				jsonObject.put("refundReason", refundReason);
				// refundDesc is the free text from refund_base_text and may be empty.
				jsonObject.put("refundDesc", refund_base_text.getText().toString());
					
				// Assigns the shared field before posting so that the handler can read it under
				// what 0.
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/applyRefund",jsonObject);
				if (jsonExchange.State) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	public class findRefundThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId", getIntent().getStringExtra("orderId"));
				// On success this posts what 2, which the handler treats as the refund amount.
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/findRefundMoney",jsonObject);
				if (jsonExchange.State) {
					msg.what = 2;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	private View.OnClickListener okListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The loading dialog stays up until `mHandler` dismisses it.
			mDialog.showAsDropDown(findViewById(R.id.title_view));
			new Thread(new ordersThread()).start();
		}
	};
}
