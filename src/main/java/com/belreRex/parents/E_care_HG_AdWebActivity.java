/*
 * Shows an advertisement page in a WebView. Its title and URL come from intent extras, links stay
 * inside the view, and SSL certificate errors cancel the load. Leaving by the back button or the
 * Back key goes through sqlSel. sqlSel checks the local user store, sends a logged-in user to the
 * home page and anyone else to the login screen, and clears the task either way. onCreate also
 * registers share content and platform handlers for WeChat, WeChat Moments, QQ and QZone with the
 * UMeng social service. Any exception in onCreate is swallowed, so later setup steps are skipped.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import factory.JSONExchange;
import factory.UserClass;
import factory.serveSqliteCRUD;

/**
 * 
 * @remark 广告
 * 
 */
public class E_care_HG_AdWebActivity extends E_caer_Hg_Activity{
	WebView webView;
	TextView title_text;
	JSONExchange jsonExchange = new JSONExchange();
	Intent intent;
	/**
	 * The share content built in setShareContent is attached to this one service instance, which
	 * is looked up by the given descriptor string.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("hg.eht.com.serve");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_ecarehg_hg_ad_home_web);
			intent = getIntent();
	        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

	              @Override
	              public void onClick(View arg0) {
	            	  sqlSel();
	            	  
	              }
	          });
	        this.title_text = (TextView) findViewById(R.id.title_text);
	        title_text.setText(getIntent().getStringExtra("title"));
	        webView = (WebView) findViewById(R.id.yinlian_web);
	        // Clearing the cache and history means each opening starts from a fresh page with
	        // nothing to go back to.
	        webView.clearCache(true);
	        webView.clearHistory();
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.setWebViewClient(new WebViewClient(){
	        	  /**
	        	     * 防止加载网页时调起系统浏览器
	        	     */
	        	    @Override
	        	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	        // Loading the URL into the same view and returning true keeps every
	        	        // followed link inside this WebView.
	        	        view.loadUrl(url);
	        	        return true;
	        	    }
	        	    
	    	        public void onReceivedSslError(WebView view,
	    	                SslErrorHandler handler, SslError error) {
	    	            handler.cancel(); // Stop loading on SSL certificate errors
	    	        }

	    	});
	        
	        // Called after the WebViewClient is set, so links on the first page are already kept
	        // in the view.
	        init();
	        
	        // 设置分享内容
			setShareContent();
			// 添加微信平台
			addWXPlatform();
			// 添加QQ或者QZone平台
			addQQQZonePlatform();
		} catch (Exception e) {
			
		}
	}
	
	
	public void init() {
		// 加载传入的网址
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the page through sqlSel, and returning false skips its default handling.
		// Other keys keep theirs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sqlSel();	
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Three outcomes: no user table sends the user to login, a stored user id goes to the home
	 * page, and a stored user without an id goes to login. Every branch clears the task.
	 */
	private void sqlSel(){
		// 查询数据库判断用户是否登录
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this);
		if (sqliteCRUD.tabbleIsExist()) {
			// 获取登录后存储在数据库的信息
			UserClass userClass = sqliteCRUD.query();
			// A user row whose id is null counts as logged out.
			if (userClass.getUserId() != null) {
				Intent intent = new Intent(E_care_HG_AdWebActivity.this,
						Ecare_HG_HomePage.class);
				// 此处是返回服务首页
				intent.putExtra("key", "yes");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				Intent intent = new Intent(E_care_HG_AdWebActivity.this, Ecare_HG_Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} else

		{
			Intent mainIntent = new Intent(E_care_HG_AdWebActivity.this,
					Ecare_HG_Login.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent); // 启动跳转后,finish()

		}
		// Runs after all three branches, so this screen always closes once the next one is
		// started.
		finish();
	}
	
	/**
     * @功能描述 : 设置分享内容
     */
    private void setShareContent () {
    	// One image, built from the share_url base, is reused by all four content objects. All
    	// four also use the same text, title and target URL.
    	UMImage urlImage = new UMImage(E_care_HG_AdWebActivity.this, this.getResources().getString(R.string.share_url)+"shareImg/corwdActive.jpg");
    	 //微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(getResources().getString(R.string.share_detail));
        weixinContent.setTitle(getResources().getString(R.string.share_title));
        weixinContent.setTargetUrl(this.getResources().getString(R.string.share_url)+ "Home/Index/crowdindex");
        weixinContent.setShareImage(urlImage);
        mController.setShareMedia(weixinContent);
        
         // 根据不同的平台设置不同的分享内容
        // 微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(getResources().getString(R.string.share_detail));
        circleMedia.setTitle(getResources().getString(R.string.share_title));
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(this.getResources().getString(R.string.share_url)+ "Home/Index/crowdindex");
        mController.setShareMedia(circleMedia);
        
        // QQ空间
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(getResources().getString(R.string.share_detail));
        qzone.setTargetUrl(this.getResources().getString(R.string.share_url)+ "Home/Index/crowdindex");
        qzone.setTitle(getResources().getString(R.string.share_title));
        qzone.setShareMedia(urlImage);
        mController.setShareMedia(qzone);
        
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(getResources().getString(R.string.share_detail));
        qqShareContent.setTitle(getResources().getString(R.string.share_title));
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(this.getResources().getString(R.string.share_url)+ "Home/Index/crowdindex");
        mController.setShareMedia(qqShareContent);
    }

    /**
     * @功能描述 : 添加QQ或者QZone平台
     */
    private void addQQQZonePlatform() {
    	String appId = "YOUR_QQ_APP_ID";
    	String appKey = "YOUR_QQ_APP_KEY";
    	 // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
    	UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(E_care_HG_AdWebActivity.this, appId, appKey);
    	// QQ and QZone are registered with the same id and key pair.
    	qqSsoHandler.addToSocialSDK();
    	
    	 // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(E_care_HG_AdWebActivity.this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
        
    }


	/**
     * @功能描述 : 添加微信平台分享
     */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
        // 参数一为当前Activity，参数二为注册在微信申请的帐号，参数三为微信应用详情界面的secert
        UMWXHandler wxHandler = new UMWXHandler(E_care_HG_AdWebActivity.this, appId, appSecret);
        wxHandler.addToSocialSDK();
        
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(E_care_HG_AdWebActivity.this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
	}
}
