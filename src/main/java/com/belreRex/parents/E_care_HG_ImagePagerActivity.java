package com.belreRex.parents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JsonObjectFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 查看图片
 * Shows the image at the "url" extra (the doctor's advice photo of an order) across the screen.
 * The image is downloaded on a worker thread; a failure shows the timeout popup, whose button tries
 * again. Back closes the screen.
 */
public class E_care_HG_ImagePagerActivity extends E_caer_Hg_Activity implements View.OnClickListener {

	private ImageView image_view;
	private Bitmap bitmap;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_image_pager);
		url = getIntent().getStringExtra("url");
		init();
	}

	private void init() {
		findViewById(R.id.back_button).setOnClickListener(this);
		image_view = (ImageView) findViewById(R.id.image_view);
		// The handler exists before any download thread is started. what 0: image loaded; 1: the
		// download failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				mTimeout.dismiss();
				switch (msg.what) {
				case 0:
					image_view.setImageBitmap(bitmap);
					break;
				case 1:
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The popups are built on the first focus gain with a connection, and the download starts
		// once; without a connection the next focus gain tries again.
		if (hasFocus && Dialog == null) {
			if (JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
				Dialog = new MainDiaLogPopupwindow(this);
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
				new Thread(new LoadImageThread()).start();
			}
		}
	}

	/* 超时处理：重新加载 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(E_care_HG_ImagePagerActivity.this, findViewById(R.id.title_list))) {
				mTimeout.dismiss();
				Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
				new Thread(new LoadImageThread()).start();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载图片线程
	 */
	public class LoadImageThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				URL myFileURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(10000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
				conn.disconnect();
				msg.what = bitmap != null ? 0 : 1;
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}
}
