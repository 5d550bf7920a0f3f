/*
 * Shows the current user's reward page, which holds a QR image and a share panel for WeChat
 * friends, WeChat Moments, QQ and QZone, with share links that carry the user's invitation code.
 * onCreate loads the user from the local database and derives a cache path on external storage. It
 * then wires the views, picking either the cached image file or a download on a worker thread, and
 * configures the single social service. When the window first gains focus with a network
 * connection, a second worker posts for reward statistics. Both workers report to mHandler on the
 * UI thread, which closes the loading popups and applies each result.
 */
package com.belreRex.parents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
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
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class Ecaer_HG_RewardsActivity extends E_caer_Hg_Activity {

	private ImageView imageView1;
	private RelativeLayout image_out1;

	/**
	 * Suffix of the cached image name, so user 42 gives 42_yh.jpg.
	 */
	private String ERtype = "yh";
	/**
	 * Static, so it is shared by every instance and rewritten by each onCreate.
	 */
	private static String ERIMAGE_FILE_NAME;

	private String ERurlpath;

	private UserClass userClass;

	/**
	 * Filled by bSmbitThread before it sends message 0. isGroundStaff is always present, and the
	 * reward keys are present only when it is "1".
	 */
	private HashMap<String, String> map;

	private JSONExchange jsonExchange;// 用于接受数据的类

	/**
	 * Copied from map when message 0 arrives and null until then. Message 2 shows the image unless
	 * this is "1".
	 */
	private String isGroundStaff;

	private ImageView back;
	private TextView Share;

	/**
	 * Written by the download thread and read by mHandler when message 2 arrives.
	 */
	private Bitmap bitmap = null;

	/**
	 * One service instance holds the share contents set in setShareContent and opens the panel
	 * from the Share button.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.belreRex.parents");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecaer__hg__rewards);
		imageView1 = (ImageView) findViewById(R.id.image1);
		image_out1 = (RelativeLayout) findViewById(R.id.image1_out);
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this.getApplicationContext());
		// userClass is used at once and in every request below, so query must return a user.
		userClass = sqliteCRUD.query();

		ERIMAGE_FILE_NAME = userClass.getUserId() + "_" + ERtype + ".jpg";

		// For user 42 this is the external storage root plus /E_head/42_yh.jpg. init checks this
		// file before downloading anything.
		ERurlpath = Environment.getExternalStorageDirectory() + "/E_head/"
				+ ERIMAGE_FILE_NAME;

		init();
		/**
		 * 微信，微信朋友圈，腾讯qq和qq空间的参数设置
		 */
		setShareContent();
		/**
		 * 配置微信平台和QQ、QQ空间平台
		 */
		addWXPlatform();
		addQQQZonePlatform();
	}

	/**
	 * 分享参数设置
	 */
	private void setShareContent() {
		// 设置分享图标
		UMImage urlImage = new UMImage(this, R.drawable.erweima_yh);

		/** 设置微信好友分享内容 **/
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(getResources().getString(
				R.string.share_detail));
		// 设置title
		weixinContent.setTitle(getResources().getString(R.string.share_title));
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(getResources().getString(R.string.share_url)
				+ "mobile/select_role.html?recommendCode=" + userClass.getInvitationCode() + "&registerChannel=web_recommend_wechatFriend");
		// 设置分享图片
		weixinContent.setShareImage(urlImage);
		// All four contents share the same text, title and image, and only registerChannel in the
		// target URL differs. With invitation code AB12, the WeChat friend link ends in
		// select_role.html?recommendCode=AB12&registerChannel=web_recommend_wechatFriend.
		mController.setShareMedia(weixinContent);

		/** 设置微信朋友圈分享内容 **/
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(getResources().getString(
				R.string.share_detail));
		// 设置朋友圈title
		circleMedia.setTitle(getResources().getString(R.string.share_title));
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(getResources().getString(R.string.share_url)+ "mobile/select_role.html?recommendCode=" + userClass.getInvitationCode() + "&registerChannel=web_recommend_wechatFriendCircle");
		mController.setShareMedia(circleMedia);

		/** 设置QQ空间分享内容 **/
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(getResources().getString(R.string.share_detail));
		qzone.setTargetUrl(getResources().getString(R.string.share_url)+ "mobile/select_role.html?recommendCode=" + userClass.getInvitationCode() + "&registerChannel=web_recommend_qqSpace");
		qzone.setTitle(getResources().getString(R.string.share_title));
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		/** 设置QQ好友分享内容 **/
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(getResources().getString(
				R.string.share_detail));
		qqShareContent.setTitle(getResources().getString(R.string.share_title));
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(getResources().getString(R.string.share_url)
				+ "mobile/select_role.html?recommendCode=" + userClass.getInvitationCode() + "&registerChannel=web_recommend_qqFriend");
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * @功能描述 : 添加腾讯平台：添加QQ和qq空间支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(Ecaer_HG_RewardsActivity.this, appId, appKey);
		// QQ and QZone handlers are built from the same appId and appKey, and each is registered
		// with the SDK through addToSocialSDK.
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(Ecaer_HG_RewardsActivity.this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// This handler differs from the first only by setToCircle(true), which registers WeChat
		// Moments as a platform separate from WeChat friends.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Share = (TextView) findViewById(R.id.Share);
		Share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 分享面板 按钮为：微信好友、微信朋友圈、腾讯QQ、QQ空间
				 */
				mController.getConfig().setPlatforms( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
				// The platform list is set on every click just before openShare, limiting the
				// panel to the four platforms configured in onCreate.
				mController.openShare(Ecaer_HG_RewardsActivity.this, false);
			}
		});

		// Built on the UI thread during onCreate, so messages from both worker threads run there.
		// Every message first closes the loading popup and the timeout popup. what 0 is a parsed
		// statistics reply, 1 a failed one, and 2 a finished image download.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 关闭动画
				if (Dialog != null) Dialog.dismiss();
				// 关闭动画的提示框
				if (mTimeout != null) mTimeout.dismiss();
				switch (msg.what) {
				case 0:
					isGroundStaff = map.get("isGroundStaff");
					if (map.get("isGroundStaff").equals("1")) {
					}
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "请求失败,请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// If the download finishes before the statistics reply, isGroundStaff is still
					// null and the image is shown. A null bitmap from a failed decode clears the
					// view.
					if (!"1".equals(isGroundStaff)) {
						imageView1.setImageBitmap(bitmap);
					}
					break;
				}
			}
		};
		// A cached file for this user skips the network and is decoded on the UI thread. Otherwise
		// the image is fetched on a worker thread and arrives as message 2.
		File file = new File(ERurlpath);
		if (file.exists()) {
			imageView1.setImageBitmap(BitmapFactory.decodeFile(ERurlpath));

		} else {
			new Thread(loadHttpImageRunnable).start();
		}
	}

	/**
	 * 初始化 有网页面运行之后显示 运行动画，并视图联网
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, but Dialog stays set after the first request, so later focus
		// gains start nothing new. updateListener reuses that same Dialog for retries.
		if (hasFocus && Dialog == null) {

			if (JsonObjectFactory.isHttpConnected(Ecaer_HG_RewardsActivity.this,
					findViewById(R.id.head))) {
				// Without a user id no popup is created and Dialog stays null, so the next focus
				// gain tries again.
				if (userClass.getUserId() != null) {
					Dialog = new MainDiaLogPopupwindow(
							Ecaer_HG_RewardsActivity.this);
					mTimeout = new loadingTimeoutPopupwindow(Ecaer_HG_RewardsActivity.this,updateListener);
					// 显示将要加载的动画，在init方法中关闭
					Dialog.showAtLocation(findViewById(R.id.head), Gravity.TOP,0, 0);
					// 新开一个线程提交数据
					new Thread(new bSmbitThread()).start();
				}
			}
		}
	}

	/**
	 * Posts invitationCode and phoneNumber to the reward statistics service and always sends one
	 * message to mHandler. That message is 0 when the reply parses, and 1 when the state is false
	 * or any step throws.
	 */
	public class bSmbitThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("invitationCode", userClass.getInvitationCode());
				jsonObject.put("phoneNumber", userClass.getUserAccount());
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)
						+ "service/PromotionReward/queryUserRewardStatistics",
						jsonObject);
				if (jsonExchange.State) {
					// result may hold an object or its JSON text, and toString followed by a new
					// parse turns either into a JSONObject.
					Object str = new JSONObject(jsonExchange.Message)
							.get("result");
					JSONObject jsonObj = new JSONObject(str.toString());

					map = new HashMap<String, String>();
					map.put("isGroundStaff", jsonObj.getString("isGroundStaff"));
					if (map.get("isGroundStaff").equals("1")) {
						// org.json's getString returns the text "null" for a JSON null, and that
						// text falls back to "0". A missing key throws instead and ends as message
						// 1.
						if (jsonObj.getString("curMonthOrderReward") != null
								&& !jsonObj.getString("curMonthOrderReward")
										.equals("null"))
							map.put("curMonthOrderReward",
									jsonObj.getString("curMonthOrderReward"));
						else
							map.put("curMonthOrderReward","0");
						if (jsonObj.getString("cumulativeOrderReward") != null
								&& !jsonObj.getString("cumulativeOrderReward")
										.equals("null"))
							map.put("cumulativeOrderReward", jsonObj
									.getString("cumulativeOrderReward"));
						else
							map.put("cumulativeOrderReward","0");
						// These four keys have no fallback, so a JSON null is stored as the text
						// "null".
						map.put("curMonthNumber",
								jsonObj.getString("curMonthNumber"));
						map.put("curMonthReward",
								jsonObj.getString("curMonthReward"));
						map.put("CumulativeNumber",
								jsonObj.getString("CumulativeNumber"));
						map.put("CumulativeReward",
								jsonObj.getString("CumulativeReward"));
					}
					msg.what = 0;
				} else if (!jsonExchange.State)
					msg.what = 1;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing key or malformed JSON, is reported exactly like
				// a false state.
				msg.what = 1;
			}

			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Retry action handed to the timeout popup. It shows the Dialog created in
	 * onWindowFocusChanged again and reruns the same request.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 判断是否联网
			if (JsonObjectFactory.isHttpConnected(Ecaer_HG_RewardsActivity.this,
					findViewById(R.id.head))) {
				// 显示将要加载的动画，在init方法中关闭
				Dialog.showAtLocation(findViewById(R.id.head), Gravity.TOP,0, 0);
				// 新开一个线程提交数据
				new Thread(new bSmbitThread()).start();
			}
		}
	};

	Runnable loadHttpImageRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// For user 42 the address is the erweima_url resource followed by
				// upload_images/qrCode/c_42.jpg.
				URL myFileURL = new URL(getResources().getString(
						R.string.erweima_url)
						+ "upload_images/qrCode/"
						+ "c_"
						+ userClass.getUserId() + ".jpg");
				HttpURLConnection conn = (HttpURLConnection) myFileURL
						.openConnection();
				// The 6000 ms limit covers the connect phase. Caches are off, so each run reads
				// from the server.
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				// Any other status shows a toast through runOnUiThread, because this worker thread
				// has no Looper for Toast.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bitmap = BitmapFactory.decodeStream(is);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} else
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplication(), "网络异常,稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});
				is.close();
			} catch (Exception e) {
				// Errors here are only logged and send no message, so the popups and the image
				// view stay as they are.
				e.printStackTrace();
			}
		}
	};

}
