/*
 * Collects a free-text opinion, checks that it is non-blank and that the device has a network,
 * then posts the user id and text to service/opinion/add on a worker thread while a loading popup
 * shows. The worker writes jsonExchange and posts a message to mHandler, which runs on the main
 * thread, closes the popup and either finishes the screen or shows a toast. The text is stored in
 * the content field before the thread starts, and the worker reads it from there.
 */
package com.belreRex.parents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;
import ui.NetWorkUtils;

/**
 * 投诉建议
 * A text field and a submit button. An empty text is refused; a saved opinion closes the screen.
 */
public class Ecaer_HG_OpinionFBActivity extends Ecare_HG_EditView {

	private EditText opinion_text;// 意见内容
	private UserClass userClass;
	private JSONExchange jsonExchange;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题, before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_opinion_fb);
		Dialog = new MainDiaLogPopupwindow(this);
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// Local user row; the worker takes the userId from it.
		userClass = sqliteCRUD.query();
		init();
	}

	private void init() {
		opinion_text = (EditText) findViewById(R.id.opinion_text);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageFactory.animateClickView(v, new ImageFactory.ClickAnimation() {
					@Override
					public void onClick(View v) {
						// Trimmed first, so input of only spaces counts as empty and is refused.
						content = opinion_text.getText().toString().trim();
						if (content.length() == 0) {
							Toast.makeText(getApplicationContext(), "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
						} else if (!NetWorkUtils.isNetworkConnected(Ecaer_HG_OpinionFBActivity.this)) {
							Toast.makeText(getApplicationContext(), "手机当前状态没有网络,请设置您的网络", Toast.LENGTH_SHORT).show();
						} else {
							// The popup is shown before the thread starts, and both handler
							// branches dismiss it.
							Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
							new Thread(new SmbitThread()).start();
						}
					}
				});
			}
		});

		// what 1: the server answered; what 2: no reply or an exception.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
				case 1:
					// what 1 only means a reply arrived; ErrorCode 0 is the server's acceptance,
					// and any other code shows the server's ErrorMessage.
					if (jsonExchange.ErrorCode == 0) {
						Toast.makeText(getApplicationContext(), "提交成功，感谢您的意见", Toast.LENGTH_SHORT).show();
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
	 * 提交意见
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("content", content);
				jsonExchange = JsonObjectFactory.HttpPostData(
						getResources().getString(R.string.ehutong_url) + "service/opinion/add", jsonObject);
				// State false (no usable reply) is reported like an exception, as the generic
				// network error.
				if (jsonExchange.State) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
			} catch (Exception e) {
				msg.what = 2;
			}
			// Always sent exactly once, from the worker, whichever branch set what.
			mHandler.sendMessage(msg);
		}
	}
}
