/*
 * Signs the user in with a phone number and password, stores the returned profile in the local
 * database and opens the home page as a fresh task. Text watchers on both fields toggle the clear
 * buttons and move focus to the password once the phone number passes FileUtil.isMobileNO. They
 * enable the login button only when the number is valid and the password is longer than five
 * characters. A login click copies the field texts, shows the progress popup and runs SmbitThread,
 * whose message to mHandler leads to navigation or a toast.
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

import ui.MainDiaLogPopupwindow;
import ui.NetWorkUtils;

public class Ecare_HG_Login extends Ecare_HG_EditView implements View.OnClickListener {

	private String PhoneText;// 账户输入

	private String PasswordText;// 密码输入

	private JSONExchange jsonExchange;// 解析json数据

	private Button loginButton;

	private EditText editphone;

	private EditText editpassword;

	private RelativeLayout login_clear_1;// 账户清空

	private RelativeLayout login_clear_2;

	/**
	 * Push registration id from UmengRegistrar; it may be null at creation, so SmbitThread fetches
	 * it again before sending.
	 */
	private String device_token;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_login);
		// 提示子窗体
		Dialog = new MainDiaLogPopupwindow(this);

		// 获取设备ID
		device_token = UmengRegistrar.getRegistrationId(getApplicationContext());

		// 初始
		init();

	}

	/**
	 * 初始化句柄
	 * 
	 */
	private void init() {

		// 监听编辑状态的清空事件
		login_clear_1 = (RelativeLayout) findViewById(R.id.btn_clear_1);
		login_clear_2 = (RelativeLayout) findViewById(R.id.btn_clear_2);

		// 清空的图标点击事件1
		login_clear_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the phone watcher, which hides this button and disables
				// login.
				editphone.setText("");
			}
		});

		// 清空的图标点击事件2
		login_clear_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editpassword.setText("");
			}
		});

		editphone = (EditText) findViewById(R.id.phoneText);

		editphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (editphone.getText().length() > 0) {
					login_clear_1.setVisibility(View.VISIBLE);
				} else {
					login_clear_1.setVisibility(View.GONE);
				}

				// 获取到焦点
				if (editpassword.getText().length() == 0
						&& FileUtil.isMobileNO(editphone.getText().toString())) {
					// Jumps to the password field as soon as the typed phone text is a valid
					// mobile number and no password is entered yet.
					editpassword.requestFocus();
				}

				// Same rule as the password watcher: a valid number with a 6-character password
				// enables login, 5 characters keeps it disabled.
				if (editpassword.getText().length() > 5
						&& FileUtil.isMobileNO(editphone.getText().toString())) {
					loginButton.setEnabled(true);
					loginButton
							.setBackgroundResource(R.drawable.e_button_style);
				} else {
					loginButton.setEnabled(false);
					loginButton
							.setBackgroundResource(R.drawable.e_button_disable_style);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows only while its field has focus and holds text.
				if ((hasFocus) && (editphone.getText().length() > 0)) {
					login_clear_1.setVisibility(View.VISIBLE);
				} else {
					login_clear_1.setVisibility(View.GONE);
				}
			}
		});

		editpassword = (EditText) findViewById(R.id.password_text);

		editpassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (editpassword.getText().length() > 0) {
					login_clear_2.setVisibility(View.VISIBLE);
				} else {
					login_clear_2.setVisibility(View.GONE);
				}
				// Rechecked on every password edit so the button follows both fields.
				if (editpassword.getText().length() > 5
						&& FileUtil.isMobileNO(editphone.getText().toString())) {
					loginButton.setEnabled(true);
					loginButton
							.setBackgroundResource(R.drawable.e_button_style);
				} else {
					loginButton.setEnabled(false);
					loginButton
							.setBackgroundResource(R.drawable.e_button_disable_style);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if ((hasFocus) && (editpassword.getText().length() > 0)) {
					login_clear_2.setVisibility(View.VISIBLE);
				} else {
					login_clear_2.setVisibility(View.GONE);
				}
			}
		});
		// 设置注册按钮
		findViewById(R.id.register_button).setOnClickListener(this);
		// 设置找回密码
		findViewById(R.id.changepassword).setOnClickListener(this);
		// 设置登录
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);

		// Created on the UI thread, so SmbitThread's results are handled on the main looper.
		mHandler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before any branch, so the popup closes on success, server error and
				// network failure alike.
				Dialog.dismiss(); // 重新提交时，去掉之前一次的提示框

				switch (msg.what) {
				case 1:
					Intent intent = new Intent(Ecare_HG_Login.this,
							Ecare_HG_HomePage.class);
					intent.putExtra("key", "yes");
					// NEW_TASK with CLEAR_TASK clears the back stack, so back from the home page
					// does not return to the login screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					break;
				case 2:
					// what 2: the server answered with a non-zero ErrorCode, and its ErrorMessage
					// is shown.
					Toast.makeText(getApplication(),
							jsonExchange.ErrorMessage, Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:

					// 网络请求失败
					Toast.makeText(getApplicationContext(),
							getResources().getString(
									R.string.ehutong_http_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.changepassword:
			Intent intent = new Intent(Ecare_HG_Login.this,
					Ecare_HG_Edit_Password.class);
			startActivity(intent);
			break;
		case R.id.login_button:

			// The network is checked before the fields; a click without a connection only shows a
			// toast.
			if (NetWorkUtils.isNetworkConnected(Ecare_HG_Login.this)) {
				// 按了登录
				if (editphone.getText().toString().length() > 0
						&& editpassword.getText().toString().length() > 0) {
					// 账户
					PhoneText = editphone.getText().toString();
					// 密码
					PasswordText = editpassword.getText().toString();
					// The popup is shown before the thread starts and is dismissed by mHandler
					// when the result arrives.
					Dialog.showAtLocation(findViewById(R.id.title_list),
							Gravity.TOP, 0, 0);
					new Thread(new SmbitThread()).start(); // 开启线程，提交数据
				} else {
					Toast.makeText(getApplicationContext(), "账户和密码不能为空",
							Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(getApplicationContext(), "手机当前状态没有网络,请设置您的网络",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_button:
			// 按了注册
			Intent registerIntent = new Intent(Ecare_HG_Login.this,
					Ecare_HG_Registered_Code.class);
			startActivity(registerIntent);
			break;
		}

	}

	/**
	 * 开启线程,提交数据
	 * 
	 */
	public class SmbitThread implements Runnable {

		/**
		 * Posts userAccount, password, deviceType "android" and deviceToken as JSON to
		 * service/user/login. State true with ErrorCode 0 stores the user and posts what 1, State
		 * true with another code posts 2, and State false or any exception posts 3.
		 */
		public void run() {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userAccount", PhoneText);
				jsonObject.put("password", PasswordText);
				jsonObject.put("deviceType", "android");
				if (device_token == null) {
					device_token = UmengRegistrar
							.getRegistrationId(getApplicationContext());
				}
				jsonObject.put("deviceToken", device_token);
				jsonExchange = JsonObjectFactory
						.HttpPostData(getResources().getString(
								R.string.ehutong_url)
								+ "service/user/login", jsonObject);
				if (jsonExchange.State == true) {

					if (jsonExchange.ErrorCode == 0) {
						JSONObject jsonObjectR = new JSONObject(
								jsonExchange.Message);
						// 获取result对象
						JSONObject resultObj = new JSONObject(jsonObjectR.get(
								"result").toString());

						serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(
								getApplicationContext());
						UserClass userClass = new UserClass();
						// userId, invitationCode and userAccount must be present; a missing one
						// throws and ends as what 3.
						userClass.setUserId(resultObj.get("userId").toString());
						userClass.setInvitationCode(resultObj.get(
								"invitationCode").toString());
						// Every login stores the same fixed default nickname.
						userClass.setNickName("无名氏");
						// Null or absent optional fields fall back to an empty string, or 0 for
						// age and sex; a non-numeric age or sex throws and ends as what 3.
						if (resultObj.isNull("headImage")) {
							userClass.setHeadImage("");
						} else {
							userClass.setHeadImage(resultObj.get("headImage")
									.toString());
						}
						if (resultObj.isNull("realName")) {
							userClass.setRealName("");
						} else {
							userClass.setRealName(resultObj.get("realName")
									.toString());
						}
						userClass.setUserAccount(resultObj.get("userAccount")
								.toString());
						if (resultObj.isNull("age")) {
							userClass.setAge(0);
						} else {
							userClass.setAge(Integer.parseInt(resultObj.get(
									"age").toString()));
						}
						if (resultObj.isNull("sex")) {
							userClass.setSex(0);
						} else {
							userClass.setSex(Integer.parseInt(resultObj.get(
									"sex").toString()));
						}

						// The user row is written before what 1 is posted, so it exists by the
						// time the home page starts.
						sqliteCRUD.insert(userClass);

						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} else if (jsonExchange.State == false) {

					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);

				}
			} catch (Exception ex) {

				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);

			}
		}

	}

}
