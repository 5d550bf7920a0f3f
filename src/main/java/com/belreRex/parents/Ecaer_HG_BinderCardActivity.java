/*
 * Collects a bank card binding form and posts it to the server. The holder's real name comes from
 * the local user record, the bank and city come back from two picker screens through
 * onActivityResult, and the card number is typed in; checkButton enables submit only when all four
 * are filled. Submitting checks the number, shows a popup and runs binderCardRunnable on a new
 * thread. That thread stores the reply in jsonExchange and posts a message. The handler then
 * dismisses the popup on the main thread and either opens the success screen or shows a toast.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.StringUtils;
import factory.SysApplication;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;

/**
 *
 * 绑定银行卡
 */
public class Ecaer_HG_BinderCardActivity extends E_caer_Hg_Activity{
	LinearLayout linear_selectbank;
	RelativeLayout back_button;
	TextView user_name;
	Button confirm_button;//提交
	JSONExchange jsonExchange;
	UserClass userClass;
	TextView text_openbank;//-----开户行
	TextView bank_city;//-开户城市
	EditText card_number;//----卡号
	Boolean isTimer=false;
	boolean cardNumberEdit=false;
	LinearLayout linear_selectcity;//选择开户地址
	/**
	 * Sent as the "type" extra to the success screen, where 1 selects the bind-success texts.
	 */
	int binderCard=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_bindercard);
		// Registers this screen with SysApplication, the same object whose exit the success screen
		// calls.
		SysApplication.getInstance().addActivity(this);
		Dialog=new MainDiaLogPopupwindow(Ecaer_HG_BinderCardActivity.this);
		linear_selectbank=(LinearLayout)findViewById(R.id.linear_selectbank);
		back_button=(RelativeLayout) findViewById(R.id.back_button);
		user_name=(TextView) findViewById(R.id.user_name);
		confirm_button=(Button) findViewById(R.id.confirm_button);
		text_openbank=(TextView) findViewById(R.id.text_openbank);
		bank_city=(TextView) findViewById(R.id.bank_city);
		card_number=(EditText) findViewById(R.id.card_number);
		linear_selectcity=(LinearLayout) findViewById(R.id.linear_selectcity);//选择开户地址
		init();
	}
	
	private void init(){
		try {
			serveSqliteCRUD sqliteCRUD=new serveSqliteCRUD(getApplicationContext());
			userClass=sqliteCRUD.query();
			// The name is shown only when both id and real name are stored; otherwise user_name
			// keeps its layout text, and if that is empty checkButton keeps submit disabled.
			if(userClass.getUserId()!=null&&userClass.getRealName()!=null){
				user_name.setText(userClass.getRealName());
			}
		} catch (Exception e) {
			// A failed query is only logged, leaving userClass unset; if the runnable later hits
			// an exception through it, that exception is caught and reported as message 1.
			e.printStackTrace();
		}
		linear_selectbank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Ecaer_HG_BinderCardActivity.this,Ecaer_HG_SelectBankActivity.class);
				// Request code 1; onActivityResult ignores request codes and expects the bank
				// picker to return RESULT_OK with a "bank" extra.
				startActivityForResult(intent, 1);
			}
		});
		
		linear_selectcity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplication(),Ecaer_HG_SelectCityActivity.class);
				// Request code 0; the city picker's answer is recognised by RESULT_CANCELED
				// carrying a "city" extra.
				startActivityForResult(intent, 0);
			}
		});
		back_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		card_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-evaluated on every edit, so clearing the card number disables submit again.
				checkButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bankCardFlag=false;
				// An empty field skips checkBankCard and falls through to the error toast.
				if(card_number.getText().toString().length()>0){
					bankCardFlag = StringUtils.checkBankCard(card_number.getText().toString());
				}
				if(bankCardFlag){
					// The popup stays up until the handler dismisses it, which it does for every
					// message the runnable posts.
					Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
					new Thread(new binderCardRunnable()).start();
				}else{
					Toast.makeText(getApplication(), "请输入正确的银行卡号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Assigned in init, before any click can start the runnable, and built on the main thread,
		// so handleMessage's toasts and navigation run there.
		mHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
					// Sent when the request fails.
					case 1:
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
						isTimer=false;
						break;
					case 2:
						isTimer=false;
						// jsonExchange was written by the worker thread before it posted this
						// message.
						if(jsonExchange.ErrorCode==0){
							Intent intent = new Intent(Ecaer_HG_BinderCardActivity.this,Ecaer_HG_BinderCardSuccessActivity.class);
							intent.putExtra("type", binderCard);
							startActivity(intent);
						}else{
							Toast.makeText(Ecaer_HG_BinderCardActivity.this,jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
			}
		};
	}
	/**
	 * 链接协议
	 * @param view
	 */
	public void btnCardUrl(View view){
		Intent intent=new Intent(this, E_care_HG_WebActivity.class);
		intent.putExtra("title", "绑定银行卡服务协议");
		intent.putExtra("isLoad", true);
		// The agreement page address is the share_url resource followed by a fixed path.
		intent.putExtra("url", getResources().getString(R.string.share_url)+"mobile/procotol/procotol_card.html");
		startActivity(intent);
	}

	//检查按钮是否可用
	private void checkButton(){
		// All four texts must be non-empty; for example, with bank and card number filled but city
		// empty, the button stays disabled with the disabled style.
		if(user_name.getText().toString().length()>0&&
				text_openbank.getText().toString().length()>0&&
				bank_city.getText().toString().length()>0&&
				card_number.getText().length()>0){
			confirm_button.setBackgroundResource(R.drawable.e_button_style);
			confirm_button.setEnabled(true);
		}else{
			confirm_button.setBackgroundResource(R.drawable.e_button_disable_style);
			confirm_button.setEnabled(false);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode: RESULT_OK is taken as the bank picker and
		// RESULT_CANCELED as the city picker, so each picker must return its own code to fill the
		// right field.
		switch (resultCode) {
		case RESULT_OK://开户行
			// This branch reads the extras with no null check, so a RESULT_OK return must carry
			// data.
			Bundle bundle=data.getExtras();
			text_openbank.setText(bundle.getString("bank"));
			checkButton();
			break;
		case RESULT_CANCELED://城市
			// 返回键取消时没有数据
			if(data!=null&&data.getStringExtra("city")!=null){
				bank_city.setText(data.getStringExtra("city").toString());
				checkButton();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs off the main thread and reads the form views and userClass directly; its only outputs
	 * are jsonExchange and one message to mHandler.
	 */
	public class binderCardRunnable implements Runnable{
		public void run() {
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("realName", userClass.getRealName());
				jsonObject.put("bankNumber", card_number.getText().toString().trim());
				jsonObject.put("bankName", text_openbank.getText().toString().trim());
				// Unlike the other text fields, the city is sent untrimmed.
				jsonObject.put("bankCity", bank_city.getText().toString());
				jsonExchange= JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userBank/add", jsonObject);
				// State false, or an exception, means the request itself failed and posts message
				// 1. Any server reply posts message 2, which shows ErrorMessage for a nonzero
				// ErrorCode.
				if(jsonExchange.State){
					if(jsonExchange.ErrorCode==0){
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}
				}else{
					Message msg=new Message();
					msg.what=1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.what=1;
				mHandler.sendMessage(msg);
			}
		}
		
	}
}
