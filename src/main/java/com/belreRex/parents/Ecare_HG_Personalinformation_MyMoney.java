/*
 * Shows the user's wallet: the balance, the real-name verification state and the bank-card
 * binding, fetched from the server on a worker thread and drawn on the main thread through
 * mHandler. The first window focus loads the user from the local SQLite store, creates the loading
 * and timeout popups and starts the request, but only if the connection check passes. onRestart
 * and a result code of 1 fetch again. SmbitThread stores the response in jsonExchange and posts
 * what=1 on success or 2 on failure. The handler parses it into amount, authStatus and
 * bindingBank, which onClick reads to choose the next screen.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class Ecare_HG_Personalinformation_MyMoney extends Ecare_HG_EditView implements View.OnClickListener
{
	
	private RelativeLayout back_button;
	private LinearLayout money_details,take_money,btn_mybankcard,btn_userauth;
	private UserClass userClass;
	private JSONExchange jsonExchange;
	private TextView cardstatus_text,text_money,approve_text;
	private String amount;
	/**
	 * authStatus -1, 0, 1 and 2 mean unverified, under review, verified and failed; bindingBank 0
	 * is unbound and 1 is bound. Before the first load, taps act as if the user is unverified and
	 * unbound.
	 */
	private int authStatus=-1,bindingBank=0;
	//重新加载
	private View.OnClickListener updateListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The timeout popup's retry action uses this: it shows the loading popup again and
			// repeats the wallet request.
			Dialog.showAsDropDown(findViewById(R.id.title_list));
			new Thread(new SmbitThread()).start();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_mymoney);
		init();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The Dialog == null check makes this block run once, because Dialog is set below. If the
		// connection check fails, nothing loads and userClass stays null.
		if(hasFocus&&Dialog==null&&JsonObjectFactory.isHttpConnected(
				Ecare_HG_Personalinformation_MyMoney.this,findViewById(R.id.title_list)))
		{
			serveSqliteCRUD sqliteCRUD=new serveSqliteCRUD(getApplicationContext());//获得用户ID
			userClass=sqliteCRUD.query();
			Dialog=new MainDiaLogPopupwindow(Ecare_HG_Personalinformation_MyMoney.this);
			mTimeout=new loadingTimeoutPopupwindow(Ecare_HG_Personalinformation_MyMoney.this, updateListener);
			Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
			new Thread(new SmbitThread()).start();
		}
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private void init() {
		try
		{
			back_button=(RelativeLayout)findViewById(R.id.back_button);
			money_details=(LinearLayout)findViewById(R.id.money_details);
			take_money=(LinearLayout)findViewById(R.id.take_money);
			btn_mybankcard=(LinearLayout)findViewById(R.id.btn_mybankcard);
			btn_userauth=(LinearLayout)findViewById(R.id.btn_userauth);
			cardstatus_text=(TextView)findViewById(R.id.cardstatus_text);
			text_money=(TextView)findViewById(R.id.text_money);
			approve_text=(TextView)findViewById(R.id.approve_text);
			back_button.setOnClickListener(this);
			money_details.setOnClickListener(this);
			take_money.setOnClickListener(this);
			btn_mybankcard.setOnClickListener(this);
			btn_userauth.setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The Handler is created on the main thread, so messages from SmbitThread are handled on
		// the UI thread, where the views may be changed.
		mHandler=new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try
				{
					// Both popups are dismissed before the outcome is checked, so neither stays on
					// screen after success, error or timeout.
					Dialog.dismiss();
					mTimeout.dismiss();
					switch(msg.what)
					{
					case 1:
						if(jsonExchange.ErrorCode==0)
						{
							// Message holds JSON with a "result" object carrying amount,
							// authStatus and bindingBank. For example, authStatus "2" shows "认证失败"
							// in red. A missing key or a bad number throws, is caught below, and
							// leaves the earlier field values in place.
							JSONObject jsonObj=new JSONObject(jsonExchange.Message);
							JSONObject jsonObject=new JSONObject(jsonObj.get("result").toString());
							amount=jsonObject.get("amount").toString();
							authStatus=Integer.parseInt(jsonObject.get("authStatus").toString());
							bindingBank=Integer.parseInt(jsonObject.get("bindingBank").toString());
							text_money.setText("¥"+FileUtil.formatPrice(amount));
							switch(authStatus)
							{
							case -1:
								approve_text.setText("未认证");
								break;
								case 0:
									approve_text.setText("审核中");
									break;
									case 1:
										approve_text.setText("已认证");
										break;
										case 2:
											approve_text.setText("认证失败");
											approve_text.setTextColor(Color.RED);
											break;
							}
							switch(bindingBank)
							{
							case 0:
								cardstatus_text.setText("未绑定");
								break;
								case 1:
									cardstatus_text.setText("已绑定");
									break;
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case 2:
						mTimeout.showAsDropDown(findViewById(R.id.title_list));
						break;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		};
	}
	
	

	/** Back from a card, auth or withdrawal screen: the wallet is loaded again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		// A non-null Dialog means the first load already set userClass. A restart before that is
		// skipped, and the first focus does the load instead.
		if (Dialog != null) new Thread(new SmbitThread()).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Only 1 shows the loading popup and fetches
		// again; any other code is ignored.
		switch(resultCode)
		{
		case 1:
			Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
			new Thread(new SmbitThread()).start();
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back_button:
			finish();
			break;
		case R.id.money_details:
			startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecare_HG_Personalinformation_MyMoneyDetails.class));
			break;
			case R.id.take_money:
			// Withdrawal needs a bound card. The balance is passed as the formatted "money" extra.
			if(bindingBank==1)
			{
				Intent intent=new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecare_HG_Personalinformation_TakeMyMoney.class);
				intent.putExtra("money", FileUtil.formatPrice(amount));
				startActivity(intent);
			}
			else
				Toast.makeText(getApplicationContext(), "请先绑定银行卡。", Toast.LENGTH_SHORT).show();
			break;
			case R.id.btn_mybankcard:
				// Only authStatus values other than -1, 0 and 2 reach the card screens. From
				// there, bindingBank 0 opens binding and 1 opens the card-status query.
				if(authStatus==-1||authStatus==2||authStatus==0)
					Toast.makeText(getApplicationContext(), "请先通过实名认证再来绑定银行卡。", Toast.LENGTH_SHORT).show();
				else
				{
						switch(bindingBank)
						{
							case 0:	
								startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_BinderCardActivity.class));
								break;
							case 1:
								startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_QueryCardStatusActivity.class));
								break;
						}
				}
				break;
			case R.id.btn_userauth:
						// Statuses 0 and 1 both open the details screen. Any value outside -1..2
						// does nothing.
						switch(authStatus)
						{
							case -1:
								startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_QualificationCertification_Many_Activity.class));
								break;
								case 0:
									startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_QualificationCertification_Many_DetailsActivity.class));
									break;
									case 1:
										startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_QualificationCertification_Many_DetailsActivity.class));
										break;
										case 2:
											startActivity(new Intent(Ecare_HG_Personalinformation_MyMoney.this,Ecaer_HG_Qualification_FailActivity.class));
											break;
						}
				break;
		}
		
	}
	
	public class SmbitThread implements Runnable
	{

		@Override
		public void run() {
			try
			{
				Message msg=new Message();
				// The URL is the base string resource plus "service/user/myWallet/" plus the user
				// id, so id 42 ends in ".../myWallet/42". Any exception here, such as a null
				// userClass, is sent as what=2 and shows the timeout popup with its retry.
				jsonExchange=JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)+
						"service/user/myWallet/"+userClass.getUserId());
				// The else-if only tests !State, so every message gets what 1 or 2.
				if(jsonExchange.State)
				{
					msg.what=1;
				}
				else if(!jsonExchange.State)
				{
					msg.what=2;
				}
				mHandler.sendMessage(msg);
			}
			catch(Exception e)
			{
				mHandler.sendEmptyMessage(2);
			}

		}

	}
}
