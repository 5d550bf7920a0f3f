/*
 * Collects the details of the client a service order is for: name, age, sex, phone, five tag
 * checkboxes, free notes and at most one photo. On Sure it validates them and forwards them, with
 * the item, time and address extras this screen was started with, to
 * Ecare_HG_ServiceObject_OrderSure. onCreate must run init before the first window focus, because
 * focus starts a background GET of the item's needed fields whose reply reaches the mHandler
 * created there. Photos live in the shared Bimp.tempSelectBitmap list, which the album and gallery
 * screens also change, so the grid is rebuilt on every focus gain.
 */
package com.belreRex.parents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.PhotoActivity.AlbumActivity;
import com.belreRex.parents.PhotoActivity.BasePhotoActivity;
import com.belreRex.parents.PhotoActivity.GalleryActivity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.FindinfoPopupwindow;
import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;
import ui.PickerView.OnWheelChangedListener;
import ui.PickerView.WheelView;
import ui.PickerView.adapters.ArrayWheelAdapter;
import ui.TimeAdapter;
import ui.loadingTimeoutPopupwindow;

import util.Bimp;
import util.ImageItem;
import util.PublicWay;
import util.Res;

/**
 * Handles the back, right and Sure buttons through onClick, and the picker wheel through
 * onChanged.
 */
public class Ecare_HG_ServiceObject_Order extends Ecare_HG_BaseActivity  implements  View.OnClickListener,OnWheelChangedListener{

	private LinearLayout mFloatLayout, DT_lin;// 添加悬浮窗的视图
	private Button mFloatView;
	private EditText user_other_text;
	private EditText base_text;
	/**
	 * Local account record read from SQLite in onCreate; init copies its account into the phone
	 * field.
	 */
	private UserClass userClass;
	private PopupWindow DialogPopupWindow;
	private EditText user_phone_text;
	private EditText user_name_text;
	private EditText user_age_text;
	private ScrollView scrollView;
	private RadioGroup sexGroup, catheter_radio;
	private ImageView btn_right;
	private TimeAdapter myListAdapter;
	private CheckBox checkbox, checkbox1, checkbox2, checkbox3, checkbox4;
	private int checkboxnum;
	private int radiogroup;
	private String paramedicId;
	private String area;
	private String mCurrentPhotoPath;
	private TextView service_area_text;
	private TextView time_text;
	private ArrayList<String> stringList;
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	private PopupWindow timePopupWindow = null;
	private PopupWindow dayPopupWindow = null;
	private View popupWindow_view = null;
	/**
	 * category1 holds the picker options; btnListener fills it before the popup opens, and
	 * updateCities indexes it by the wheel position.
	 */
	private String item[];// 项目
	private String category1[];
	private String time_str = null;
	private String serviceDateStr = null;
	/**
	 * Becomes true once a camera photo has been added, and is passed to GalleryActivity when a
	 * thumbnail is opened.
	 */
	private boolean fp = false;
	private Bitmap photo = null;
	private String selectConsumable = null;

	/**
	 * 1 for the man radio and 0 for the woman radio, sent as a string extra, so the default
	 * matches the man option.
	 */
	private int sex = 1;
	private int ability = 0;
	private int cellid = 0;

	private Bitmap bitmap = null;
	private String picturePath = null;
	private File outFile = null;
	private AlertPopupwindow alert = null;
	private String yizhuUrl = null;
	private FindinfoPopupwindow findinfoPopupwindow;
	private HashMap<String, Object> mapinfo = new HashMap<String, Object>();
	/**
	 * Starts as the first tag's checkbox does: checked, with the listener's value.
	 */
	private String info = "基础薄弱,";
	/**
	 * Empty until their checkbox is checked; onClick joins info through info4 in this fixed order
	 * into medicalHistory.
	 */
	private String info1 = "";
	private String info2 = "";
	private String info3 = "";
	private String info4 = "";

	private String time_start;
	/**
	 * Sent to the confirmation screen as the needField extra through toString().
	 */
	private JSONObject infojsonObject = new JSONObject();
	/**
	 * Written by selectThread on its worker thread and read in mHandler case 3, which runs after
	 * sendMessage has posted the reply.
	 */
	private JSONExchange jsonExchange;
	/**
	 * Start as the intent's extras; a location result from onActivityResult replaces the two
	 * coordinates.
	 */
	private String address;
	private String locationX;
	private String locationY;
	private AlertPopupwindow XDalert = null;
	private WindowManager.LayoutParams wmParams;

