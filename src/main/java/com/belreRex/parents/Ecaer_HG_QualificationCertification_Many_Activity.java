/*
 * Collects a real name, an ID number and two ID card photos, uploads the photos, then creates or
 * updates the auth record. Photos live in the static Bimp.tempSelectBitmap list, which the grid
 * adapter, the album screen and the camera result all share. onCreate, leave and a successful
 * submit each empty that list. Confirm validates the form on the UI thread and stores realName and
 * idCard. SmbitThread then uploads each photo in turn with uploadImage, collects the returned
 * addresses in imageUrls and posts the record. The outcome goes to mHandler as what 1, 2 or 3.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belreRex.parents.PhotoActivity.AlbumActivity;
import com.belreRex.parents.PhotoActivity.BasePhotoActivity;
import com.belreRex.parents.PhotoActivity.GalleryActivity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.NetUtil;
import factory.PictureUtil;
import factory.SysApplication;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;
import util.Bimp;
import util.ImageItem;
import util.PublicWay;
import util.Res;

/**
 * 实名认证(上传身份证快照)
 * Real name, ID number and the two ID card photos (front and back, from the album or the camera).
 * The photos are uploaded one by one with upload/simple, then the record is submitted: a new one
 * (userAuth/add), or, when opened from the rejected screen with ifAdd false, record authId
 * (userAuth/update). Success opens the success screen with type 0, whose exit closes this one.
 */
public class Ecaer_HG_QualificationCertification_Many_Activity extends Ecare_HG_EditView {

	/**
	 * Request code of the camera.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 9;
	/**
	 * Front and back of the ID card.
	 */
	private static final int PHOTO_NUM = 2;

