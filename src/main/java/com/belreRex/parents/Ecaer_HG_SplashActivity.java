/*
 * Shows the launch screen and decides where the app goes next. It first prepares the local SQLite
 * user table and reads the stored user. It then starts a background request whose reply, handed to
 * mHandler, caches the advert and banner lists in AppConfigPG. The routing decision reads the
 * advert list cached by an earlier launch, since the new request has usually not finished yet. A
 * non-empty list opens the ad splash at once; otherwise the app waits two seconds and opens the
 * guide (first run, status -1) or the home page (status 1).
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类型：SplashActivity
 * @理：启动页面
 */
public class Ecaer_HG_SplashActivity extends E_caer_Hg_Activity {

	/**
	 * Delay in milliseconds shared by both postDelayed branches below.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;  //延迟XX秒
	private UserClass userClass;
	private serveSqliteCRUD sqliteCRUD;
	private JSONExchange jsonExchange;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_splash);

		sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// Creating the table before query() means a fresh install has a table to read from.
		sqliteCRUD.creattable();
		userClass = sqliteCRUD.query();

		AppConfig config = AppConfig.sharedInstance();    //引导页面用的启动屏配置

		// Must run before the thread starts, so mHandler exists when BannerThread calls
		// sendMessage.
		init();

		//启动线程获取Banner广告图片
		new Thread(new BannerThread()).start();

		/**
		 * @功 能：延迟SPLASH_DISPLAY_LENGHT时间(2秒)然后跳转到主程序界面
		 */
		try{
			AppConfigPG pgConfig = AppConfigPG.sharedInstance();
			// The splash screen only needs to know whether the cached list is empty; the ad screen
			// it opens is given no extras.
			JSONArray advertArray = new JSONArray(pgConfig.advertCacheList);   //存在开屏广告

			if(advertArray.length() > 0){
				Intent mainIntent = new Intent(Ecaer_HG_SplashActivity.this, Ecare_HG_SplashAdActivity.class);
				Ecaer_HG_SplashActivity.this.startActivity(mainIntent);
				Ecaer_HG_SplashActivity.this.finish();
			}else{		 //不存在开屏广告
				if(config.status == -1){    //-1 表示第一次安装软件  1 表示已经配置了引导屏的配置文件
					// The status is saved before the two-second wait, so the next launch goes to
					// the home page even if this one is closed during the delay.
					config.status = 1;  //表示第一次安装软件 运行一次之后就不是第一次运行了
					config.savePreference();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent mainIntent = new Intent(Ecaer_HG_SplashActivity.this, Ecaer_HG_GuideActivity.class);
							Ecaer_HG_SplashActivity.this.startActivity(mainIntent);
							Ecaer_HG_SplashActivity.this.finish();        //关闭Ecaer_HG_SplashActivity，要不然在按back键会一直返回到Ecaer_HG_SplashActivity
						}
					}, SPLASH_DISPLAY_LENGHT);
				}else if(config.status == 1){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent mainIntent = new Intent(Ecaer_HG_SplashActivity.this, Ecare_HG_HomePage.class);
							mainIntent.putExtra("key", "yes");
							Ecaer_HG_SplashActivity.this.startActivity(mainIntent);
							Ecaer_HG_SplashActivity.this.finish();        //关闭Ecaer_HG_SplashActivity，要不然在按back键会一直返回到Ecaer_HG_SplashActivity
						}
					}, SPLASH_DISPLAY_LENGHT);
				}
			}

		}catch (Exception e){

		}

	}

	/**
	 * @功 能：初始化变量
	 */
	public void init(){
		// Created in onCreate on the main thread, so handleMessage runs there and may write
		// AppConfigPG while the worker thread only sends the signal.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				try{
					// Reads jsonExchange, which BannerThread assigns before sending; the reply's
					// "result" field is itself a JSON string holding "advertList" and
					// "bannerList".
					JSONObject jsonObject = new JSONObject(jsonExchange.Message);
					JSONObject resultObj = new JSONObject(jsonObject.getString("result"));
					//获取广告
					AppConfigPG config = AppConfigPG.sharedInstance();
					config.advertCacheList = resultObj.getString("advertList");
					config.bannerCacheList = resultObj.getString("bannerList");
					// Saving both lists makes them available to the advert check on the next
					// launch.
					config.cachePhotoListPreference();

				}catch (Exception e){

				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 获取Banner广告
	 */
	public class BannerThread implements Runnable{
		/**
		 * Posts {"appPort":"1"} to the common banner endpoint and signals the handler only when
		 * State is true and ErrorCode is 0; otherwise the cache keeps its earlier values.
		 */
		public void run(){
			Message msg = new Message();
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("appPort", "1");          //APP 端口号
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/common/queryBannerAll", jsonObject);

				if(jsonExchange.State && jsonExchange.ErrorCode == 0){
					mHandler.sendMessage(msg);
				}

			}catch (Exception e){

			}
		}
	}
}