	private WindowManager mWindowManager;

	/**
	 * Read from the intent in onCreate; "0" selects the first forwarding branch in onClick and any
	 * other value the second. If the extra is missing, equals throws and the catch in onClick
	 * swallows it, so nothing opens.
	 */
	private String grabFlag;
	private String orderMoney;
	private WheelView mViewTimeDate;
	private String pCurrentStr;
	private String pCurrentStr1;
	private List<String> ListDate;
	private String initStartDateTime;

	private String tradingPrice;
	private int totalCount = 0;
	/**
	 * Request code for the camera result; onActivityResult sends every other request code to the
	 * client and location handling.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 9;
	private SimpleDateFormat format;
	private StringBuilder sb;
	private ArrayList<String> lists;

	public Ecare_HG_ServiceObject_Order() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_serviceobject_order);
		serveSqliteCRUD sqlite = new serveSqliteCRUD(getApplicationContext());
		// Queried before init, because init reads the account from userClass to prefill the phone.
		userClass = sqlite.query();
		grabFlag = getIntent().getStringExtra("grabFlag");
		Init();

		init();
		// Assigned after init; TouchListenerImpl reads its first child's height when it moves.
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	// 底部模拟菜单Window的部分开始
	@SuppressLint("InflateParams")
	protected void onCreateTimePopupWindow(View view,
			final TextView service_time_text, String fieldName) {
		// Bottom popup 240 dp high with one wheel of category1 options. Showing it dims the
		// activity to alpha 0.7, and each way of closing it (cancel, confirm, Back) sets alpha
		// back to 1.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_ecare_hg_dx_popupwindow, null, false);
		timePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				ImageFactory.dip2px(getApplicationContext(), 240), true);
		timePopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
		TextView item_text = (TextView) popupWindow_view
				.findViewById(R.id.item_text);
		item_text.setText("请选择" + fieldName);
		timePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		timePopupWindow.setFocusable(true);
		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (timePopupWindow != null
								&& timePopupWindow.isShowing()) {
							timePopupWindow.dismiss();

							WindowManager.LayoutParams params = getWindow()
									.getAttributes();
							params.alpha = 1f;
							getWindow().setAttributes(params);

						}
					}
				});
		popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (timePopupWindow != null
									&& timePopupWindow.isShowing()) {
								timePopupWindow.dismiss();
								WindowManager.LayoutParams params = getWindow()
										.getAttributes();
								params.alpha = 1f;
								getWindow().setAttributes(params);
								// mCurrentCityName holds the option the wheel rests on, kept
								// current by onChanged, and is written with three leading spaces.
								service_time_text.setText("   " + mCurrentCityName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// The wheel must be found before the listener and data are set, since both use
		// mViewTimeDate.
		mViewTimeDate = (WheelView) popupWindow_view
				.findViewById(R.id.id_timedate);
		setUpListener(); // 设置监听
		setUpData(); // 设置数据

		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (timePopupWindow != null && timePopupWindow.isShowing()) {
						timePopupWindow.dismiss();
						flag = true;

						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				}
				// true only when Back actually closed the popup, so other keys reach the default
				// handling.
				return flag;
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setUpData() {
		// initProvinceDatas and mProvinceDatas come from the base activity. The wheel shows
		// category1, not that array, and updateCities sets the starting value, so confirming
		// without scrolling gives the item at the current index.
		initProvinceDatas();// 需要配置基础数据
		int pCurrent = mViewTimeDate.getCurrentItem();
		pCurrentStr = mProvinceDatas[pCurrent];

		mViewTimeDate.setViewAdapter(new ArrayWheelAdapter<String>(this,
				category1));
		// 设置可见条目数量
		mViewTimeDate.setVisibleItems(7);
		updateCities();
	}

	/**
	 * 更新当前选中的值
	 */
	private void updateCities() {
		int pCurrent = mViewTimeDate.getCurrentItem();
		mCurrentCityName = category1[pCurrent];
	}

	/**
	 * 设置滚动监听
	 */
	private void setUpListener() {
		// 添加change事件
		mViewTimeDate.addChangingListener(this);
	}