	private EditText real_name;// 真实姓名
	private EditText id_number;// 身份证号码
	private GridView noScrollgridview;
	private BasePhotoActivity.GridAdapter adapter;
	private PopupWindow DialogPopupWindow;
	private UserClass userClass;
	private JSONExchange jsonExchange;
	/**
	 * Replaced in onCreate by the intent extra; only false sends authId to userAuth/update.
	 */
	private boolean ifAdd = true;// true 新增, false 修改
	private String authId;
	private String realName, idCard;
	/**
	 * Addresses of the uploaded photos, in the order of the selection.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare_hg_qualification_certification_many);
		SysApplication.getInstance().addActivity(this);
		Dialog = new MainDiaLogPopupwindow(this);
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		userClass = sqliteCRUD.query();
		// A missing extra counts as a new record, so the authId read next matters only when ifAdd
		// is false.
		ifAdd = getIntent().getBooleanExtra("ifAdd", true);
		authId = getIntent().getStringExtra("authId");
		// The photo selection is shared by every screen; start this form with an empty one.
		Bimp.max = 0;
		Bimp.tempSelectBitmap.clear();
		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Coming back from the album or the gallery, the grid shows the current selection.
		if (hasFocus) {
			// The limit lives in static PublicWay.num, so it is set again here along with the grid
			// refresh, not only in init.
			PublicWay.num = PHOTO_NUM;
			adapter.update();
		}
	}

	private void init() {
		real_name = (EditText) findViewById(R.id.real_name);
		id_number = (EditText) findViewById(R.id.id_number);

		PublicWay.num = PHOTO_NUM;
		Res.init(this);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BasePhotoActivity.GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last photo adds one; a photo cell opens it in the gallery.
				if (position == Bimp.tempSelectBitmap.size()) {
					popupwindow(view);
				} else {
					Intent intent = new Intent(Ecaer_HG_QualificationCertification_Many_Activity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("fp", false);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageFactory.animateClickView(v, new ImageFactory.ClickAnimation() {
					@Override
					public void onClick(View v) {
						realName = real_name.getText().toString().trim();
						idCard = id_number.getText().toString().trim();
						// A one-character name is refused.
						if (realName.length() < 2) {
							Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
						} else if (!idCard.matches("^(\\d{15}|\\d{17}[0-9Xx])$")) {
							Toast.makeText(getApplicationContext(), "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
						} else if (Bimp.tempSelectBitmap.size() < PHOTO_NUM) {
							Toast.makeText(getApplicationContext(), "请上传身份证正反面照片", Toast.LENGTH_SHORT).show();
						} else if (JsonObjectFactory.isHttpConnected(Ecaer_HG_QualificationCertification_Many_Activity.this,
								findViewById(R.id.title_list))) {
							// The popup shows before the thread starts, and every handler branch
							// dismisses it.
							Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
							new Thread(new SmbitThread()).start();
						}
					}
				});
			}
		});

		// what 1: the server answered the submit; 2: no reply or an exception; 3: a photo upload
		// failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
				case 1:
					// The shared selection is emptied only on acceptance; on a rejection it stays
					// so the user can correct the text and resubmit.
					if (jsonExchange.ErrorCode == 0) {
						Bimp.max = 0;
						Bimp.tempSelectBitmap.clear();
						Intent intent = new Intent(Ecaer_HG_QualificationCertification_Many_Activity.this,
								Ecaer_HG_BinderCardSuccessActivity.class);
						intent.putExtra("type", 0);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Closes the form and drops the shared photo selection.
	 */
	private void leave() {
		Bimp.max = 0;
		Bimp.tempSelectBitmap.clear();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			// The back key always goes through leave, so the shared selection is dropped however
			// the form is closed.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bottom sheet: camera, album or cancel.
	 */
	@SuppressWarnings("deprecation")
	private void popupwindow(View v) {
		LayoutInflater inflater = this.getLayoutInflater();
		View popupWindow_view = inflater.inflate(R.layout.activity_popupwindow_yizhu_photo_bottom, null, false);
		// Full width and 160 dp high, converted to pixels. The true flag makes the popup
		// focusable, so touching outside it or pressing back closes it.
		DialogPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT,
				ImageFactory.dip2px(getApplicationContext(), 160), true);
		DialogPopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
		DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		popupWindow_view.findViewById(R.id.btn_headphoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
				// 拍照: the camera hands back the picture in the result.
				Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail bitmap
				// under the extra "data", which onActivityResult reads.
				startActivityForResult(takeIntent, PHOTO_REQUEST_TAKEPHOTO);
			}
		});
		popupWindow_view.findViewById(R.id.btn_selector_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
				// 相册: the album adds to the shared selection; the grid refreshes on focus.
				Intent intent = new Intent(Ecaer_HG_QualificationCertification_Many_Activity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
		});
	}

	private void closePopup() {
		if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {
			DialogPopupWindow.dismiss();
		}
		// Nulled even if already dismissed, so each tap on the add cell builds a fresh popup.
		DialogPopupWindow = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot, a missing extra or a shot taken when two photos are already selected
		// is ignored without a message.
		if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null
				&& Bimp.tempSelectBitmap.size() < PHOTO_NUM) {
			try {
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// Kept in the app's own files, so no storage permission is needed.
				File outFile = new File(getFilesDir(), "auth_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream fos = new FileOutputStream(outFile);
				boolean flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				if (flag) {
					String pathname = outFile.getAbsolutePath();
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					// 1-based position at the time of adding: the first shot gets "1", the second
					// "2".
					takePhoto.setImageId("" + (Bimp.tempSelectBitmap.size() + 1));
					takePhoto.setImagePath(pathname);
					takePhoto.setThumbnailPath(pathname);
					Bimp.tempSelectBitmap.add(takePhoto);
					adapter.update();
				} else {
					Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uploads one photo with upload/simple and returns its address (the reply without its
	 * quotes), or null on failure.
	 */
	private String uploadImage(ImageItem item, int index) {
		try {
			Bitmap bitmap = null;
			// Prefers a scaled-down decode from the file and falls back to the bitmap held in
			// memory. With neither, the photo counts as a failed upload.
			if (item.imagePath != null) {
				bitmap = PictureUtil.getSmallBitmap(item.imagePath);
			}
			if (bitmap == null) {
				bitmap = item.getBitmap();
			}
			if (bitmap == null) {
				return null;
			}
			// The index keeps front and back in separate cache files, and each submission
			// overwrites the files of the previous one.
			File file = new File(getCacheDir(), "small_auth_" + index + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			// Re-encoded at quality 40 to shrink the upload.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40/* 压缩率 */, fos);
			fos.close();

			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			fileparams.put("file", file);
			textParams.put("uploader", userClass.getUserId());
			textParams.put("pictureType", "5");
			textParams.put("filename", "idcard_" + index + ".jpg");

			URL uploadUrl = new URL(getResources().getString(R.string.ehutong_url) + "service/upload/simple");
			HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
			// Only the connect phase is limited, to 5 seconds; reading the reply has no timeout
			// set here.
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// The multipart body written by NetUtil below has to use this same boundary string for
			// the server to split its parts.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
			OutputStream os = conn.getOutputStream();
			DataOutputStream ds = new DataOutputStream(os);
			// Order matters: text fields, then the file part, then the closing delimiter.
			NetUtil.writeStringParams(textParams, ds);
			NetUtil.writeFileParams(fileparams, ds);
			NetUtil.paramsEnd(ds);
			os.close();

			// Any status other than 200 returns null, which SmbitThread reports as what 3.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// Removes every double quote, so a reply of "abc.jpg" in quotes becomes abc.jpg.
			return NetUtil.readString(is).replaceAll("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads the photos, then submits the record.
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Cleared first, so a retry after a failed upload does not keep addresses from the
				// earlier attempt.
				imageUrls.clear();
				for (int i = 0; i < Bimp.tempSelectBitmap.size() && i < PHOTO_NUM; i++) {
					String url = uploadImage(Bimp.tempSelectBitmap.get(i), i);
					// The first failed photo stops the run: what 3 is sent and the record is not
					// submitted.
					if (url == null) {
						msg.what = 3;
						mHandler.sendMessage(msg);
						// Returns so the message already sent is not sent a second time by the
						// final sendMessage.
						return;
					}
					imageUrls.add(url);
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("realName", realName);
				jsonObject.put("idCard", idCard);
				// Selection order decides the sides: the first photo is the front, the second the
				// back.
				jsonObject.put("idCardObverse", imageUrls.get(0));// 正面
				jsonObject.put("idCardReverse", imageUrls.get(1));// 反面
				if (ifAdd) {
					jsonExchange = JsonObjectFactory.HttpPostData(
							getResources().getString(R.string.ehutong_url) + "service/userAuth/add", jsonObject);
				} else {
					jsonObject.put("authId", authId);
					jsonExchange = JsonObjectFactory.HttpPostData(
							getResources().getString(R.string.ehutong_url) + "service/userAuth/update", jsonObject);
				}
				// State false means no usable reply (what 2). A server rejection arrives as what 1
				// with a non-zero ErrorCode.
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
}
