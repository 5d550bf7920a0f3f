package com.belreRex.parents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 实名认证详情
 * Shows the user's submitted auth record (name, ID number, status), read on first focus with the
 * same request as the rejected screen. Once the record is verified, the local user row takes the
 * verified name, so the bank card screens show and send it.
 */
public class Ecaer_HG_QualificationCertification_Many_DetailsActivity extends E_caer_Hg_Activity {
	UserClass userClass;
	JSONExchange jsonExchange;
	RelativeLayout back_button;
	TextView text_realname, text_idcard, text_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_qualification_certification_details);
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		text_realname = (TextView) findViewById(R.id.text_realname);
		text_idcard = (TextView) findViewById(R.id.text_idcard);
		text_status = (TextView) findViewById(R.id.text_status);
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this.getApplicationContext());
		userClass = sqliteCRUD.query();
		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dialog doubles as the "loaded once" flag; without a connection it stays null and the
		// next focus gain tries again.
		if (hasFocus && Dialog == null) {
			if (JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list)) && userClass.getUserId() != null) {
				Dialog = new MainDiaLogPopupwindow(this);
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
				new Thread(new SmbitThread()).start();
			}
		}
	}

	/**
	 * Masks the middle of the ID number: "110101199001011234" shows as "1101**********1234".
	 */
	private String maskIdCard(String idCard) {
		if (idCard == null || idCard.length() < 9) {
			return idCard;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(idCard.substring(0, 4));
		for (int i = 4; i < idCard.length() - 4; i++) {
			stringBuffer.append("*");
		}
		stringBuffer.append(idCard.substring(idCard.length() - 4));
		return stringBuffer.toString();
	}

	public void init() {
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					Dialog.dismiss();
					mTimeout.dismiss();
					switch (msg.what) {
					case 1:
						//获取认证信息成功
						if (jsonExchange.ErrorCode == 0) {
							JSONObject jsonObj = new JSONObject(jsonExchange.Message);
							JSONObject jsonObject = new JSONObject(jsonObj.get("result").toString());
							String realName = jsonObject.get("realName").toString();
							int authStatus = Integer.parseInt(jsonObject.get("authStatus").toString());
							text_realname.setText(realName);
							text_idcard.setText(maskIdCard(jsonObject.optString("idCard", "")));
							switch (authStatus) {
							case 0:
								text_status.setText("审核中");
								break;
							case 1:
								text_status.setText("已认证");
								// 认证通过: store the verified name (and age and sex when given)
								// in the local user row.
								UserClass user = new UserClass();
								user.setRealName(realName);
								user.setAge(jsonObject.isNull("age") ? userClass.getAge()
										: Integer.parseInt(jsonObject.get("age").toString()));
								user.setSex(jsonObject.isNull("sex") ? userClass.getSex()
										: Integer.parseInt(jsonObject.get("sex").toString()));
								new serveSqliteCRUD(getApplicationContext()).updaterz(user, userClass.getUserId());
								break;
							case 2:
								text_status.setText("认证失败");
								break;
							default:
								text_status.setText("未认证");
								break;
							}
						} else {
							Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						//获取数据失败
						mTimeout.showAsDropDown(findViewById(R.id.title_list));
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Posts 1 when the server answered, 2 on no reply or an exception.
	 */
	public class SmbitThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)
						+ "service/userAuth/getAuth1/" + userClass.getUserId(), jsonObject);
				if (jsonExchange.State) {
					msg.what = 1;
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
	 * Retry action of the timeout popup.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecaer_HG_QualificationCertification_Many_DetailsActivity.this,
					findViewById(R.id.title_list))) {
				Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
				new Thread(new SmbitThread()).start();
			}
		}
	};
}
