/*
 * Registers a new account from a phone number, an SMS code and a password. Each of the three
 * fields has a text watcher that toggles its own clear button and applies the shared enable rule
 * to the register button. The code button starts CodeThread on a worker thread to request an SMS.
 * On success, CodeTrueThread counts down through CodeTrueHandler; on failure, codeHandler restores
 * the button. The register click checks the fields again, posts the account on a worker thread,
 * and stores the returned user locally on success. Results return to the main thread through
 * mHandler or handler, which read the shared jsonExchange field.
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.message.UmengRegistrar;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.ImageFactory.ClickAnimation;
import ui.MainDiaLogPopupwindow;
import ui.NetWorkUtils;

public class Ecare_HG_Registered_Code extends Ecare_HG_EditView {

		/**
		 * Filled in by init. The phone watcher also reads editpassword and editcode, which init
		 * assigns later, so this relies on no text change firing while init runs.
		 */
		private  EditText phoneText , editpassword , editcode ;

		private Button register_button , CodeButton;
		/**
		 * Clear buttons: 1 empties the code field, 2 the password field, 3 the phone field.
		 */
		private RelativeLayout  login_clear_1=null;
		private RelativeLayout  login_clear_2=null;
		private RelativeLayout  login_clear_3=null;
		/**
		 * device_token holds the Umeng registration id. It may be null when read in onCreate, so
		 * the register thread reads it again before sending.
		 */
		private String CodeText , PasswordText , device_token;
		/**
		 * Written by whichever worker thread ran last, either the SMS request or the register
		 * request. The handlers read its ErrorCode and ErrorMessage after that write.
		 */
		private JSONExchange jsonExchange;

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			App.getInstances().addActivity(this);
			// requestWindowFeature must run before setContentView, or Android throws when the
			// feature is requested.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dialog and mHandler are not declared in this class; they are inherited fields that
			// this activity assigns.
			Dialog = new MainDiaLogPopupwindow(Ecare_HG_Registered_Code.this);
			device_token=UmengRegistrar.getRegistrationId(getApplicationContext());
			setContentView(R.layout.activity_ecare_hg_register_code);
			this.init();
		}
		
		/**
		 * Looks up the views and wires every listener. It also assigns mHandler at the end, so a
		 * register result can only be delivered after init has finished.
		 */
		private void init(){
			
			login_clear_1=(RelativeLayout) findViewById(R.id.btn_clear_1);
			login_clear_2=(RelativeLayout) findViewById(R.id.btn_clear_2);
			login_clear_3=(RelativeLayout) findViewById(R.id.btn_clear_3);
			login_clear_1.setOnClickListener(new OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	editcode.setText("");
	            }
	        });
			
			login_clear_2.setOnClickListener(new OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	editpassword.setText("");
	            }
	        });
			
			login_clear_3.setOnClickListener(new OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	phoneText.setText("");
	            }
	        });
			
			findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
			phoneText = (EditText) findViewById(R.id.phoneText);
			phoneText.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(phoneText.getText().length() > 0){
						login_clear_3.setVisibility(View.VISIBLE) ;
					}else{
						login_clear_3.setVisibility(View.GONE) ;
					}
					// The same enable rule appears in all three watchers: at least 6 characters of
					// password and code plus a valid mobile number. Change all three together, and
					// the register button's click check as well.
					if(editpassword.getText().length() > 5 && 
							editcode.getText().length() > 5 && 
							FileUtil.isMobileNO(phoneText.getText().toString())){
						register_button.setEnabled(true);	
						register_button.setBackgroundResource(R.drawable.e_button_style);
						
					}else{
						register_button.setEnabled(false);
						register_button.setBackgroundResource(R.drawable.e_button_disable_style);
						
					}
					
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			// When focused, the phone clear button shows only for a valid mobile number. The text
			// watcher shows it for any non-empty text, so the two rules differ while typing.
			phoneText.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					
					if (hasFocus && FileUtil.isMobileNO(phoneText.getText().toString())) {  
						login_clear_3.setVisibility(View.VISIBLE) ; 
			            }  
			            else {  
			            	login_clear_3.setVisibility(View.GONE) ;  
			            }  					
				}
			});
			
			
			editpassword = (EditText) findViewById(R.id.password_text); 
			editpassword.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(editpassword.getText().length() > 0){
						login_clear_2.setVisibility(View.VISIBLE) ;
					}else{
						login_clear_2.setVisibility(View.GONE) ;
					}
					if(editpassword.getText().length() > 5 
							&& editcode.getText().length() > 5 
							&& FileUtil.isMobileNO(phoneText.getText().toString())){
						register_button.setEnabled(true);
						register_button.setBackgroundResource(R.drawable.e_button_style);

					}else{
						register_button.setEnabled(false);
						register_button.setBackgroundResource(R.drawable.e_button_disable_style);
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			editpassword.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && (editpassword.getText().length() > 0)) {  
						login_clear_2.setVisibility(View.VISIBLE) ; 
			            }  
			            else {  
			            	login_clear_2.setVisibility(View.GONE) ;  
			            }
				}
			});
			
			editcode = (EditText) findViewById(R.id.code_text); 
			CodeButton = (Button) findViewById(R.id.newcode_button);
			// Empty and malformed numbers each get their own toast, and no request is sent.
			CodeButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(phoneText.getText().toString().length() > 0){
						if(FileUtil.isMobileNO(phoneText.getText().toString())){
							// Disabling the button blocks repeat sends while the request is
							// pending. It is enabled again only by codeHandler on failure or by
							// CodeTrueHandler when the countdown reaches 0.
							CodeButton.setEnabled(false);
							CodeButton.setText("发送中...");
							CodeButton.setBackgroundResource(R.drawable.code_button_false_style);
							new Thread(new CodeThread()).start();
						}else {
							Toast.makeText(getApplicationContext(), "手机号码格式不正确",Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(getApplicationContext(), "手机号码不能为空",Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			register_button = (Button) findViewById(R.id.register_button); 
			editcode.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

					if(editcode.getText().length() > 0){
						login_clear_1.setVisibility(View.VISIBLE) ;
					}else{
						login_clear_1.setVisibility(View.GONE) ;
					}
					if(editpassword.getText().length() > 5 && 
							editcode.getText().length() > 5 && 
							FileUtil.isMobileNO(phoneText.getText().toString())){
						register_button.setEnabled(true);
						register_button.setBackgroundResource(R.drawable.e_button_style);

					}else{
						register_button.setEnabled(false);
						register_button.setBackgroundResource(R.drawable.e_button_disable_style);
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			editcode.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && (editcode.getText().length() > 0)) {  
						login_clear_1.setVisibility(View.VISIBLE) ; 
			            }  
			            else {  
			            	login_clear_1.setVisibility(View.GONE) ;  
			            }
				}
			});
			
			
			register_button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {

					ImageFactory.animateClickView(v, new ClickAnimation() {
						
						public void onClick(View v) {
							
							// Repeats the enable rule from the watchers, so a click is rejected
							// even if the button state is stale.
							if((editcode.getText().toString().length() > 5)&& 
									(editpassword.getText().toString().length() > 5)
									&& (FileUtil.isMobileNO(phoneText.getText().toString()))){
								CodeText = editcode.getText().toString();
								PasswordText = editpassword.getText().toString();
								if(NetWorkUtils.isNetworkConnected(Ecare_HG_Registered_Code.this)) {
									Dialog.showAtLocation(findViewById(R.id.title_list),Gravity.TOP, 0, 0);
									// The network call runs off the main thread. Results come back through
									// mHandler (any server reply) or handler (no reply or an error).
									new Thread(){
										public void run() {
											try{
												if(device_token == null){
													device_token=UmengRegistrar.getRegistrationId(getApplicationContext());
												}
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("userAccount", phoneText.getText());
												jsonObject.put("smscode", CodeText);
												jsonObject.put("password", PasswordText);
												jsonObject.put("deviceType", "android");
												jsonObject.put("deviceToken", device_token);
												// cityCode is a fixed value; the user cannot set it.
												jsonObject.put("cityCode", "310100");
												jsonObject.put("registerChannel", FileUtil.getAppMetaData(Ecare_HG_Registered_Code.this, "UMENG_CHANNEL"));
												jsonExchange = JsonObjectFactory.HttpPostData(
														getResources()
																.getString(
																		R.string.ehutong_url)
																+ "service/user/regist",
														jsonObject);
												if(jsonExchange.State) {
													// On ErrorCode 0 the reply's Message is parsed as
													// JSON. Its result object must hold userId,
													// invitationCode and userAccount, or get throws and
													// the catch reports a generic error through handler.
													// No row is stored in that case.
													if(jsonExchange.ErrorCode == 0) {	
														JSONObject jsonObjectR = new JSONObject(jsonExchange.Message);
														JSONObject resultObj = new JSONObject(jsonObjectR.get("result").toString());
														serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext()); 
														UserClass userClass = new UserClass();
														userClass.setUserId(resultObj.get("userId").toString());
														userClass.setInvitationCode(resultObj.get("invitationCode").toString());
														userClass.setNickName("");
														// The new local user starts with an empty nickname
														// and head image and a fixed unverified real-name
														// label.
														userClass.setRealName("未认证");
														userClass.setHeadImage("");
														userClass.setUserAccount(resultObj.get("userAccount").toString());
														sqliteCRUD.insert(userClass);
													}	
													// Any reply the server answers, success or not, goes
													// to mHandler with ErrorCode in arg1. mHandler
													// treats arg1 == 0 as success.
													Message msg = new Message();
													msg.arg1=jsonExchange.ErrorCode;
													mHandler.sendMessage(msg);
												}else if (jsonExchange.State==false) {
													Message msg = new Message();
													handler.sendMessage(msg);
												}
										}catch (Exception e) {
											handler.sendMessage(new Message());
										}
									}
								}.start() ;
								}else{
									Toast.makeText(getApplicationContext(), "手机当前状态没有网络,请设置您的网络", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getApplicationContext(), "验证码或手机号码格式不正确", Toast.LENGTH_SHORT).show();
							}
						}
					}) ;
				}
			});
			
			
			mHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					Dialog.dismiss();
					// On success the home page opens with NEW_TASK | CLEAR_TASK, which clears the
					// back stack so Back cannot return to registration.
					if(msg.arg1== 0) {
						Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Ecare_HG_Registered_Code.this,Ecare_HG_HomePage.class);
						intent.putExtra("key", "yes");
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}else {
						// A non-zero code shows the server's ErrorMessage taken from the shared
						// jsonExchange.
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
				};
			};
		}
		
		/**
		 * Handles transport failure of the register request, or an error in its thread: it shows
		 * the generic error and closes the progress dialog.
		 */
		final Handler handler = new Handler(){
			// The message content is not read; any message produces the same toast and dismisses
			// the dialog.
			public void handleMessage(android.os.Message msg) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
				Dialog.dismiss();
				super.handleMessage(msg);
			};
		};
		/**
		 * Receives countdown ticks from CodeTrueThread. A positive arg1 shows the remaining
		 * seconds on the button. arg1 == 0 restores the selectable style and the resend label and
		 * re-enables the button.
		 */
		final Handler CodeTrueHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.arg1 > 0){
					CodeButton.setText("已发送("+msg.arg1+"S)");
				}else{
					CodeButton.setBackgroundResource(R.drawable.code_button_selected_style);
					CodeButton.setEnabled(true);
					CodeButton.setText("重新发送");
				}
				super.handleMessage(msg);
			};
		};
		
		// 打开服务协议页面
		public void RegisteredUrl(View v) {
			Intent intent = new Intent(Ecare_HG_Registered_Code.this, E_care_HG_WebActivity.class);
			intent.putExtra("title", "示例服务协议");
			intent.putExtra("isLoad", true) ;
			intent.putExtra("url", this.getResources().getString(R.string.share_url)+"mobile/procotol/procotol_user.html");
			startActivity(intent);
		}
		
		/**
		 * Sends the SMS-code request for the current phone number. Only a successful reply starts
		 * the countdown. A server error reports what=2 to codeHandler, and a transport failure or
		 * exception reports what=1.
		 */
		public class CodeThread implements Runnable {

			public void run() {
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userAccount", phoneText.getText().toString());
					jsonExchange = JsonObjectFactory.HttpPostData(
							getResources()
									.getString(
											R.string.ehutong_url)
									+ "service/user/sendSms",
							jsonObject);
					if(jsonExchange.State) {
						if(jsonExchange.ErrorCode == 0) {	
							// Runs the countdown on yet another thread so this one ends at once.
							// The code button stays disabled until the countdown reaches 0.
							new Thread(new CodeTrueThread()).start();
						}else {	
							Message msg = new Message();
							msg.what = 2;
							codeHandler.sendMessage(msg);
						}
					}else {
						Message msg = new Message();
						msg.what = 1;
						codeHandler.sendMessage(msg);
					}
				}catch(Exception e){
					Message msg = new Message();
					msg.what = 1;
					codeHandler.sendMessage(msg);
				}
			}			
		}
		
		
		/**
		 * Sends one tick per second from 60 down to 0 inclusive: 61 messages. For example, the
		 * first tick shows 60, and the tick sent about 60 s later carries 0 and re-enables the
		 * button.
		 */
		public class CodeTrueThread implements Runnable {

			public void run() {

				int count = 60;
				while (count >= 0) {
					try {
						Message message = new Message();
						message.arg1 = count;
						CodeTrueHandler.sendMessage(message);
						Thread.sleep(1000L);
						count--;
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * what == 1 shows the generic network error, and what == 2 shows the server's
		 * ErrorMessage. Any other value shows no toast, but the button is reset in every case.
		 */
		final Handler codeHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
				}else if(msg.what == 2){
					Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
				}
				CodeButton.setBackgroundResource(R.drawable.code_button_selected_style);
				CodeButton.setEnabled(true);
				// Resets the button to its initial label rather than the resend label, because no
				// code was sent.
				CodeButton.setText("获取验证码");
				super.handleMessage(msg);
			};
		};
}
