package com.belreRex.parents;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类型：SplashAdActivity
 * @理：开屏广告页面
 * Shows the first ad cached on an earlier run, then goes on as the splash would: the guide on a
 * first run, otherwise the home page. The next screen starts in a cleared task, so Back cannot
 * return to this one.
 */
public class Ecare_HG_SplashAdActivity extends E_caer_Hg_Activity {

	/**
	 * How long the ad shows, in milliseconds.
	 */
	private final int AD_DISPLAY_LENGHT = 3000;
	private ImageView ad_image;
	private TextView btn_skip;
	private String httpUrl = "";
	/**
	 * Set once the screen has moved on, so the timer, the skip button and a tap on the ad open
	 * only one next screen.
	 */
	private boolean isJumped = false;
	private AsyncImageLoader asyncImageLoader;

	private Runnable goOnRunnable = new Runnable() {
		@Override
		public void run() {
			goOn();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_splash_ad);
		ad_image = (ImageView) findViewById(R.id.ad_image);
		btn_skip = (TextView) findViewById(R.id.btn_skip);
		asyncImageLoader = new AsyncImageLoader();

		// 读取缓存的开屏广告(第一条)
		String imageUrl = "";
		try {
			JSONArray advertArray = new JSONArray(AppConfigPG.sharedInstance().advertCacheList);
			if (advertArray.length() > 0) {
				JSONObject temp = advertArray.getJSONObject(0);
				imageUrl = temp.optString("imageUrl", "");
				httpUrl = temp.optString("httpUrl", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (imageUrl.length() > 0) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						ad_image.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage != null) {
				ad_image.setImageDrawable(cachedImage);
			}
		}

		//点击广告打开广告链接
		ad_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (httpUrl != null && httpUrl.length() > 0 && !httpUrl.equals("null") && !isJumped) {
					isJumped = true;
					mHandler.removeCallbacks(goOnRunnable);
					// The ad page's back button leads on to the home page or to login.
					Intent intent = new Intent(Ecare_HG_SplashAdActivity.this, E_care_HG_AdWebActivity.class);
					intent.putExtra("title", getResources().getString(R.string.app_name));
					intent.putExtra("url", httpUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		});

		//跳过
		btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});

		mHandler.postDelayed(goOnRunnable, AD_DISPLAY_LENGHT);
	}

	/**
	 * The splash's own routing: a first run (status -1) marks the guide as seen and opens it;
	 * status 1 opens the home page with key "yes". Any other status stays on this screen, as the
	 * splash does.
	 */
	private void goOn() {
		if (isJumped) {
			return;
		}
		mHandler.removeCallbacks(goOnRunnable);
		AppConfig config = AppConfig.sharedInstance();
		Intent intent = null;
		if (config.status == -1) {    //-1 表示第一次安装软件
			config.status = 1;
			config.savePreference();
			intent = new Intent(Ecare_HG_SplashAdActivity.this, Ecaer_HG_GuideActivity.class);
		} else if (config.status == 1) {
			intent = new Intent(Ecare_HG_SplashAdActivity.this, Ecare_HG_HomePage.class);
			intent.putExtra("key", "yes");
		}
		if (intent != null) {
			isJumped = true;
			// 清空任务栈,按返回键不会回到启动页面
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the ad and leads on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goOn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(goOnRunnable);
		super.onDestroy();
	}
}
