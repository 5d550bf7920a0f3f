/*
 * Provides a form for adding or editing one service object (name, phone, age, sex) and posts it to
 * the server on a background thread. init reads the "isAdd" extra; for edits it prefills the
 * fields and keeps archivesId. Saving validates the input, shows the loading popup and starts
 * SmbitThread, which posts to the add or update endpoint. The worker stores the reply in
 * jsonExchange and signals mHandler when the exchange succeeds, or handler when it fails or
 * throws; both handlers dismiss the popup on the main thread.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;

public class Ecare_HG_ServiceObjectEdit extends Ecare_HG_EditView{

	private TextView user_phone_text; //用户电话号码
	private EditText user_name_text;  //用户名称
	private EditText user_age_text; //用户年龄
	/**
	 * Kept in step with the radio group by the listener, and set from the "sex" extra when
	 * editing; sent to the server as 1 or 0.
	 */
	private int sex = 1; //用户性别 ，默认为男
	private int ability = 0;  
	RadioGroup sexGroup; //性别选择按钮
	String userId;
	/**
	 * Decided once in init; SmbitThread uses it to choose between the add and update endpoints.
	 */
	private Boolean isAdd; //判断是添加还是修改
	/**
	 * Filled only in edit mode and added to the request only for updates.
	 */
	String archivesId=""; 
	private int user_age=0; // 年龄 
	private MainDiaLogPopupwindow dialog; //加载提示窗口
	/**
	 * Written by the worker thread, then read by mHandler after the message arrives.
	 */
	JSONExchange jsonExchange;  //服务器通信数据类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_serviceobject_edit);
		init();
	}
	private void init() {
		// 创建加载提示窗口
		dialog = new MainDiaLogPopupwindow(this); 
		user_phone_text = (EditText) findViewById(R.id.user_phone_text);
		user_name_text = (EditText) findViewById(R.id.user_name_text);
		user_age_text = (EditText) findViewById(R.id.user_year_text);
		sexGroup = (RadioGroup) this.findViewById(R.id.sex_radiogroup);
		// 绑定一个匿名监听器
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 获取变化后的选中项的ID
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man_radio:
					sex = 1;
					break;
				case R.id.women_radio:
					sex = 0;
					break;
				}
			}
		});
		//isAdd 等于true 为添加，等于false为修改服务对象
		Intent intent = getIntent();
		// The caller must always pass "isAdd", because trim() runs on its value. Only the exact
		// text "false" selects edit mode; any other value means add.
		if (intent.getStringExtra("isAdd").trim().equals("false")) {
			isAdd = false;

			user_name_text.setText(intent.getStringExtra("name"));
			user_phone_text.setText(intent.getStringExtra("phoneNumber"));
			user_age_text.setText(intent.getStringExtra("age"));
			archivesId=intent.getStringExtra("archivesId");
			// The "sex" extra must be numeric text. Values other than 0 or 1 leave the radios
			// untouched and sex at its default of 1.
			switch (Integer.parseInt(intent.getStringExtra("sex"))) {
			case 0:
				RadioButton womenRadio = (RadioButton) findViewById(R.id.women_radio);
				womenRadio.setChecked(true);
				sex = 0;
				break;
			case 1:
				RadioButton manRadio = (RadioButton) findViewById(R.id.man_radio);
				manRadio.setChecked(true);
				sex = 1;
				break;
			}

		} else {
			isAdd = true;
		}

		//点击事件
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageFactory.animateClickView(v, new ImageFactory.ClickAnimation() {
					
					@Override
					public void onClick(View v) {
						// The checks run in order and only the first failure shows a toast. For
						// example, name "A", age 30 and a valid phone gives the name toast, and
						// the age and phone checks never run.
						if (user_age_text.getText().length()>0&&user_phone_text.getText().length()>0) {
							if (user_name_text.getText().toString().length()<2) {
								Toast.makeText(getApplicationContext(), "名称不能少于两个字符", Toast.LENGTH_SHORT).show();
							}else if (Integer.parseInt(user_age_text.getText().toString())<1) {
								Toast.makeText(getApplicationContext(), "年龄不能小于1", Toast.LENGTH_SHORT).show();
							}else if (!FileUtil.isMobileNO(user_phone_text.getText().toString())) {
								Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
							}else {
								// The popup is shown before the thread starts so that either
								// handler can dismiss it when the reply comes back.
								dialog.showAsDropDown(findViewById(R.id.title_view));// 弹出加载提示窗口
								new Thread(new SmbitThread()).start();
							}
						}else {
							Toast.makeText(getApplicationContext(), "信息填写不全，请补全", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}
		});

		//获取用户数据对象
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// The userId comes from the locally stored user record and is sent with every save.
		UserClass userClass = sqliteCRUD.query();
		userId = userClass.getUserId();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * 网络连接类
	 *
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			// 在线程中处理http通信

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("phoneNumber", user_phone_text.getText().toString());
				jsonObject.put("userId", userId);
				jsonObject.put("fullName", user_name_text.getText().toString());
				jsonObject.put("sex", sex);
				// Age is sent as the raw field text, while sex is sent as an int.
				jsonObject.put("age",user_age_text.getText().toString());
				
				if (isAdd) {
					jsonExchange = JsonObjectFactory
							.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userArchives/add", jsonObject);
				} else {
					jsonObject.put("archivesId", archivesId);
					jsonExchange = JsonObjectFactory
							.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userArchives/update", jsonObject);
				}
				// A reachable server routes to mHandler, with ErrorCode copied into arg1. An
				// unreachable server routes to handler.
				if (jsonExchange.State) {
					Message msg = new Message();
					msg.arg1 = jsonExchange.ErrorCode;
					mHandler.sendMessage(msg);
				} else if (!jsonExchange.State) {
					// 连接服务器错误
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, whether from building the JSON or from the HTTP call, is reported
				// through the same error handler.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 保存结果处理事件
	 *
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();// 加载提示窗口消失
			// 保存成功
			if (jsonExchange.ErrorCode == 0) {
				Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the list screen to reload.
				setResult(RESULT_OK);
				finish();
				
			}
		}
	};

	/**
	 * 错误提示事件
	 *
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the generic HTTP error text from resources whatever msg.what holds.
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
			dialog.dismiss();// 加载提示窗口消失
			super.handleMessage(msg);
		}
	};

}
