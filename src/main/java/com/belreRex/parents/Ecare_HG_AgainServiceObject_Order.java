/*
 * Loads an earlier order and pre-fills a booking form so the same service can be ordered again,
 * then passes the edited details on to a confirmation screen. On the first window focus with a
 * network connection, orderinfoThread posts the order id and stores the reply in the shared
 * jsonExchange field. It then sends a code to mHandler, which fills the form on the main thread
 * and starts the image downloads. Each download reports back through mHandler with its own message
 * code. The orderType taken from that reply decides which fields the confirm button checks and
 * which confirmation activity it opens. Photos from the camera, the album or the downloaded advice
 * image go into the shared Bimp.tempSelectBitmap list, which the grid built by Init() displays.
 */
package com.belreRex.parents;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;
import ui.PickerView.OnWheelChangedListener;
import ui.PickerView.WheelView;
import ui.PickerView.adapters.ArrayWheelAdapter;
import ui.loadingTimeoutPopupwindow;

import util.Bimp;
import util.ImageItem;
import util.PublicWay;
import util.Res;

/**
 * Acts as the click listener for the confirm and back buttons, and as the change listener for the
 * option wheel inside the time popup.
 */
public class Ecare_HG_AgainServiceObject_Order extends Ecare_HG_BaseActivity implements OnClickListener, OnWheelChangedListener {
	private static String IMAGE_FILE_NAME;
	private PopupWindow DialogPopupWindow;
	private ImageView headPhoto;
	private EditText user_phone_text;
	private TextView time_text;
	private TextView service_area_text;
	private TextView user_name_text,service_Zc,service_age,service_name,user_sex,server_item,serve_sex,goodat_sreves,service_pirce,user_age_text,user_other_text;
	private AlertPopupwindow alert;
	private UserClass userClass;
	private JSONExchange jsonExchange;
	private String headImage;
	private String doctorAdvice;
	private String satisfaction;
	private String initStartDateTime;
	private String pCurrentStr;
	int radiogroup;
	private String tradingPrice;
	private String urlpath;
	private JSONObject jsonObject = new JSONObject();
	private ArrayList<HashMap<String, Object>> mListMap= new ArrayList<HashMap<String,Object>>();
	private View popupWindow_view = null;
	private String time_str = null;
	private String serviceDateStr = null;
	/**
	 * Becomes true once a photo has been added to Bimp.tempSelectBitmap, either from the camera or
	 * from the downloaded advice image; it is passed to GalleryActivity as the "fp" extra.
	 */
	private boolean fp = false;
	private Bitmap photo = null;
	private String selectConsumable = null;
	private int ability = 0;
	private int totalCount = 0;
	private List<String> ListDate;
	private SimpleDateFormat format;
	private String imgUrl = "";
	private ArrayList<String> lists;
	private String age;
	private String hospitalId;
	private Button btn_confirm;
	private Bitmap bitmap = null,adviceBitmap = null;
	private String resultStr = "";
	private String picturePath = null;
	private File outFile = null;
	private String mUrl = "doctor_photo";
	private String yizhuUrl = null;
	private TextView JY_adrss;
	private CheckBox checkbox,checkbox1,checkbox2,checkbox3,checkbox4;
	/**
	 * Each field holds one checkbox's label with a trailing comma, or "" when that box is
	 * unchecked. info starts with the first label, so the medical history includes it until the
	 * first checkbox is switched off.
	 */
	private String info="基础薄弱,",info1="",info2="",info3="",info4="";
	private JSONObject infojsonObject = new JSONObject();
	private LinearLayout medicalHistory_lin,btn_doctor,doctorAdvice_lin;
	private StarLinearLayout starsLayout;
	private WheelView mViewTimeDate;
	private PopupWindow timePopupWindow=null;
	public Ecare_HG_AgainServiceObject_Order() {
		super();
	}
	/**
	 * orderType, sex and paramedicId stay null until handler case 0 parses the loaded order.
	 * Anything that reads them earlier runs into a null.
	 */
	private String orderType,sex,paramedicId;
	/**
	 * For orderType "1" these come from the loaded order. onActivityResult can later replace
	 * locationX and locationY.
	 */
	private String locationX,locationY,address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题样式
		setContentView(R.layout.activity_ecare_hg_againserviceobject_order);    
		// The locally stored user supplies userId for the accompanying-order confirmation.
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		userClass = sqliteCRUD.query();	
		// Init() builds the photo grid and init() binds the form views and creates mHandler. Both
		// run after setContentView because they use findViewById. mHandler exists before any
		// worker thread can post to it, since the first request starts only in
		// onWindowFocusChanged.
		Init();
		
