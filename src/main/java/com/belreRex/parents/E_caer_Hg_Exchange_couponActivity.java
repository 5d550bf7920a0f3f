package com.belreRex.parents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;

/**
 * 兑换优惠劵
 * Started by Ecare_HG_CouponAll_List for request 5. The user enters an exchange code; when the
 * server accepts it the result is RESULT_OK, which makes the coupon list reload its usable coupons.
 * Back and the back button finish without RESULT_OK.
 */
public class E_caer_Hg_Exchange_couponActivity extends E_caer_Hg_Activity implements
		View.OnClickListener {

	private EditText exchange_code;// 兑换码
	private Button btn_ok;// 兑换
	private UserClass userClass;
	private JSONExchange jsonExchange;
	private String exchangeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecaer_hg_exchange_coupon);
		init();
	}

	private void init() {
		try {
			serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
			userClass = sqliteCRUD.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange_code = (EditText) findViewById(R.id.exchange_code);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		Dialog = new MainDiaLogPopupwindow(E_caer_Hg_Exchange_couponActivity.this);

		// 0 is the server's reply to the exchange; 1 is a failed request or an exception in the
		// thread. The dialog is closed for both.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				btn_ok.setEnabled(true);
				switch (msg.what) {
				case 0:
					if (jsonExchange.ErrorCode == 0) {
						Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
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
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_ok:
			exchangeCode = exchange_code.getText().toString().trim();
			if (exchangeCode.length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入兑换码", Toast.LENGTH_SHORT).show();
			} else if (JsonObjectFactory.isHttpConnected(E_caer_Hg_Exchange_couponActivity.this, findViewById(R.id.title_view))) {
				// The button stays disabled until the reply arrives, so one code is sent once.
				btn_ok.setEnabled(false);
				Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
				new Thread(new ExchangeThread()).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the user's phone number (the account CouponAll lists coupons for) and the code.
	 */
	public class ExchangeThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("phoneNumber", userClass.getUserAccount());
				jsonObject.put("exchangeCode", exchangeCode);
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)
						+ "service/userCoupon/exchange", jsonObject);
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
}
