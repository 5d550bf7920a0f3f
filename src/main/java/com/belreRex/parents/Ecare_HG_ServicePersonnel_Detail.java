/*
 * Shows one teacher's profile and lets the user book that teacher. The first window focus with a
 * connection shows the loading popup and starts SmbitThread, which fetches
 * service/paramedic/{paramedicId} and posts 0 or 1 to mHandler. On 0 the handler fills the text
 * views and stars from the result object. When the profile has a head image URL, it also starts
 * loadHttpImageRunnable, whose message 2 puts the decoded photo on the screen. The booking button
 * forwards this screen's intent extras to the order screen.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * Profile of one teacher (extra paramedicId), loaded from service/paramedic/{paramedicId}. Opened
 * from the teacher list, it offers to book this teacher with the list's extras; opened with info
 * "no" (the order already exists) it only shows the profile.
 */
public class Ecare_HG_ServicePersonnel_Detail extends E_caer_Hg_Activity implements View.OnClickListener {

	/**
	 * Written by SmbitThread and read by mHandler on message 0, which is sent only after the
	 * assignment.
	 */
	private JSONExchange jsonExchange;
	private RelativeLayout back_button;
	private TextView server_name, serve_sex, server_age, server_grad, server_goodgrad,
			server_price, server_goodat, server_hospital;
	private ImageView headPhoto;
	private StarLinearLayout starsLayout;
	private Button btn_select;
	/**
	 * URL of the head photo from the profile; it is set before loadHttpImageRunnable, which reads
	 * it, is started.
	 */
	private String headImage;
	/**
	 * Rounded photo built on the image thread and put on the view when message 2 arrives.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_servicepersonnel_detail);
		init();
	}

	public void init() {
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		server_name = (TextView) findViewById(R.id.server_name);
		serve_sex = (TextView) findViewById(R.id.serve_sex);
		server_age = (TextView) findViewById(R.id.server_age);
		server_grad = (TextView) findViewById(R.id.server_grad);
		server_goodgrad = (TextView) findViewById(R.id.server_goodgrad);
		server_price = (TextView) findViewById(R.id.server_price);
		server_goodat = (TextView) findViewById(R.id.server_goodat);
		server_hospital = (TextView) findViewById(R.id.server_hospital);
		headPhoto = (ImageView) findViewById(R.id.headPhoto);
		starsLayout = (StarLinearLayout) findViewById(R.id.starsLayout);
		btn_select = (Button) findViewById(R.id.btn_select);
		// The listener is set even when the button is hidden below, but a GONE button receives no
		// clicks.
		btn_select.setOnClickListener(this);
		// "no" means the order already exists, so the profile is shown without the booking button.
		if ("no".equals(getIntent().getStringExtra("info"))) {
			btn_select.setVisibility(View.GONE);
		}

		// Codes: 0 the profile came back, 1 the request failed, 2 the head photo is decoded.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Both popups close on a reply, because the timeout popup can still be open
					// after a retry.
					mDialog.dismiss();
					mTimeout.dismiss();
					if (jsonExchange.ErrorCode == 0) {
						try {
							JSONObject resultObj = new JSONObject(jsonExchange.Message);
							// result holds one profile object, not a list.
							JSONObject temp = new JSONObject(resultObj.get("result").toString());
							server_name.setText(temp.getString("realName"));
							server_age.setText(temp.getString("age"));
							if (temp.getString("sex").equals("1")) {
								serve_sex.setText("男");
							} else {
								serve_sex.setText("女");
							}
							// jobtitle maps 0 to 5 onto teacher grades, and other numbers leave
							// the layout's text; a non-numeric value jumps to the catch and leaves
							// the later fields unset.
							switch (Integer.parseInt(temp.getString("jobtitle"))) {
							case 5:
								server_grad.setText("正高级教师");
								break;
							case 4:
								server_grad.setText("高级教师");
								break;
							case 3:
								server_grad.setText("一级教师");
								break;
							case 2:
								server_grad.setText("二级教师");
								break;
							case 1:
								server_grad.setText("三级教师");
								break;
							case 0:
								server_grad.setText("实习教师");
								break;
							default:
								break;
							}
							// The quote is shown as the formatted price with /次 appended.
							server_price.setText(FileUtil.formatPrice(temp.getString("quote")) + "/次");
							if (temp.getString("isItemElite").equals("1")) {
								server_goodgrad.setVisibility(View.VISIBLE);
							} else {
								// INVISIBLE rather than GONE keeps the badge's space, so the
								// layout does not shift.
								server_goodgrad.setVisibility(View.INVISIBLE);
							}
							// Both a null and an empty adept show 暂无.
							if (temp.isNull("adept") || temp.getString("adept").equals("")) {
								server_goodat.setText("暂无");
							} else {
								server_goodat.setText(temp.getString("adept"));
							}
							// A null hospitalName leaves whatever text the layout holds.
							if (!temp.isNull("hospitalName")) {
								server_hospital.setText(temp.getString("hospitalName"));
							}
							String satisfaction = "0";
							if (!temp.isNull("satisfaction")) {
								satisfaction = temp.getString("satisfaction");
							}
							StarLayoutParams params = new StarLayoutParams();
							// Builds a read-only row of five stars. satisfaction must parse as an
							// integer; otherwise the catch skips the rest, including the head
							// photo.
							params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1))
									.setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))
									.setSelectable(false)
									.setSelectedStarNum(Integer.parseInt(satisfaction))
									.setTotalStarNum(5)
									.setStarHorizontalSpace(10);
							starsLayout.setStarParams(params);
							headImage = temp.getString("headImage");
							// An empty headImage starts no download and keeps the layout's default
							// picture.
							if (headImage.length() > 0) {
								new Thread(loadHttpImageRunnable).start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplication(), jsonExchange.ErrorMessage,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					mDialog.dismiss();
					// The loading popup closes, and the timeout popup offers updateListener's
					// retry.
					mTimeout.showAsDropDown(findViewById(R.id.title_list));
					break;
				case 2:
					// bitmap was assigned on the image thread before this message was sent.
					headPhoto.setImageBitmap(bitmap);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first focus loads the profile; mDialog stays set, so later focus changes do not.
		if (hasFocus && mDialog == null
				&& JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
			mDialog = new loadingDiaLogPopupwindow(this);
			mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
			mDialog.showAsDropDown(findViewById(R.id.title_list));
			new Thread(new SmbitThread()).start();
		}
	}

	/*-----------------
	 *  请求超时后重试
	 * */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_ServicePersonnel_Detail.this,
					findViewById(R.id.title_list))) {
				// The timeout popup closes and the loading popup reopens before the request is
				// retried.
				mTimeout.dismiss();
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				new Thread(new SmbitThread()).start();
			}
		}
	};

	/**
	 * GET service/paramedic/{paramedicId}. Sends 0 when the server answered, 1 on failure.
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url)
						+ "service/paramedic/" + getIntent().getStringExtra("paramedicId"));
				// State is unboxed here, so a null State throws and the catch sends 1.
				if (jsonExchange.State) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}

	// download human picture
	Runnable loadHttpImageRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL myFileURL = new URL(headImage);
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				// Six-second connect timeout; only a 200 reply is decoded.
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					Bitmap image = BitmapFactory.decodeStream(is);
					is.close();
					if (image != null) {
						// Rounded by ImageFactory with the image height as its second argument;
						// only a decoded image posts message 2, so a failed decode leaves the
						// default picture.
						bitmap = ImageFactory.toRoundCorner(image, image.getHeight());
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Network and decode errors are printed, and the photo stays unchanged.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_select:
			// Books this teacher, as the list row's own button does.
			Intent intent = new Intent(getApplication(), Ecare_HG_ServiceObject_Order.class);
			intent.putExtra("address", getIntent().getStringExtra("address"));
			intent.putExtra("itemtime", getIntent().getStringExtra("itemtime"));
			intent.putExtra("itemtime1", getIntent().getStringExtra("itemtime1"));
			intent.putExtra("itemid", getIntent().getStringExtra("itemid"));
			intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
			intent.putExtra("paramedicId", getIntent().getStringExtra("paramedicId"));
			intent.putExtra("houseNumber", getIntent().getStringExtra("houseNumber"));
			// grabFlag is always 1 from here, while the other values are copied from this screen's
			// extras; an extra this screen lacks is forwarded as null.
			intent.putExtra("grabFlag", "1");
			intent.putExtra("locationX", getIntent().getStringExtra("locationX"));
			intent.putExtra("locationY", getIntent().getStringExtra("locationY"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
