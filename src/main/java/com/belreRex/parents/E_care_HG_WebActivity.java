/*
 * Shows an amount-detail page in a WebView, either straight from a URL extra or by first asking
 * the server for it. When the isLoad extra is true, the given URL loads at once and no request or
 * timeout popup is set up. Otherwise a worker GETs the instructions URL for itemId, stores the
 * reply in jsonExchange and posts 0 or -1 to the handler. The handler dismisses the popup, then
 * loads the "result" URL, toasts the server's error message, or shows the retry popup under the
 * title bar.
 */
package com.belreRex.parents;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;

import org.json.JSONObject;

import ui.loadingTimeoutPopupwindow;

/**
 * 
 * @remark 金额明细
 * 
 */
public class E_care_HG_WebActivity extends E_caer_Hg_Activity {
	WebView webView;
	TextView title_text;
	JSONExchange jsonExchange = new JSONExchange();
	/**
	 * Read only on the request path, where it is appended raw; a missing extra becomes the text
	 * "null" in the URL.
	 */
	String itemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_ecarehg_hg_web);
			findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();

				}
			});
			this.title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText(getIntent().getStringExtra("title"));
			webView = (WebView) findViewById(R.id.yinlian_web);
			webView.clearCache(true);
			webView.clearHistory();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				/**
				 * 防止加载网页时调起系统浏览器
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
				   public void onReceivedSslError(WebView view,
		                    SslErrorHandler handler, SslError error) {
		                handler.cancel(); // Stop loading on SSL certificate errors
		            }
			});
			// The handler is built on both paths, but only the request path ever sends it a
			// message.
			init();
			// The extra defaults to false, so an intent without isLoad takes the request path.
			if(getIntent().getBooleanExtra("isLoad",false)){
				webView.loadUrl(getIntent().getStringExtra("url"));
			}else{
				itemId = getIntent().getStringExtra("itemId");
				// 创建界面控件
				mTimeout = new loadingTimeoutPopupwindow(E_care_HG_WebActivity.this, updateListener);
				new Thread(new SmbitThread()).start();
			}
		} catch (Exception e) {
		}
	}

	public void init() {
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first, so the popup stays visible only when the -1 case shows it
				// again.
				mTimeout.dismiss();
				try {
					switch (msg.what) {
					case -1:
						// 更新用户界面
						mTimeout.showAsDropDown(findViewById(R.id.title_view));
						break;
					case 0:
						// On success Message is a JSON object whose "result" field is the page
						// URL.
						if (jsonExchange.ErrorCode == 0) {
							JSONObject jsonObject = new JSONObject(jsonExchange.Message);
							// 加载接口返回的网址
							webView.loadUrl(jsonObject.getString("result"));
						} else {
							Toast.makeText(E_care_HG_WebActivity.this.getApplicationContext(),
									jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	// 子线程
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)
						+ "service/serviceItem/queryInstructionsUrl/" + itemId);
				if (jsonExchange.State == true) {
					// 访问成功
					msg.what = 0;
				} else if (jsonExchange.State == false) {
					msg.what = -1;
				}

			} catch (Exception ex) {
				// Exceptions such as an unreachable host report -1, the same as a failed State.
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A retry starts only when isHttpConnected returns true, and each retry runs a fresh
			// worker.
			if (JsonObjectFactory.isHttpConnected(E_care_HG_WebActivity.this,
					findViewById(R.id.title_view))) {
				// 访问网络
				new Thread(new SmbitThread()).start();
			}
		}
	};

}
