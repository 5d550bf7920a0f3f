/*
 * Resets a password using a phone number, an SMS code and a new password. Each field's watcher
 * toggles that field's clear button and calls checkButton, which enables submit only for valid
 * input. The code button starts CodeThread. On success CodeThread starts the CodeTrueThread
 * countdown, which drives CodeTrueHandler; on failure it reports to codeHandler, which re-enables
 * the button. Submit copies the three texts into fields and runs SmbitThread against
 * user/resetPassword, whose result reaches mHandler. The worker threads write jsonExchange and
 * codeJsonExchange before posting, and the handlers read them on the main thread.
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

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.ImageFactory.ClickAnimation;
import ui.MainDiaLogPopupwindow;
import ui.NetWorkUtils;

/**
 * 找回密码
 * Phone number, SMS code and a new password, with the checks and the countdown of the
 * registration screen. On success it opens the success screen and closes, so the success
 * screen's buttons return to login.
 */
public class Ecare_HG_Edit_Password extends Ecare_HG_EditView {

	private EditText phoneText, editpassword, editcode;
	private Button submit_button, CodeButton;
	private RelativeLayout login_clear_1 = null;// 验证码清空
	private RelativeLayout login_clear_2 = null;// 密码清空
	private RelativeLayout login_clear_3 = null;// 手机号清空
	private String PhoneText, CodeText, PasswordText;
	private JSONExchange jsonExchange;
	private JSONExchange codeJsonExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstances().addActivity(this);
		// 去掉标题栏, before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_edit_password);
		Dialog = new MainDiaLogPopupwindow(Ecare_HG_Edit_Password.this);
		init();
	}

	/**
	 * The submit button is enabled with at least 6 characters of code and password and a valid
	 * mobile number. Each watcher calls this.
	 */
	private void checkButton() {
		// "> 5" means at least 6 characters: a 5-digit code keeps the button disabled.
		if (editpassword.getText().length() > 5
				&& editcode.getText().length() > 5
				&& FileUtil.isMobileNO(phoneText.getText().toString())) {
			submit_button.setEnabled(true);
			submit_button.setBackgroundResource(R.drawable.e_button_style);
		} else {
			submit_button.setEnabled(false);
			submit_button.setBackgroundResource(R.drawable.e_button_disable_style);
		}
	}

	private void init() {
		login_clear_1 = (RelativeLayout) findViewById(R.id.btn_clear_1);
		login_clear_2 = (RelativeLayout) findViewById(R.id.btn_clear_2);
		login_clear_3 = (RelativeLayout) findViewById(R.id.btn_clear_3);
		phoneText = (EditText) findViewById(R.id.phoneText);
		editpassword = (EditText) findViewById(R.id.password_text);
		editcode = (EditText) findViewById(R.id.code_text);
		CodeButton = (Button) findViewById(R.id.newcode_button);
		submit_button = (Button) findViewById(R.id.submit_button);

		login_clear_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editcode.setText("");
			}
		});
		login_clear_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editpassword.setText("");
			}
		});
		login_clear_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				phoneText.setText("");
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		phoneText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows while the field has text. The focus listener below also
				// hides it when the field loses focus.
				if (phoneText.getText().length() > 0) {
					login_clear_3.setVisibility(View.VISIBLE);
				} else {
					login_clear_3.setVisibility(View.GONE);
				}
				checkButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		phoneText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Shown only when the field is focused and non-empty.
				if (hasFocus && phoneText.getText().length() > 0) {
					login_clear_3.setVisibility(View.VISIBLE);
				} else {
					login_clear_3.setVisibility(View.GONE);
				}
			}
		});

		editpassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editpassword.getText().length() > 0) {
					login_clear_2.setVisibility(View.VISIBLE);
				} else {
					login_clear_2.setVisibility(View.GONE);
				}
				checkButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		editpassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && editpassword.getText().length() > 0) {
					login_clear_2.setVisibility(View.VISIBLE);
				} else {
					login_clear_2.setVisibility(View.GONE);
				}
			}
		});

		editcode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editcode.getText().length() > 0) {
					login_clear_1.setVisibility(View.VISIBLE);
				} else {
					login_clear_1.setVisibility(View.GONE);
				}
				checkButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		editcode.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && editcode.getText().length() > 0) {
					login_clear_1.setVisibility(View.VISIBLE);
				} else {
					login_clear_1.setVisibility(View.GONE);
				}
			}
		});

		//获取验证码
		CodeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty input and a malformed number are checked separately, so each gets its own
				// message.
				if (phoneText.getText().toString().length() > 0) {
					if (FileUtil.isMobileNO(phoneText.getText().toString())) {
						// Disabled until the send fails or the countdown ends.
						CodeButton.setEnabled(false);
						CodeButton.setText("发送中...");
						CodeButton.setBackgroundResource(R.drawable.code_button_false_style);
						new Thread(new CodeThread(phoneText.getText().toString())).start();
					} else {
						Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//提交新密码
		submit_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageFactory.animateClickView(v, new ClickAnimation() {
					public void onClick(View v) {
						// Repeats checkButton's conditions at tap time before anything is sent.
						if ((editcode.getText().toString().length() > 5)
								&& (editpassword.getText().toString().length() > 5)
								&& (FileUtil.isMobileNO(phoneText.getText().toString()))) {
							if (NetWorkUtils.isNetworkConnected(Ecare_HG_Edit_Password.this)) {
								// The texts are copied on the UI thread. The worker reads these
								// fields, not the views.
								PhoneText = phoneText.getText().toString();
								CodeText = editcode.getText().toString();
								PasswordText = editpassword.getText().toString();
								Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
								new Thread(new SmbitThread()).start();
							} else {
								Toast.makeText(getApplicationContext(), "手机当前状态没有网络,请设置您的网络", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "验证码或手机号码格式不正确", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		// what 1: the server answered (arg1 = ErrorCode); what 2: no reply or an exception.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
				case 1:
					// arg1 carries the server's ErrorCode, so 0 is a successful reset. Any other
					// value shows the server's message from jsonExchange.
					if (msg.arg1 == 0) {
						Intent intent = new Intent(Ecare_HG_Edit_Password.this, Ecare_HG_Edit_Password_SetSuccess.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * 提交新密码
	 */
	public class SmbitThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userAccount", PhoneText);
				jsonObject.put("smscode", CodeText);
				jsonObject.put("password", PasswordText);
				jsonExchange = JsonObjectFactory.HttpPostData(
						getResources().getString(R.string.ehutong_url) + "service/user/resetPassword",
						jsonObject);
				if (jsonExchange.State) {
					msg.what = 1;
					// ErrorCode is copied into the message so the handler can branch on arg1.
					msg.arg1 = jsonExchange.ErrorCode;
				} else {
					msg.what = 2;
				}
			} catch (Exception e) {
				msg.what = 2;
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server to send an SMS code. On success the countdown starts; a rejection is
	 * what 2 with the server's message, no reply or an exception what 1.
	 */
	public class CodeThread implements Runnable {
		private String phone;

		public CodeThread(String phone) {
			this.phone = phone;
		}

		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userAccount", phone);
				codeJsonExchange = JsonObjectFactory.HttpPostData(
						getResources().getString(R.string.ehutong_url) + "service/user/sendSms",
						jsonObject);
				if (codeJsonExchange.State) {
					// On acceptance the countdown thread starts and run returns without messaging
					// codeHandler, so the button stays disabled until the countdown reaches 0.
					if (codeJsonExchange.ErrorCode == 0) {
						new Thread(new CodeTrueThread()).start();
						return;
					}
					msg.what = 2;
				} else {
					// Here the codes are the reverse of SmbitThread's: 1 is no reply or an
					// exception, 2 a server rejection.
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			codeHandler.sendMessage(msg);
		}
	}

	/**
	 * Counts 60 down to 0, one message a second; 0 unlocks the button.
	 */
	public class CodeTrueThread implements Runnable {

		public void run() {
			// Sends 61 messages, 60 down to 0. The sleep comes after each send, so the 0 arrives
			// about 60 seconds after the 60.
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
	 * Created when the activity is constructed on the main thread, so its messages are handled
	 * there and it may touch the button.
	 */
	final Handler CodeTrueHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: arg1 30 shows "已发送(30S)". At 0 the button is re-enabled and labelled for a
			// resend.
			if (msg.arg1 > 0) {
				CodeButton.setText("已发送(" + msg.arg1 + "S)");
			} else {
				CodeButton.setBackgroundResource(R.drawable.code_button_selected_style);
				CodeButton.setEnabled(true);
				CodeButton.setText("重新发送");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Either failure puts the button back to its enabled "get code" state.
	 */
	final Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), codeJsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
			}
			// Both failures restore the original "get code" label, while the end of the countdown
			// uses the resend label.
			CodeButton.setBackgroundResource(R.drawable.code_button_selected_style);
			CodeButton.setEnabled(true);
			CodeButton.setText("获取验证码");
			super.handleMessage(msg);
		}
	};
}
