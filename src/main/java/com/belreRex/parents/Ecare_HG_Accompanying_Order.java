/*
 * Builds the accompanying-order form and hands the entered values to the order confirmation
 * screen. onCreate loads the logged-in user first, because init fills the phone field from that
 * user, builds a seven-day date list and wires the controls. A bottom popup with two wheels sets
 * the service date and time slot. The back button and the back key both open a discard alert that
 * is created the first time the window gains focus. On confirm, the fields are checked in a fixed
 * order, and the first failing check shows a toast; if all pass, every value goes to
 * Ecare_HG_Accompanying_OrderSure as a string extra.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.ImageFactory;
import ui.PickerView.OnWheelChangedListener;
import ui.PickerView.WheelView;
import ui.PickerView.adapters.ArrayWheelAdapter;
import ui.TimeAdapter;

import util.Bimp;

//陪诊下单
public class Ecare_HG_Accompanying_Order extends Ecare_HG_BaseDiagnosisActivity implements OnClickListener,OnWheelChangedListener {

	/**
	 * The date wheel shows the category1 labels; its index also picks the plain date from
	 * category2.
	 */
	private WheelView mViewTimeDate;
	/**
	 * The time-slot wheel; its items come from mCitisDatasMap1, keyed by pCurrentStr1.
	 */
	private WheelView mViewTimeDate1;

	private Button btn_confirm; // Button 确定按钮
	private RelativeLayout base_clear;
	private List<String> ListDate;
	private SimpleDateFormat format;
	
	
	/**人员Id*/
	private String paramedicId;                 //服务人员Id
	private String orderMoney;		  			//订单金额
	
	private TextView serve_info;			    //服务须知
	private EditText user_phone_text;			//用户手机号
	private EditText user_name_text;            //用户姓名
	private EditText user_age_text;             //用户年龄
	private EditText base_text;			        //基本病情

	private TextView service_area_text;         //服务地区
	private TextView time_text;                 //服务时间点击

	private RadioGroup sexGroup;
	private LinearLayout btnPick;				// 时间布局
	
	private String time_start;
    private String tradingPrice;

	private TimeAdapter myListAdapter;
	private ArrayList<String> stringList;

	/**
	 * pCurrentStr is the key under the date wheel's position; pCurrentStr1 is the key whose slot
	 * array the time wheel shows.
	 */
	private String pCurrentStr;                //时间选择
	private String pCurrentStr1;               //服务开始时间点击
	private String mCurrentPhotoPath;//保存照片的路径

	private JSONExchange jsonExchange;

	private JSONObject jsonObject = new JSONObject();         //传值
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	private PopupWindow timePopupWindow = null;    //popupwindow
	private PopupWindow DialogPopupWindow;
	private PopupWindow dayPopupWindow = null;     //popupwindow

	
	private View popupWindow_view = null;
	private boolean fp = false;
	private Bitmap photo = null;

	private String selectConsumable = null;
	/**
	 * Sent to the next screen as the string "1" or "0"; onActivityResult parses the same encoding
	 * back.
	 */
	private int sex = 1;                     //1 表示男  0 表示女


	private int totalCount = 0;

	private UserClass userClass;                         //当前登录用户的信息
	private Bitmap bitmap = null;                        //图像

	private AlertPopupwindow alert = null;    //pop_window

	//日期(星期)
	public String []category1 = new String[7];
	//日期
	public String []category2 = new String[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除ActionBar和一些边框
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accompanying_order);

		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// userClass has to be loaded before init runs, because init reads getUserAccount() from
		// it.
		userClass = sqliteCRUD.query();

		init();                      //初始化变量
		onCreateTimePopupWindow();   //显示时间
	}
	
	/**
	 * 获得日期对应的星期
	 * @param pTime
	 */
	private String getWeek(String pTime) {

		// Maps Calendar.DAY_OF_WEEK 1–7 (Sunday first) to Chinese weekday labels. For example, a
		// value of 2 yields 周一.
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		try {
			// If the text does not parse, the calendar keeps the current time, so the weekday
			// returned is today's.
			calendar.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "周日";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "周一";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "周二";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "周三";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "周四";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "周五";
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "周六";
		}
		return Week;
	}

	/**
	 * 返回时间点
	 */
	private void updateCities() {

		// Both selections are read together. mCurrentCityName becomes the plain date at the same
		// index as the date wheel, and mCurrentCityName1 becomes the chosen slot string; the
		// confirm button and the order extras use these two values.
		int pCurrent = mViewTimeDate.getCurrentItem();
		mCurrentCityName = category2[pCurrent];

		int pCurrent1 = mViewTimeDate1.getCurrentItem();
		// The slot array is the one the time wheel shows (key pCurrentStr1, set in setUpData).
		mCurrentCityName1 = mCitisDatasMap1.get(pCurrentStr1)[pCurrent1];
	}

	/**
	 * 设置listener
	 */
	private void setUpListener() {
		// 添加changing事件

		mViewTimeDate.addChangingListener(this);
		mViewTimeDate1.addChangingListener(this);
	}

	/**
	 * 设置数据
	 */
	private void setUpData() {

		// The arrays and maps have to be filled before they are indexed just below.
		initProvinceDatas();
		initProvinceDatas1();
		int pCurrent = mViewTimeDate.getCurrentItem();
		pCurrentStr = mProvinceDatas[pCurrent];

		ArrayWheelAdapter<String> timedateAdapter = new ArrayWheelAdapter<String>(this, category1);  //星期和日期的选择
		mViewTimeDate.setViewAdapter(timedateAdapter);
		mViewTimeDate.setVisibleItems(7);

		int pCurrent1 = mViewTimeDate1.getCurrentItem();
		pCurrentStr1 = mProvinceDatas1[pCurrent1];
		String[] slots = mCitisDatasMap1.get(pCurrentStr1);
		// A missing slot list becomes a single empty item, so the adapter always has something to
		// show.
		if(slots == null){
			slots = new String[]{""};
		}
		ArrayWheelAdapter<String> timeAdapter = new ArrayWheelAdapter<String>(this, slots);
		mViewTimeDate1.setViewAdapter(timeAdapter);
		mViewTimeDate1.setVisibleItems(7);
		// Sets the two selections at once, so confirming without scrolling still uses the first
		// date and the first slot.
		updateCities();
	}
	
	
	// 滑动选择tiem
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any scroll of either wheel recomputes both selections. The time wheel keeps the adapter
		// set in setUpData.
		updateCities();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.back_button:
				// alert is built in onWindowFocusChanged; until then it is null, and the catch
				// below swallows the resulting exception.
				alert.showAtLocation(findViewById(R.id.titlebar),Gravity.CENTER, 0, 0);
				break;

			case R.id.serve_info:                                        //服务须知
				Intent intent = new Intent(getApplication(),
						E_care_HG_HomeWebActivity.class);
				intent.putExtra("itemname",
						getIntent().getStringExtra("itemname"));
				intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
				startActivity(intent);
				break;
			case R.id.btn_right:                                    //服务对象设置
				Intent objectIntent = new Intent(this, Ecare_HG_ServiceObjectList.class);
				objectIntent.putExtra("Object", "no");
				// Request code 11. onActivityResult switches on the result code, not on this
				// request code.
				startActivityForResult(objectIntent, 11);
				break;

			case R.id.btn_confirm:                          // 提交信息
				// Checks run in this order: time, name of at least two characters, phone format,
				// then the catch-all for age and hospital. Only the first failure is shown; for
				// example, an empty age with everything else valid reaches the fourth message.
				if (time_text.getText().length()<1) {
					Toast.makeText(this,"请选择服务时间",Toast.LENGTH_SHORT).show();
					time_text.findFocus();
				}else if(user_name_text.getText().length()<2){
					Toast.makeText(this,"名称不能小于两个字符",Toast.LENGTH_SHORT).show();
					user_name_text.findFocus();
				}else if (!FileUtil.isMobileNO(user_phone_text.getText().toString())){
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
					user_phone_text.findFocus();
				}else if (user_age_text.getText().length()<1 || user_phone_text.getText().length()<1 || user_name_text.getText().length()<2 || service_area_text.getText().length()<1) {
					Toast.makeText(this,"带星号项为必填字段，请完善",Toast.LENGTH_SHORT).show();
				}else {
					// fullName is put twice with the same text, so the later put leaves the value
					// unchanged. hospitalId is passed through from this screen's incoming "id"
					// extra.
					Intent sureIntent = new Intent(getApplication(), Ecare_HG_Accompanying_OrderSure.class);
					sureIntent.putExtra("age",user_age_text.getText().toString());                                                      //年龄
					sureIntent.putExtra("sex",sex + "");                                                                                        //性别
					sureIntent.putExtra("phoneNumber",user_phone_text.getText().toString());                                            //电话号码
					sureIntent.putExtra("fullName",user_name_text.getText().toString());                                                //姓名
					sureIntent.putExtra("beginTime",mCurrentCityName1);                                             //开始服务时间-具体时间点
					sureIntent.putExtra("userId", userClass.getUserId());                                                                       //用户id
					sureIntent.putExtra("serviceDate",mCurrentCityName);                                                           //开始服务时间-日期
					sureIntent.putExtra("hospitalName",service_area_text.getText().toString());   //医院名称
					sureIntent.putExtra("hospitalId",getIntent().getStringExtra("id"));                                                               //医院Id
					sureIntent.putExtra("fullName",user_name_text.getText().toString());                                                //联系人
					sureIntent.putExtra("patientSituation",base_text.getText().toString());                                                      //基本病情
					startActivity(sureIntent);
				}
				break;
			default:
				break;
			}
		}catch (Exception e){

		}
	}

	/**
	 * 退出编辑
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clears the shared static Bimp photo state before finishing, so the next screen that
			// uses Bimp starts empty.
			Bimp.max = 0;
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Built once, on the first focus gain, when the window is attached and a popup can be
		// anchored to it.
		if (hasFocus && alert == null) {
			alert = new AlertPopupwindow(Ecare_HG_Accompanying_Order.this,
					cancelListener,
					"退出编辑后将不会保存输入的内容");
		}
	}

	/**
	 * 初始化变量
	 */
	protected void init() {
		try{

			serve_info = (TextView) findViewById(R.id.serve_info);                //服务须知
			serve_info.setOnClickListener(this);

			//初始化七天的时间
			Date dt = new Date();
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        Calendar calendar = Calendar.getInstance();   
	        calendar.setTime(dt);
	        for (int i = 0; i < 7; i++) {                 
			    // The date is advanced before it is formatted, so the list runs from tomorrow to
			    // seven days ahead and today is never offered. If today is a Monday, the first
			    // entry is Tuesday and the last is the next Monday.
			    calendar.add(Calendar.DAY_OF_MONTH, 1);
			    Date day=new Date(calendar.getTimeInMillis());

			    category1[i] = dateFormat.format(day) + "(" + getWeek(dateFormat.format(day)) + ")";
			    category2[i] = dateFormat.format(day);
			}

			paramedicId = getIntent().getStringExtra("paramedicId");                //人员Id
			tradingPrice = getIntent().getStringExtra("tradingPrice");              //下单价格

			findViewById(R.id.btn_right).setOnClickListener(this);                  //服务对象

			//初始化控件名称和文本框
			service_area_text = (TextView) findViewById(R.id.service_area_text);                      //服务地区
			service_area_text.setText(getIntent().getStringExtra("hospitalName"));

			user_phone_text = (EditText) findViewById(R.id.user_phone_text);                          //电话号码
			// The phone field defaults to the account of the logged-in user.
			user_phone_text.setText(userClass.getUserAccount());
			user_name_text = (EditText) findViewById(R.id.user_name_text);                            //名字
			user_age_text = (EditText) findViewById(R.id.user_year_text);                             //年龄

			base_text = (EditText) findViewById(R.id.user_other_text);

			// 设置文本框自动换行
			base_text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			base_text.setGravity(Gravity.TOP);
			// Together with the two lines below, this lets the condition field wrap onto several
			// lines instead of scrolling sideways.
			base_text.setSingleLine(false);
			base_text.setHorizontallyScrolling(false);

			sexGroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
			sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.man_radio:
							sex = 1;
							break;                       //用户性别
						case R.id.women_radio:
							sex = 0;
							break;
					}
				}
			});

			ListDate = new ArrayList<String>();
			format = new SimpleDateFormat("yyyy-MM-dd");
			time_text = (TextView) findViewById(R.id.time_text);

			btnPick = (LinearLayout) findViewById(R.id.select_serve_time);
			btn_confirm = (Button) findViewById(R.id.btn_confirm);                  // 确定按钮
			btn_confirm.setOnClickListener(this);
			findViewById(R.id.back_button).setOnClickListener(this);

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 负责处理传递返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK (-1) carries a hospital name. Code 1 carries a service object whose name, age
		// and phone are set first. A "sex" value that is null or not a number then throws, leaving
		// the radio buttons and sex unchanged; any number other than 0 or 1 is ignored.
		switch (resultCode) {
		case RESULT_OK:             //选择医院
			service_area_text.setText(data.getStringExtra("name"));
			break;
		case 1:                     //选择服务对象
				try{
					user_name_text.setText(data.getStringExtra("name"));
					user_age_text.setText(data.getStringExtra("age"));
					user_phone_text.setText(data.getStringExtra("phoneNumber"));
					switch (Integer.parseInt(data.getStringExtra("sex"))){
						case 0:
							((RadioButton)findViewById(R.id.women_radio)).setChecked(true);
							sex = 0;
							break;
						case 1:
							((RadioButton)findViewById(R.id.man_radio)).setChecked(true);
							sex = 1;
							break;
					}
				}catch (Exception e){

				}
			break;
		}

	}


	// 服务开始日期（日历）
	protected void onCreateTimePopupWindow() {
		btnPick.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				try{
					// The popup and its wheels are built only on the first click. Later clicks
					// show the same instance again, so the previous wheel positions are kept.
					if (timePopupWindow == null) {
						LayoutInflater inflater = getLayoutInflater();                                                  //调出inflater
						View popupWindow_view = inflater.inflate(R.layout.activity_popupwindow_selectortime,null, false);   //加载我们的布局

						// 创建一个PopuWidow对象
						timePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,ImageFactory.dip2px(getApplicationContext(), 240), true);

						// 设置动画
						timePopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

						// 背景变暗
						WindowManager.LayoutParams params = getWindow().getAttributes();
						// Dims the activity to 0.7 while the picker is open; every dismiss path
						// below restores 1.0.
						params.alpha = 0.7f;
						getWindow().setAttributes(params);

						popupWindow_view.setFocusable(true); // 让视图获取焦点
						popupWindow_view.setFocusableInTouchMode(true); // 设置触屏
						timePopupWindow.setFocusable(true); // 这个很重要
						popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (timePopupWindow != null && timePopupWindow.isShowing()) {
									timePopupWindow.dismiss();
									WindowManager.LayoutParams params = getWindow().getAttributes();
									params.alpha = 1.0f;
									getWindow().setAttributes(params);
								}
							}
						});

						popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {

										try {
											if (timePopupWindow != null && timePopupWindow.isShowing()) {
												timePopupWindow.dismiss();
												WindowManager.LayoutParams params = getWindow().getAttributes();
												params.alpha = 1.0f;
												getWindow().setAttributes(params);
												// Shows the date and the slot joined by three
												// spaces, using the values most recently set by
												// updateCities.
												time_text.setText(mCurrentCityName+"   "+mCurrentCityName1);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
						});
						mViewTimeDate = (WheelView) popupWindow_view.findViewById(R.id.id_timedate);
						mViewTimeDate1 = (WheelView) popupWindow_view.findViewById(R.id.id_timedate1);
						// Listeners go on before data is set, and setUpData ends by calling
						// updateCities, so the selections are valid even before any scroll.
						setUpListener();   //监听事件
						setUpData();       //初始化数据
						
						// 返回键监听
						popupWindow_view.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										&& timePopupWindow != null
										&& timePopupWindow.isShowing()) {
									timePopupWindow.dismiss();
									WindowManager.LayoutParams params = getWindow().getAttributes();
									params.alpha = 1.0f;
									getWindow().setAttributes(params);
									return true;
								}
								return false;
							}
						});

					} else {
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 0.7f;
						getWindow().setAttributes(params);
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}
	
	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the discard alert instead of leaving the screen; only the alert's
		// cancel action calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK  ) {
			alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER, 0,
					0);

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