		init();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		// Keeps mCurrentCityName equal to the wheel's current row while the user scrolls. The
		// confirm button of the time popup reads it from there.
		updateCities();
	}
	@SuppressWarnings("deprecation")
	protected void onCreateTimePopupWindow(View v,final TextView textView,String fieldName){
		
		LayoutInflater inflater = this.getLayoutInflater();
		View popupWindow_view = inflater.inflate(R.layout.activity_ecare_hg_dx_popupwindow, null, false);
		
		// The last argument makes the popup focusable, so key events such as Back reach
		// popupWindow_view's key listener.
		timePopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, ImageFactory.dip2px(getApplicationContext(), 240), true);
		
		TextView item_text=(TextView) popupWindow_view.findViewById(R.id.item_text);
		item_text.setText("请选择"+fieldName);
		
		timePopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
		timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		timePopupWindow.setFocusable(true);
		
		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (timePopupWindow != null && timePopupWindow.isShowing()) {	
					timePopupWindow.dismiss();
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
				
			}
		});
		
		popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {

					if (timePopupWindow != null && timePopupWindow.isShowing()) {
						timePopupWindow.dismiss();
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
						
						// The chosen option is prefixed with seven spaces before it is shown.
						textView.setText("       "+mCurrentCityName);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		mViewTimeDate = (WheelView) popupWindow_view.findViewById(R.id.id_timedate);
		// The listener is added before setUpData, so the initial updateCities call and every later
		// scroll both set mCurrentCityName.
		setUpListener();
		
		setUpData();
		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (timePopupWindow != null && timePopupWindow.isShowing()) {
						timePopupWindow.dismiss();
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
						return true;
					}
				}
				return false;
			}
		});
		
	}
	
	private void setUpData() {
		// initProvinceDatas fills mProvinceDatas, and pCurrentStr takes its current entry. The
		// wheel itself shows category1; for example "a,b,c" gives three rows, with seven rows
		// visible at a time.
		initProvinceDatas();
		int pCurrent = mViewTimeDate.getCurrentItem();
		pCurrentStr = mProvinceDatas[pCurrent];
		
		mViewTimeDate.setViewAdapter(new ArrayWheelAdapter<String>(this, category1));
		// 设置可见条目数量
		mViewTimeDate.setVisibleItems(7);
		updateCities();
	}

	private void updateCities() {
		int pCurrent = mViewTimeDate.getCurrentItem();
		// category1 is indexed by the wheel position, so it must be set, and long enough, before
		// the popup opens.
		mCurrentCityName = category1[pCurrent];
			
	}

	/**
	 * 添加listener
	 */
	private void setUpListener() {
		
		mViewTimeDate.addChangingListener(this);
	}
	
	private String[] item;
	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_button:
				alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER, 0, 0);
				break;
			case R.id.btn_confirm:
				// Before the order has loaded, orderType is null and this call throws. The catch
				// at the end of the method drops the exception, so the tap does nothing.
				if(orderType.equals("1")){
					if(user_name_text.getText().toString().equals("")){
					
						Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
						user_name_text.findFocus();
						return;
					}
					if(user_age_text.getText().toString().equals("")){
						
						Toast.makeText(getApplicationContext(), "请输入年龄", Toast.LENGTH_SHORT).show();
						user_age_text.findFocus();
						return;
					}
					// The phone check is left to FileUtil.isMobileNO; an empty field has to fail
					// there to be rejected.
					if(!FileUtil.isMobileNO(user_phone_text.getText().toString())){
						
						Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						user_phone_text.findFocus();
						return;
					}
			
						// The five labels join with no separator of their own. If checkbox and
						// checkbox2 are checked, this gives "基础薄弱,注意力不集中," with a trailing comma.
						String medicalHistory=info+info1+info2+info3+info4;

							 intent = new Intent(getApplication(),Ecare_HG_ServiceObject_OrderSure.class);
							
							intent.putExtra("fullName", user_name_text.getText().toString());
							intent.putExtra("age", age);
							intent.putExtra("sex",""+sex);
							intent.putExtra("phoneNumber", user_phone_text.getText().toString());
							intent.putExtra("address", service_area_text.getText().toString());
							
							intent.putExtra("locationX", locationX);
							intent.putExtra("locationY", locationY);
							// The service date, begin time, item id and paramedicId come from the
							// intent that opened this screen, not from the loaded order.
							intent.putExtra("serviceDateStr", getIntent().getStringExtra("itemtime"));
							intent.putExtra("beginTime",  getIntent().getStringExtra("itemtime1"));
							intent.putExtra("itemId", getIntent().getStringExtra("itemid"));
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
							intent.putExtra("patientSituation", user_other_text.getText().toString());
							intent.putExtra("paramedicId", getIntent().getStringExtra("paramedicId"));
							intent.putExtra("medicalHistory",medicalHistory);
							intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
							intent.putExtra("needField",infojsonObject.toString());

							intent.putExtra("keylist","");
							intent.putExtra("vaulelist","");
							intent.putExtra("grabFlag", "1");
							startActivity(intent);
			
					
				}else{
					// The name length is checked first, so an empty name shows the two-character
					// message rather than the required-fields message.
					if (user_name_text.getText().length() < 2) {
						Toast.makeText(this, "名称不能小于两个字符", Toast.LENGTH_SHORT).show();
						user_name_text.findFocus();
						return;
				}
						
						if (!FileUtil.isMobileNO(user_phone_text.getText().toString())) {
							
							Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
							user_phone_text.findFocus();
							return;
						}
						// Name and phone have already passed by this point, so in practice this
						// test catches an empty age or an empty service area.
						if (user_age_text.getText().length() < 1||user_phone_text.getText().length() < 1
								||user_name_text.getText().length() < 2||service_area_text.getText().length() < 1) {
							Toast.makeText(this, "带星号项为必填字段，请完善", Toast.LENGTH_SHORT).show();
							return;
				    	}
						intent = new Intent(getApplication(),Ecare_HG_Accompanying_OrderSure.class);
						
						 
						 intent.putExtra("age",age);
						 intent.putExtra("sex",""+sex);
						 intent.putExtra("phoneNumber", user_phone_text.getText().toString());
						 intent.putExtra("fullName", user_name_text.getText().toString());
						 intent.putExtra("beginTime",  getIntent().getStringExtra("itemtime1"));
						 // userClass is read from sqlite in onCreate. If no user is stored there,
						 // this call throws and the tap is dropped by the catch.
						 intent.putExtra("userId", userClass.getUserId());
						 intent.putExtra("serviceDate",  getIntent().getStringExtra("itemtime"));
						 intent.putExtra("hospitalName", service_area_text.getText().toString());
						 // The hospital id comes from the loaded order.
						 intent.putExtra("hospitalId", hospitalId);
						 intent.putExtra("fullName", user_name_text.getText().toString());
						 intent.putExtra("patientSituation", user_other_text.getText().toString());
						 intent.putExtra("grabFlag", "1");
						 intent.putExtra("isAllowToGrab", "0");
						 
					
					startActivity(intent);
				}
				
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

	}

	/** 设备回退监听 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only opens the exit confirmation; finishing is left to cancelListener. Before the
		// first load has made the confirmation (offline at first focus), Back leaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && alert != null) {
			alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER, 0, 0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs the load only once: after the first pass alert is no longer null. Offline, nothing
		// is created, so the load is tried again on the next focus gain.
		if(hasFocus&&(alert==null)&&mDialog==null){
			if (JsonObjectFactory.isHttpConnected(
					Ecare_HG_AgainServiceObject_Order.this,
					findViewById(R.id.titlebar))) {
			alert = new AlertPopupwindow(Ecare_HG_AgainServiceObject_Order.this,
					cancelListener, "退出编辑后将不会保存输入的内容");
			Dialog = new MainDiaLogPopupwindow(
					Ecare_HG_AgainServiceObject_Order.this);
			mTimeout = new loadingTimeoutPopupwindow(
					Ecare_HG_AgainServiceObject_Order.this, updateListener);
			Dialog.showAtLocation(findViewById(R.id.titlebar),
					Gravity.TOP, 0, 0);
			// The detail request runs off the main thread, and its result reaches mHandler as code
			// 0 or -1.
			new Thread(new orderinfoThread()).start();
		}}
			// Init() runs on every focus gain, so after returning from GalleryActivity or
			// AlbumActivity the grid shows the current contents of Bimp.tempSelectBitmap.
			if(hasFocus)
				Init();
	}

	/**
	 * Retry action of the timeout popup shown for code -1. It reloads the order only when a
	 * connection is available again.
	 */
	private OnClickListener updateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(
					Ecare_HG_AgainServiceObject_Order.this,
					findViewById(R.id.titlebar))) {
				Dialog.showAtLocation(findViewById(R.id.titlebar),
						Gravity.TOP, 0, 0);
				new Thread(new orderinfoThread()).start();
			}
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Bimp's list and limit are static and shared between screens, so they are reset
			// before leaving; otherwise the next screen would start with these photos.
			Bimp.max = 0;
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	};
	public void Init() {
		// Sets the selection limit to one photo. onActivityResult adds a camera photo only while
		// the list holds fewer than PublicWay.num items.
		PublicWay.num = 1;
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BasePhotoActivity.GridAdapter(this);
		// A new adapter is built on every call, and update() refreshes it from the current Bimp
		// state.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid shows one cell per selected image followed by the add cell, so position
				// == size means the add cell, which opens the source chooser. Any other position
				// opens that image in GalleryActivity.
				if (position == Bimp.tempSelectBitmap.size()) {
					popupwindow(view);
				} else {
					Intent intent = new Intent(
							Ecare_HG_AgainServiceObject_Order.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("fp", fp);
					startActivity(intent);
				}
			}
		});

	}
	protected void init() {
		headPhoto = (ImageView) findViewById(R.id.headPhoto);
		 Date dt = new Date();
		 // The date pattern gives year, month and day with their characters; the fixed time is
		 // then appended to tomorrow's date.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		    Calendar calendar = Calendar.getInstance();
		       calendar.setTime(dt);
		       calendar.add(Calendar.DATE,1);
		       Date tomorrow = new Date(calendar.getTimeInMillis());
		       initStartDateTime=dateFormat.format(tomorrow) + " 14:44";
		
		user_age_text=(TextView) findViewById(R.id.user_age_text);
		medicalHistory_lin=(LinearLayout) findViewById(R.id.medicalHistory_lin);
		btn_doctor=(LinearLayout) findViewById(R.id.btn_doctor);
		doctorAdvice_lin=(LinearLayout) findViewById(R.id.doctorAdvice_lin);
		starsLayout=(StarLinearLayout) findViewById(R.id.starsLayout);
		service_Zc=(TextView) findViewById(R.id.service_Zc);
		service_age=(TextView) findViewById(R.id.service_age);
		service_name=(TextView) findViewById(R.id.service_name);
		user_other_text=(TextView) findViewById(R.id.user_other_text);
		user_sex=(TextView) findViewById(R.id.user_sex);
		server_item=(TextView) findViewById(R.id.server_item);
		serve_sex=(TextView) findViewById(R.id.serve_sex);
		goodat_sreves=(TextView) findViewById(R.id.goodat_sreves);
		service_pirce=(TextView) findViewById(R.id.service_pirce);
		checkbox4=(CheckBox) findViewById(R.id.checkbox4);
		checkbox3=(CheckBox) findViewById(R.id.checkbox3);
		checkbox2=(CheckBox) findViewById(R.id.checkbox2);
		checkbox1=(CheckBox) findViewById(R.id.checkbox1);
		checkbox=(CheckBox) findViewById(R.id.checkbox);
		// Each checkbox sets its own info field to its label, or to "" when unchecked, and
		// switches its text color: the parsed hex color when unchecked and white when checked.
		// onClick joins the five fields into medicalHistory.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					info="";
					checkbox.setTextColor(Color.parseColor("#0db055"));
				}else{
					info="基础薄弱,";
					checkbox.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					info1="";
					checkbox1.setTextColor(Color.parseColor("#0db055"));
				}else{
					info1="偏科严重,";
					checkbox1.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					info2="";
					checkbox2.setTextColor(Color.parseColor("#0db055"));
				}else{
					info2="注意力不集中,";
					checkbox2.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox3.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					info3="";
					checkbox3.setTextColor(Color.parseColor("#0db055"));
				}else{
					info3="贪玩,";
					checkbox3.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		checkbox4.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					info4="";
					checkbox4.setTextColor(Color.parseColor("#0db055"));
				}else{
					info4="加强难点知识,";
					checkbox4.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		});
		IMAGE_FILE_NAME = "doctor.jpg";
		service_area_text = (TextView) findViewById(R.id.service_area_text);
		time_text=(TextView) findViewById(R.id.time_text);
		// Shows the date and time passed in as itemtime and itemtime1, separated by two spaces. A
		// missing extra shows as "null".
		time_text.setText(getIntent().getStringExtra("itemtime")+"  "+getIntent().getStringExtra("itemtime1"));
		user_phone_text=(EditText) findViewById(R.id.user_phone_text);
		user_name_text=(TextView) findViewById(R.id.user_name_text);
		ListDate=new ArrayList<String>();
		format = new SimpleDateFormat("yyyy-MM-dd");
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);

		// Created on the main thread, so handleMessage runs there and can touch views. Codes: -1
		// load failed, 0 order loaded, 2 return to the personnel list, 3 head photo ready, 4
		// submit the order, 5 submission result, 6 advice image ready. Any other code, including 1
		// from a failed SmbitThread, only dismisses the two popups.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Both popups are dismissed first, whatever the code, so the loading indicator
				// never outlives a reply.
				Dialog.dismiss();
				mTimeout.dismiss();
				try {
					switch (msg.what) {
					case -1:
						// The timeout popup offers updateListener to retry.
						mTimeout.showAsDropDown(findViewById(R.id.titlebar));
						break;
					case  0:
						if(jsonExchange.ErrorCode==0){
							JSONObject jsonObject = new JSONObject(jsonExchange.Message);
							 // The payload is under "result". Each getString below throws if its
							 // key is missing, and the catch at the end then stops the rest of the
							 // fill.
							 JSONObject jsonObj=new JSONObject(jsonObject.get("result").toString());
							sex=jsonObj.getString("sex");
							paramedicId=jsonObj.getString("paramedicId");
							orderType=jsonObj.getString("orderType");
							// Type "1" orders keep coordinates and an address. Any other type
							// hides the medical-history, doctor and advice sections and uses the
							// hospital name as the address.
							if(orderType.equals("1")){
								 locationX=jsonObj.getString("locationX");
								 locationY=jsonObj.getString("locationY");
								 address=jsonObj.getString("address");
							}else{
								medicalHistory_lin.setVisibility(View.GONE);
								btn_doctor.setVisibility(View.GONE);
								doctorAdvice_lin.setVisibility(View.GONE);
								 address=jsonObj.getString("hospitalName");
								 hospitalId=jsonObj.optString("hospitalId");
							}
							String jobtitle=jsonObj.getString("jobtitle");
							String fullName=jsonObj.getString("fullName");
							 age=jsonObj.getString("age");
							String itemName=jsonObj.getString("itemName");
							if(jsonObj.has("patientSituation")){
							user_other_text.setText(jsonObj.getString("patientSituation"));
							}else{
								user_other_text.setText("无");
							}
							// Each image downloads on its own thread and comes back as code 3
							// (head photo) or 6 (advice image).
							if(!jsonObj.isNull("headImage")){
								headImage = jsonObj.getString("headImage");
								new Thread(loadHttpImageRunnable).start();
							}
							if(!jsonObj.isNull("doctorAdvice")){
								doctorAdvice = jsonObj.getString("doctorAdvice");
								new Thread(doctorAdviceImageRunnable).start();
							}
							
							String paramedicSex=jsonObj.getString("paramedicSex");
							String realName=jsonObj.getString("realName");
							String paramedicAge=jsonObj.getString("paramedicAge");
							String quote=jsonObj.getString("quote");
							
							// A null satisfaction becomes "0", which is parsed into the selected
							// star count out of five. For example "4" lights four of the five
							// stars. A non-numeric value throws there, leaving the later labels
							// unfilled.
							if(jsonObj.isNull("satisfaction")){
								satisfaction="0";
							}else{
							satisfaction=jsonObj.getString("satisfaction");
							}
							String adept=jsonObj.getString("adept");
							// Both values are discarded. If either key is missing, the call throws
							// and the remaining fields are not filled.
							jsonObj.getString("pHospitalName");
							 String phoneNumber=jsonObj.getString("phoneNumber");
							jsonObj.getJSONArray("fieldAndValue");
							service_name.setText(realName);
							service_age.setText(paramedicAge);
							service_pirce.setText(FileUtil.formatPrice(quote)+"/次");
							StarLayoutParams params =new StarLayoutParams();
							params
							.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1))
							.setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))
							.setSelectable(false)
							.setSelectedStarNum(Integer.parseInt(satisfaction))
							.setTotalStarNum(5)
							.setStarHorizontalSpace(10);
							starsLayout.setStarParams(params);
							// The literal text "null" is shown as the no-value label.
							if(adept.equals("null")||adept==null){
								goodat_sreves.setText("无");
							}else{
							goodat_sreves.setText(adept);
							}
							server_item.setText(itemName);
							service_area_text.setText(address);
							
						    user_phone_text.setText(phoneNumber);
							user_name_text.setText(fullName);
							// "0" maps to the female label; any other value, including an empty
							// one, maps to the male label.
							if(sex.equals("0")){
								user_sex.setText("女");
							}else{
								user_sex.setText("男");	
							}
							user_age_text.setText(age+"岁");
							if(paramedicSex.equals("0")){
								serve_sex.setText("女");
							}else{
								serve_sex.setText("男");	
							}
							// Levels 0 to 5 map to the six title labels. Any other number leaves
							// service_Zc unchanged, and a non-numeric value throws.
							switch (Integer.parseInt(jobtitle)) {
							case 0:
								service_Zc.setText("实习教师");
								break;
							case 1:
								service_Zc.setText("三级教师");
								break;
							case 2:
								service_Zc.setText("二级教师");
								break;
							case 3:
								service_Zc.setText("一级教师");
								break;
							case 4:
								service_Zc.setText("高级教师");
								break;
							case 5:
								service_Zc.setText("正高级教师");
								break;
							}
						}else{
							Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						if (jsonExchange.ErrorCode == 0) {
							Bimp.max = 0;
							Bimp.tempSelectBitmap.clear();
							Intent intent = new Intent(
									Ecare_HG_AgainServiceObject_Order.this, Ecare_HG_ServicePersonnel_List.class);
							startActivity(intent);
						} else {
							ImageFactory.myToastErrorHTTP(
									getApplicationContext(),
									jsonExchange.ErrorMessage);
						}
						break;
					case 3:
						// bitmap was filled and rounded by loadHttpImageRunnable before this code
						// was posted.
						headPhoto.setImageBitmap(bitmap);
						break;
					case 4:
						// Quotes are stripped from yizhuUrl before it is stored, and jsonObject is
						// then sent by SmbitThread, which answers with code 5 or 1.
						if (yizhuUrl != null) {
							jsonObject.put("doctorAdvice", yizhuUrl.replaceAll("\"", ""));
						}
						new Thread(new SmbitThread()).start();
						break;
					case 5:
						// On success the order-handling screen opens and this screen finishes.
						if (jsonExchange.ErrorCode == 0) {
							Intent intent = new Intent(
									getApplication(),
									Ecare_HG_OrderDispose_fragment.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(getApplication(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 6:
						File outDir = null;
						// The file is written to the public Pictures directory when external
						// storage is mounted, and to the app's files directory otherwise.
						String state = Environment.getExternalStorageState();
						if (state.equals(Environment.MEDIA_MOUNTED)) {
							outDir = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						} else if (this != null) {
							outDir = getFilesDir();
						}
						if (!outDir.exists()) {
							outDir.mkdirs();
						}
						
						FileOutputStream fos;
						try {
							// The same doctor_u.jpg name is used as for camera photos, so saving
							// one overwrites the other on disk.
							outFile = new File(outDir,
									"doctor_u" + ".jpg");
							fos = new FileOutputStream(
									outFile);
							if (adviceBitmap.compress(
									Bitmap.CompressFormat.JPEG, 100, fos)) {
								
								String pathname = outFile
										.getAbsolutePath();
								ImageItem takePhoto = new ImageItem();
								takePhoto.setBitmap(adviceBitmap);
								// Image ids count from one: with an empty list the new item gets
								// "1", and with one item it gets "2".
								takePhoto.setImageId(""
										+ (Bimp.tempSelectBitmap
												.size() + 1));
								takePhoto.setImagePath(pathname);
								takePhoto.setThumbnailPath(pathname);
								Bimp.tempSelectBitmap
										.add(takePhoto);
								fp=true;
								// Rebuilds the grid so the new advice image shows at once.
								Init();
							}
							// The stream is closed only after a successful compress; if compress
							// throws, it stays open.
							fos.close();
						} catch (IOException e) {
							// The wrapped IOException is caught by the outer catch of
							// handleMessage, so a failed save passes silently.
							throw new RuntimeException(e);
						}
						
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			// Runs for every message, whether or not the switch threw.
			super.handleMessage(msg);
			}
		};
		
	

	}
	/**
	 * The wheel options currently offered, set by btnListener from a comma-separated string just
	 * before the time popup opens.
	 */
	private String[] category1;
	// 加载doctor头像线程
	Runnable loadHttpImageRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// headImage must be a full URL. A malformed one throws, and the exception is only
				// printed, so the default head photo stays.
				URL myFileURL = new URL(headImage);
				HttpURLConnection conn = (HttpURLConnection) myFileURL
						.openConnection();
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// The image is decoded before the status is checked, and code 3 is posted only for
				// HTTP 200.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The bitmap's own height is passed to ImageFactory.toRoundCorner.
					bitmap = ImageFactory.toRoundCorner(bitmap, bitmap.getHeight());
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// 加载doctor医嘱线程
		Runnable doctorAdviceImageRunnable = new Runnable() {

			// Same download as the head photo, but it fills adviceBitmap and posts 6 so the handler
			// saves and adds it.
			@Override
			public void run() {
				try {
					URL myFileURL = new URL(doctorAdvice);
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();
					adviceBitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						adviceBitmap = ImageFactory.toRoundCorner(adviceBitmap, adviceBitmap.getHeight());
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	// 查询订单详情
	public class orderinfoThread implements Runnable {

		@Override
		public void run() {
			// Every path sends exactly one message: 0 when the exchange reports success, -1 on
			// failure or any exception.
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId",  getIntent().getStringExtra("orderId"));
				
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(
						R.string.ehutong_url)
						+ "service/order/queryUserOrderDetail", jsonObject);
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (!jsonExchange.State) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Turns a comma-separated option string into the wheel contents and opens the time popup for
	 * fieldName, writing the choice into textView.
	 */
	class btnListener implements OnClickListener {
		private LinearLayout btn;
		private TextView textView;
		private String str;
		String fieldName;
		private btnListener(LinearLayout btn, String str,TextView textView,
				String fieldName) {
			this.btn = btn;
			this.textView=textView;
			this.str=str;
			this.fieldName=fieldName;
		}

		@Override
		public void onClick(View v) {
			
			String[] options=str.split(",");
			 category1=new String[options.length];
			 category1=str.split(",");
			
			onCreateTimePopupWindow(v, textView, fieldName);
		}
	}
	/**
	 * Posts the activity's jsonObject, which holds doctorAdvice only if code 4 added it, to
	 * createOrder1. Code 5 reports success and code 1 reports failure or an exception.
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(
						R.string.ehutong_url)
						+ "service/order/createOrder1", jsonObject);
				if (jsonExchange.State) {
					msg.what = 5;
				} else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// With PublicWay.num at 1, a camera photo is added only when no image is selected yet.
			if (Bimp.tempSelectBitmap.size() < PublicWay.num
					&& resultCode == RESULT_OK) {
				File outDir = null;
				// 判断是否挂载了SD卡
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					outDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);// 存到公用照片目录下
				} else if (this != null) {
					outDir = getFilesDir(); // 直接存在应用程序包目录下的文件夹，免去SD卡读写权限
				}
				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				FileOutputStream fos;
				try {
					// The camera output is read from Pictures/doctor_u.jpg through
					// ImageFactory.createThumbnail, re-encoded as a JPEG at quality 100, and
					// written to outDir/doctor_u.jpg.
					Bitmap bm = ImageFactory
							.createThumbnail(
									Environment
											.getExternalStoragePublicDirectory(
													Environment.DIRECTORY_PICTURES)
											+ "/doctor_u.jpg", 10);
					outFile = new File(outDir, "doctor_u"
							+ ".jpg");
					fos = new FileOutputStream(outFile);
					boolean flag = bm.compress(Bitmap.CompressFormat.JPEG, 100,
									fos);
					fos.close();
					// The photo joins Bimp.tempSelectBitmap only when compress reports success;
					// the grid picks it up on the next focus gain through Init().
					if (flag) {
						String pathname = outFile.getAbsolutePath();
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bm);
						takePhoto.setImageId(""
								+ (Bimp.tempSelectBitmap.size() + 1));
						takePhoto.setImagePath(pathname);
						takePhoto.setThumbnailPath(pathname);
						Bimp.tempSelectBitmap.add(takePhoto);
						fp=true;
					} else {
						Toast.makeText(this, "图片保存失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (IOException e) {
					// Unlike the handler, nothing here catches this, so an IOException while
					// saving ends in an uncaught RuntimeException.
					throw new RuntimeException(e);
				}
			}
			break;
		default:
			break;

		}
		// data is read without a null check. A result that carries no Intent throws on RESULT_OK;
		// for code 1 the local catch absorbs it.
		if (TAKE_PICTURE != requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				// RESULT_OK carries a chosen place: its name goes into the service area, and its
				// coordinates replace locationX and locationY.
				service_area_text.setText(data.getStringExtra("name"));
				locationX=data.getStringExtra("locationX");										
				locationY=data.getStringExtra("locationY");										
				break;
			// Result code 1 carries a full contact, which fills name, age, phone and address as
			// well as the coordinates.
			case 1:
				try {
					locationX=data.getStringExtra("locationX");										
					locationY=data.getStringExtra("locationY");										
					user_name_text.setText(data.getStringExtra("name"));
					user_age_text.setText(data.getStringExtra("age"));
					user_phone_text.setText(data.getStringExtra("phoneNumber"));
					service_area_text.setText(data.getStringExtra("address"));
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void popupwindow(View v) {
		LayoutInflater inflater = this.getLayoutInflater();
		View popupWindow_view = inflater.inflate(
				R.layout.activity_popupwindow_yizhu_photo_bottom, null, false);
		DialogPopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, ImageFactory.dip2px(
						getApplicationContext(), 160), true);

		// 设置动画效果
		DialogPopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
		DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		DialogPopupWindow.setFocusable(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		
		popupWindow_view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {	
						DialogPopupWindow.dismiss();
						// The field is cleared so that the isShowing checks in the other buttons'
						// listeners see no open chooser.
						DialogPopupWindow = null;
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
						return true;
					}
				}
				return false;
			}
		});

		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {	
							DialogPopupWindow.dismiss();
							DialogPopupWindow = null;
							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.alpha = 1f;
							getWindow().setAttributes(params);
						}
					
					}
				});
		popupWindow_view.findViewById(R.id.btn_headphoto).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {	
							DialogPopupWindow.dismiss();
							DialogPopupWindow = null;
							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.alpha = 1f;
							getWindow().setAttributes(params);
							// The camera is started through photo() only if the chooser was still
							// open, so a second tap after dismissal does nothing.
							photo();
						}
						
					}
				});
		popupWindow_view.findViewById(R.id.btn_selector_photo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (DialogPopupWindow != null && DialogPopupWindow.isShowing()) {	
							DialogPopupWindow.dismiss();
							DialogPopupWindow = null;
							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.alpha = 1f;
							getWindow().setAttributes(params);
						}
						
						// The album opens even when the chooser was already closed. The selection
						// it makes comes back through the shared Bimp list, not through
						// onActivityResult.
						Intent intent = new Intent(
								Ecare_HG_AgainServiceObject_Order.this, AlbumActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in,
								R.anim.activity_translate_out);
					}
				});
	}

}