	// 底部模拟菜单Window的部分结束

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Every wheel move rewrites mCurrentCityName, so the confirm button always reads the last
		// position.
		updateCities();
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown while validating or building the intent, such as a non-numeric age,
		// is printed and the tap does nothing.
		try {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.back_button:
				alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER,
						0, 0);
				break;
			case R.id.btn_right:
				intent = new Intent(this, Ecare_HG_ServiceObjectList.class);
				intent.putExtra("Object", "no");
				startActivityForResult(intent, 11);
				break;
			case R.id.Sure_button:
				// Checks run in order: name, age, the age rule, then phone. Only the first failure
				// is shown as a toast.
				if (user_name_text.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							"请填写姓名", Toast.LENGTH_SHORT).show();
					user_name_text.findFocus();
					
				} else if (user_age_text.getText().toString().equals("")|| user_age_text.getText().toString() == null) {
					Toast.makeText(getApplicationContext(), "请输入年龄", Toast.LENGTH_SHORT)
							.show();
					user_age_text.findFocus();
					
				} else if(getIntent().getStringExtra("itemid").toString().equals("9") || getIntent().getStringExtra("itemid").toString().equals("11") || getIntent().getStringExtra("itemid").toString().equals("12") || Integer.parseInt(user_age_text.getText().toString()) > 0) {
					// The phone is checked only after the name and age have passed.
					if (!FileUtil.isMobileNO(user_phone_text.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
								.show();
						user_phone_text.findFocus();
						
					} else {
						if (grabFlag.equals("0")) {
							
							// Example: with the first tag checked by default plus checkbox2, this
							// gives "基础薄弱,注意力不集中,". Each tag ends with its own comma, so no
							// separator is added.
							String medicalHistory = info + info1 + info2 + info3 + info4;
							intent = new Intent(getApplication(), Ecare_HG_ServiceObject_OrderSure.class);
							intent.putExtra("fullName", user_name_text.getText().toString());
							intent.putExtra("age", user_age_text.getText().toString());
							intent.putExtra("sex", "" + sex);
							intent.putExtra("phoneNumber", user_phone_text.getText().toString());
							intent.putExtra("address", address);
							intent.putExtra("locationX", locationX);
							intent.putExtra("locationY", locationY);
							
							intent.putExtra("serviceDateStr", getIntent().getStringExtra("itemtime"));
							intent.putExtra("beginTime", getIntent().getStringExtra("itemtime1"));
							intent.putExtra("itemId", getIntent().getStringExtra("itemid"));
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
							intent.putExtra("patientSituation", user_other_text.getText().toString());
							intent.putExtra("medicalHistory", medicalHistory);
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));

							intent.putExtra("needField",infojsonObject.toString());
							intent.putExtra("keylist", "");
							intent.putExtra("vaulelist", "");
							// This branch always sends the notes, even when empty, and marks the
							// order as not open to grabbing.
							intent.putExtra("isAllowToGrab", "0");
							intent.putExtra("grabFlag", "0");
							intent.putExtra("houseNumber",getIntent().getStringExtra("houseNumber"));
							startActivity(intent);
						} else {
							// Unlike the "0" branch, this one sends the notes only when they are
							// non-empty, adds paramedicId from the starting intent and sends
							// grabFlag "1".
							String medicalHistory = info + info1 + info2 + info3 + info4;
							
							intent = new Intent(getApplication(),Ecare_HG_ServiceObject_OrderSure.class);
							intent.putExtra("fullName", user_name_text.getText().toString());
							intent.putExtra("age", user_age_text.getText().toString());
							intent.putExtra("sex", "" + sex);
							intent.putExtra("phoneNumber", user_phone_text.getText().toString());
							intent.putExtra("address", address);
							intent.putExtra("locationX", locationX);
							intent.putExtra("locationY", locationY);
							intent.putExtra("serviceDateStr", getIntent().getStringExtra("itemtime"));
							intent.putExtra("beginTime",getIntent().getStringExtra("itemtime1"));
							intent.putExtra("itemId", getIntent().getStringExtra("itemid"));
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
							if (!user_other_text.getText().toString().equals("")) {
								intent.putExtra("patientSituation", user_other_text.getText().toString());
							}
							intent.putExtra("paramedicId", getIntent().getStringExtra("paramedicId"));
							intent.putExtra("medicalHistory", medicalHistory);
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));

							intent.putExtra("needField",infojsonObject.toString());
							intent.putExtra("keylist", "");
							intent.putExtra("vaulelist", "");
							intent.putExtra("grabFlag", "1");
							intent.putExtra("houseNumber",getIntent().getStringExtra("houseNumber"));
							startActivity(intent);
						}

					}
				}else{
					Toast.makeText(getApplicationContext(), "年龄不能小于0", Toast.LENGTH_SHORT).show();
					user_age_text.findFocus();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Retry button of the timeout popup: it shows the loading dialog and reruns the fetch only
	 * when a connection is available.
	 */
	private OnClickListener updateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_ServiceObject_Order.this,
					findViewById(R.id.titlebar))) {
				Dialog.showAtLocation(findViewById(R.id.titlebar), Gravity.TOP, 0, 0);
				new Thread(new selectThread()).start();
			}
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets the shared Bimp selection before finishing, so the next screen that uses Bimp
			// starts with no photos.
			Bimp.max = 0;
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// alert being null works as a once-only flag: the first focus with a connection creates
		// the exit confirmation, loading and timeout popups and starts the fetch. Offline, alert
		// stays null, so a later focus tries again.
		if (hasFocus && alert == null) {
			boolean isConnected = JsonObjectFactory.isHttpConnected(this,
					findViewById(R.id.titlebar));
			if (isConnected) {
				alert = new AlertPopupwindow(this, cancelListener,"退出编辑后将不会保存输入的内容");
				Dialog = new MainDiaLogPopupwindow(this);
				mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
				Dialog.showAtLocation(findViewById(R.id.titlebar),Gravity.TOP, 0, 0);
				new Thread(new selectThread()).start();
			}
		}
		// 刷新图片网格
		if (hasFocus) {
			// Runs on every focus gain, so photos added or removed in AlbumActivity or
			// GalleryActivity show on return.
			Init();
		}
	}

	@SuppressLint("NewApi")
	public void Init() {
		// Caps the selection at one photo; onActivityResult adds a camera photo only while the
		// list holds fewer than PublicWay.num items.
		PublicWay.num = 1;
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BasePhotoActivity.GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The cell whose index equals the photo count is the add cell and opens the source
				// chooser; lower indexes open that photo in GalleryActivity.
				if (position == Bimp.tempSelectBitmap.size()) {
					popupwindow(v);
				} else {
					Intent intent = new Intent(Ecare_HG_ServiceObject_Order.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("fp", fp);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Runs the GET off the main thread and reports through mHandler: what 3 when the exchange's
	 * State is true, 1 when it is false, and -1 when any exception is thrown.
	 */
	public class selectThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String itemid = getIntent().getStringExtra("itemid");
				jsonExchange = JsonObjectFactory.GET(getResources().getString(
						R.string.ehutong_url)+ "service/itemNeedField/"+ itemid);
				if (jsonExchange.State) {
					msg.what = 3;
				} else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	protected void init() {
		address = getIntent().getStringExtra("address");
		locationX = getIntent().getStringExtra("locationX");
		locationY = getIntent().getStringExtra("locationY");
		Date dt = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance(); // 获得一个日历的实例
		calendar.setTime(dt); // 设置当前日期
		// Calendar.add carries across month and year ends, so a date of 31 December gives the next
		// year's 1 January.
		calendar.add(Calendar.DATE, 1); // 加上一天
		Date tomorrow = new Date(calendar.getTimeInMillis());
		initStartDateTime = dateFormat.format(tomorrow) + " 14:44";

		mFloatView = (Button) findViewById(R.id.Sure_button);
		mFloatView.setOnClickListener(this);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		user_other_text = (EditText) findViewById(R.id.user_other_text);
		DT_lin = (LinearLayout) findViewById(R.id.DT_lin);
		checkbox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Each tag works the same way: unchecked clears its text and colours the label
				// green; checked stores its text with a trailing comma and colours it white.
				if (!isChecked) {
					info = "";

					checkbox.setTextColor(Color.parseColor("#0db055"));
				} else {
					info = "基础薄弱,";

					checkbox.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (!isChecked) {
					info1 = "";

					checkbox1.setTextColor(Color.parseColor("#0db055"));
				} else {
					info1 = "偏科严重,";

					checkbox1.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (!isChecked) {
					info2 = "";

					checkbox2.setTextColor(Color.parseColor("#0db055"));
				} else {
					info2 = "注意力不集中,";

					checkbox2.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (!isChecked) {
					info3 = "";

					checkbox3.setTextColor(Color.parseColor("#0db055"));
				} else {
					info3 = "贪玩,";
					checkbox3.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (!isChecked) {
					info4 = "";
					checkbox4.setTextColor(Color.parseColor("#0db055"));
				} else {
					info4 = "加强难点知识,";
					checkbox4.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		service_area_text = (TextView) findViewById(R.id.service_area_text);
		// The house number is appended to the address only when the starting intent carries one.
		if (getIntent().getStringExtra("houseNumber") != null) {
			service_area_text.setText(address+getIntent().getStringExtra("houseNumber"));
		} else {
			service_area_text.setText(address);
		}

		time_text = (TextView) findViewById(R.id.time_text);
		// Shows the service date and begin time from the intent, separated by two spaces; the same
		// two extras are forwarded on Sure.
		time_text.setText(getIntent().getStringExtra("itemtime")+ "  "+ getIntent().getStringExtra("itemtime1"));
		user_phone_text = (EditText) findViewById(R.id.user_phone_text);
		user_phone_text.setText(userClass.getUserAccount());
		user_name_text = (EditText) findViewById(R.id.user_name_text);
		user_age_text = (EditText) findViewById(R.id.user_year_text);
		sexGroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man_radio:
					sex = 1;
					break;
				case R.id.women_radio:
					sex = 0;
					break;
				}
			}
		});
		ListDate = new ArrayList<String>();
		format = new SimpleDateFormat("yyyy-MM-dd");
		findViewById(R.id.back_button).setOnClickListener(this);
		// Created here in onCreate on the main thread, so replies from selectThread are handled on
		// the UI thread. It closes the loading and timeout popups before acting on the code: -1
		// shows the timeout popup and an HTTP error toast, 1 shows only the popup, and 3 parses
		// the "result" array.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Dialog.dismiss();
				mTimeout.dismiss();
				try {
					switch (msg.what) {
					case -1:
						mTimeout.showAsDropDown(findViewById(R.id.titlebar));
						Toast.makeText(getApplicationContext(),
								getResources().getString(
										R.string.ehutong_http_error),Toast.LENGTH_SHORT).show();
						break;

					case 1:
						mTimeout.showAsDropDown(findViewById(R.id.titlebar));
						break;
					case 3:
						JSONObject resultObj = new JSONObject(
								jsonExchange.Message);
						JSONArray resultList = new JSONArray(resultObj.get(
								"result").toString());
						resultList.length();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 底部选择图片来源的弹窗
	 */
	private void popupwindow(View view) {
		// Bottom chooser 160 dp high. Every close path dims the window back to full alpha and sets
		// DialogPopupWindow to null.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_popupwindow_yizhu_photo_bottom, null, false);
		DialogPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, ImageFactory.dip2px(getApplicationContext(), 160), true);
		DialogPopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
		DialogPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		DialogPopupWindow.setFocusable(true);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);

		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (DialogPopupWindow != null&& DialogPopupWindow.isShowing()) {
						DialogPopupWindow.dismiss();
						DialogPopupWindow = null;
						flag = true;

						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				}
				return flag;
			}
		});
		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DialogPopupWindow != null
						&& DialogPopupWindow.isShowing()) {
					DialogPopupWindow.dismiss();
					DialogPopupWindow = null;
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			}
		});
		popupWindow_view.findViewById(R.id.btn_headphoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {
					DialogPopupWindow.dismiss();
					DialogPopupWindow = null;

					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					// photo() comes from the base activity and is called only after the chooser
					// has closed.
					photo();
				}
			}
		});
		popupWindow_view.findViewById(R.id.btn_selector_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {
					DialogPopupWindow.dismiss();
					DialogPopupWindow = null;

					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
				// Opens the album even when the popup was not showing, because this call sits
				// outside the check.
				Intent openFileIntent = new Intent(Ecare_HG_ServiceObject_Order.this,AlbumActivity.class);
				startActivity(openFileIntent);
				overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation, and only cancelListener calls finish(). Before the first
		// load has made the confirmation (offline at first focus), Back leaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && alert != null) {
			alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER,0, 0);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// The key counts as handled, so the activity stays open while the confirmation is shown.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// A camera result is used only when it succeeded and the one-photo cap has not been
			// reached; otherwise it is ignored.
			if (Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == RESULT_OK) {
				File outDir = null;
				// Uses the public Pictures folder when external storage is mounted, and the app's
				// files folder otherwise.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					outDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else if (this != null) {
					outDir = this.getFilesDir();
				}
				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				try {
					// The thumbnail is always read from doctor_u.jpg in the public Pictures
					// folder, then written as JPEG at quality 100 to doctor_u.jpg in outDir.
					Bitmap bitmap = ImageFactory
							.createThumbnail(
									Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
											+ "/doctor_u.jpg",
									10);
					outFile = new File(outDir, "doctor_u.jpg");
					FileOutputStream fos = new FileOutputStream(outFile);
					boolean flag = bitmap.compress(Bitmap.CompressFormat.JPEG,
							100, fos);
					fos.close();
					if (flag) {
						String pathname = outFile.getAbsolutePath();
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bitmap);
						// The id is the count plus one, so the first photo in an empty list gets
						// "1".
						takePhoto.setImageId("" + (Bimp.tempSelectBitmap.size() + 1));
						takePhoto.setImagePath(pathname);
						takePhoto.setThumbnailPath(pathname);
						Bimp.tempSelectBitmap.add(takePhoto);
						fp = true;
					} else {
						Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (IOException e) {
					// A file that cannot be opened or written is rethrown unchecked and ends the
					// activity.
					throw new RuntimeException(e);
				}
			}
			break;
		default:
			break;

		}
		// Every other request code is handled by result code: RESULT_OK carries a picked location,
		// and 1 carries a client chosen from the list opened with request 11.
		if (PHOTO_REQUEST_TAKEPHOTO != requestCode) {

			switch (resultCode) {
			case RESULT_OK:

				service_area_text.setText(data.getStringExtra("name"));
				locationX = data.getStringExtra("locationX");
				locationY = data.getStringExtra("locationY");
				break;

			case 1:
				try {
					user_name_text.setText(data.getStringExtra("name"));
					user_age_text.setText(data.getStringExtra("age"));
					user_phone_text.setText(data.getStringExtra("phoneNumber"));
					// Missing or non-numeric extras, including sex, are swallowed by the empty
					// catch, so only the fields set before the failure change.
					switch (Integer.parseInt(data.getStringExtra("sex"))) {
					case 0:
						((RadioButton) findViewById(R.id.women_radio))
								.setChecked(true);
						sex = 0;
						break;
					case 1:
						((RadioButton) findViewById(R.id.man_radio))
								.setChecked(true);
						sex = 1;
						break;
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * 单击弹出选择窗口
	 */
	class btnListener implements OnClickListener {
		private String categories;
		private LinearLayout btn;
		private TextView textView;
		String fieldName;

		private btnListener(LinearLayout btn, String categories,TextView textView, String fieldName) {
			this.btn = btn;
			this.textView = textView;
			this.categories = categories;
			this.fieldName = fieldName;
		}

		@Override
		public void onClick(View v) {
			// Example: "A,B,C" gives a three-item category1, which the popup's wheel then shows.
			String[] options = categories.split(",");
			category1 = new String[options.length];
			category1 = categories.split(",");

			onCreateTimePopupWindow(v, textView, fieldName);
		}
	}

	/**
	 * 点击提示信息显示
	 */
	class imgbtnListener implements OnClickListener {
		/**
		 * Opens a centred FindinfoPopupwindow with the given title and text over the whole window.
		 */
		private String content;
		private String title;

		private imgbtnListener(String title, String content) {
			this.content = content;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			findinfoPopupwindow = new FindinfoPopupwindow(
					Ecare_HG_ServiceObject_Order.this, title, content);
			findinfoPopupwindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	private class TouchListenerImpl implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = scrollView.getChildAt(0)
						.getMeasuredHeight();

				break;
			default:
				break;
			}
			// Returns false so the touch is not consumed and the ScrollView keeps scrolling.
			return false;
		}
	}
}
