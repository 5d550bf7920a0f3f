/*
 * Shows one service order's details and lets the user act on it according to its status. On the
 * first window focus with a network connection, SmbitThread posts the order ID from the launching
 * intent to the detail endpoint. The reply comes back as message 0 on the Handler built in init(),
 * which fills the views, sets the status label and buttons, and draws a progress track. Button
 * clicks start FinshThread, checkDateThread or other screens, and their replies return through the
 * same Handler. A successful cancel, finish or refund-cancel, or a return from a child screen,
 * reloads the detail; the network threads share jsonExchange, each replacing it before posting.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.ImageFactory;
import ui.PickerView.OnWheelChangedListener;
import ui.PickerView.WheelView;
import ui.PickerView.adapters.ArrayWheelAdapter;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class E_care_HG_OrderinfoActivity extends Ecare_HG_BaseDiagnosisActivity implements
		OnWheelChangedListener {
	private TextView item_tv, tv_address, serves_DZ, // 就医地址
			medicalHistory_tv, // 病史
			uesr_BQ, // 病情
			no_other, // 无其他
			server_name, // 服务人员姓名
			server_grad, // 服务人职称
			server_goodat, // 擅长
			server_age, // 年龄
			serve_sex, // 性别
			uesr_orderMoney, // 费用
			tv_order_bumber, // 订单号
			uesr_ph, // 拍照
			material_tv,uesr_name, // 联系人
			 order_two, // 改签
			 tv_time, // 预约时间
			uesr_age, // 患者 年龄
			uesr_sex;// 患者 性别
	/**
	 * text1–text4 label the progress-track steps and bnt1–bnt4 are its step markers;
	 * layout1–layout3 get an orange background as the track advances past them.
	 */
	private TextView title_text,tv_order_item,text1,text2,text3,text4;
	/**
	 * Order values copied out of the detail JSON so that later click handlers and worker threads
	 * can read them; pCurrentStr1 is the key used to look up the time-slot list in
	 * mCitisDatasMap1.
	 */
	private String orderId, itemId,pCurrentStr1,pCurrentStr, paramedicId, phoneNumber,address,
			paramedicPhone,orderType,itemName,itemid,locationX,locationY;
	private Button finsh_but, refund_but,bnt1,bnt2,bnt3,bnt4; // 订单生效状态
	private RelativeLayout status_but,layout1,layout2,layout3;
	private LinearLayout medicalHistory_tv_lin, img_lin, uesr_BQ_lin,center,serve_info_lin,consumable_lin; // 病史 照片 病情 能否支付 开药方式
	private ImageView call_phone,headPhoto; // 拨打电话
	private StarLinearLayout starsLayout;
	private JSONExchange jsonExchange = new JSONExchange();
	/**
	 * Each popup field holds the most recently shown prompt so that its paired listener can
	 * dismiss that same instance before acting.
	 */
	private AlertPopupwindow alert = null,serviceCallPopupwindow,XDalert = null,alertPopupwindow; // 电话
	private PopupWindow DialogPopupWindow,timePopupWindow = null;
	private String orderMoney;
	/**
	 * orderStatus is the status code from the latest detail load; the button listeners read it
	 * when clicked, not when registered.
	 */
	private int orderStatus, butstaust; // 0主动取消 1完成  2取消退款
	private WheelView mViewTimeDate,mViewTimeDate1;
	/**
	 * category1 holds wheel labels "yyyy-MM-dd(weekday)" for seven days starting tomorrow;
	 * category2 holds the same dates without the suffix at the same index, and that bare form is
	 * what gets sent to the server.
	 */
	public String[] category1 = new String[7];// 日期
	public String[] category2 = new String[7];// 日期MM
	/**
	 * Written by loadHttpImageRunnable on its worker thread and read by message 3 on the main
	 * thread, after the assignment.
	 */
	private Bitmap bitmap = null;
	private String headImage = "",doctorAdvice;
	/**
	 * Item IDs for which the rebooking link order_two is always hidden, whatever the status;
	 * compared as strings with the detail's itemId.
	 */
	private String[] id={"1", "2", "3", "4", "5", "6", "7","8","10","13","14"};
	private Boolean start = true;
	/**
	 * Binds views and fixed listeners, then init() fills the date arrays and builds mHandler
	 * before onCreateTimePopupWindow wires the rebooking link; no network call happens here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_ecare_hg_my_order_infol);
			findViewById(R.id.back_button).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			medicalHistory_tv_lin = (LinearLayout) findViewById(R.id.medicalHistory_tv_lin);
			img_lin = (LinearLayout) findViewById(R.id.img_lin);
			uesr_BQ_lin = (LinearLayout) findViewById(R.id.uesr_BQ_lin);
			no_other = (TextView) findViewById(R.id.no_other);
			center = (LinearLayout) findViewById(R.id.center);
			call_phone = (ImageView) findViewById(R.id.call_phone);
			call_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new confirmation popup is built on each tap and stored in alert so that
					// callphoneListener can dismiss it before dialing paramedicPhone.
					alert = new AlertPopupwindow(
							E_care_HG_OrderinfoActivity.this, callphoneListener, "确认拨打此号码吗？");
					alert.showAtLocation(findViewById(R.id.title_list),
							Gravity.CENTER, 0, 0);

				}
			});
			consumable_lin = (LinearLayout) findViewById(R.id.consumable_lin);
			medicalHistory_tv = (TextView) findViewById(R.id.medicalHistory_tv);
			serve_info_lin = (LinearLayout) findViewById(R.id.serve_info_lin);
			headPhoto  = (ImageView) findViewById(R.id.headPhoto);
			text1  = (TextView) findViewById(R.id.text1);
			text2  = (TextView) findViewById(R.id.text2);
			text3  = (TextView) findViewById(R.id.text3);
			text4  = (TextView) findViewById(R.id.text4);
			layout3 = (RelativeLayout) findViewById(R.id.layout3);
			layout1 = (RelativeLayout) findViewById(R.id.layout1);
			layout2 = (RelativeLayout) findViewById(R.id.layout2);
			bnt1  = (Button) findViewById(R.id.bnt1);
			bnt2  = (Button) findViewById(R.id.bnt2);
			bnt3  = (Button) findViewById(R.id.bnt3);
			bnt4  = (Button) findViewById(R.id.bnt4);
			order_two = (TextView) findViewById(R.id.order_two);
			tv_order_bumber = (TextView) findViewById(R.id.tv_order_bumber);
			status_but = (RelativeLayout) findViewById(R.id.status_but);
			finsh_but = (Button) findViewById(R.id.finsh_but);
			refund_but = (Button) findViewById(R.id.refund_but);
			serve_sex = (TextView) findViewById(R.id.serve_sex); // 性别
			server_goodat = (TextView) findViewById(R.id.server_goodat); // 擅长
			server_grad = (TextView) findViewById(R.id.server_grad); // 熟练程度
			server_name = (TextView) findViewById(R.id.server_name); // 护士姓名
			server_age = (TextView) findViewById(R.id.server_age); // 年龄
			uesr_orderMoney = (TextView) findViewById(R.id.uesr_orderMoney);
			uesr_ph = (TextView) findViewById(R.id.uesr_ph);
			uesr_ph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The photo viewer opens only when connected; doctorAdvice is passed as its
					// url and is set only when the detail had a non-null doctorAdvice, which is
					// also the only case where this row is enabled.
					if (JsonObjectFactory.isHttpConnected(E_care_HG_OrderinfoActivity.this,
							findViewById(R.id.title_list))) {
						Intent intent = new Intent(E_care_HG_OrderinfoActivity.this,
								E_care_HG_ImagePagerActivity.class);
						intent.putExtra("url", doctorAdvice);
						startActivity(intent);
					}
				}
			});
			uesr_BQ = (TextView) findViewById(R.id.uesr_BQ);
			uesr_age = (TextView) findViewById(R.id.uesr_age);
			uesr_sex = (TextView) findViewById(R.id.uesr_sex);
			uesr_name = (TextView) findViewById(R.id.uesr_name);
			material_tv = (TextView) findViewById(R.id.material_tv);
			tv_address = (TextView) findViewById(R.id.tv_address);
			tv_time = (TextView) findViewById(R.id.tv_time);
			tv_order_item = (TextView) findViewById(R.id.tv_order_item);
			item_tv = (TextView) findViewById(R.id.item_tv);
			starsLayout = (StarLinearLayout) findViewById(R.id.starsLayout);
			// init() must run before onCreateTimePopupWindow and before the first focus event,
			// because it creates mHandler, which every worker thread posts to.
			init();
			onCreateTimePopupWindow();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Called for both wheels because setUpListener registers this activity on each; it only
	 * re-reads the selections and does not rebuild the time wheel's items.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateCities();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Loading starts here rather than in onCreate because showAsDropDown needs the anchor
			// view attached to a window. The mDialog null check makes this run once: after it is
			// assigned, later focus gains do nothing, and reloads go through updateListener,
			// onActivityResult or message 4. Without a connection mDialog stays null, so the next
			// focus gain tries again.
			if (mDialog==null) {
				if (JsonObjectFactory.isHttpConnected(this,
						findViewById(R.id.title_list))) {
					// 创建loadingDialog并显示
					mDialog = new loadingDiaLogPopupwindow(this);
					mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
					mDialog.showAsDropDown(findViewById(R.id.title_list));
					new Thread(new SmbitThread()).start();// 访问网络的线程
				}
			}
		}
	}


	/**
	 * 设置数据
	 */
	private void setUpData() {
		// Runs on the first rebooking tap, after both wheels are found; initProvinceDatas and
		// initProvinceDatas1 fill mProvinceDatas, mProvinceDatas1 and mCitisDatasMap1, which the
		// lines below index.
		initProvinceDatas();
		initProvinceDatas1();
		int pCurrent = mViewTimeDate.getCurrentItem();
		pCurrentStr = mProvinceDatas[pCurrent];
		ArrayWheelAdapter<String> timedateAdapter = new ArrayWheelAdapter<String>(
				this, category1);
		mViewTimeDate.setViewAdapter( timedateAdapter);
		mViewTimeDate.setVisibleItems(7);
		int pCurrent1 = mViewTimeDate1.getCurrentItem();
		pCurrentStr1 = mProvinceDatas1[pCurrent1];
		// The time slots are looked up by the time wheel's current key; a missing key falls back
		// to a single empty slot, so the adapter never receives null.
		String[] slots = mCitisDatasMap1.get(pCurrentStr1);
		if (slots == null) {
			slots = new String[] { "" };
		}
		ArrayWheelAdapter<String> timeAdapter = new ArrayWheelAdapter<String>(this,
				slots);
		mViewTimeDate1.setViewAdapter(timeAdapter);
		mViewTimeDate1.setVisibleItems(7);

		// Seeds mCurrentCityName and mCurrentCityName1 from the initial wheel positions, so
		// confirming without scrolling still sends a date and a time.
		updateCities();
	}

	/**
	 * 根据滚轮当前位置更新所选日期和时间
	 */
	private void updateCities() {
		// Reads category2, not the displayed category1, so index 0 yields tomorrow's bare
		// yyyy-MM-dd without the weekday suffix.
		int pCurrent = mViewTimeDate.getCurrentItem();
		mCurrentCityName = category2[pCurrent];
		int pCurrent1 = mViewTimeDate1.getCurrentItem();
		// Uses pCurrentStr1 as fixed in setUpData, so the index refers to the same slot list the
		// time wheel's adapter was given.
		mCurrentCityName1 = mCitisDatasMap1.get(pCurrentStr1)[pCurrent1];
	}

	/**
	 * 注册监听器
	 */
	private void setUpListener() {
		// 增加chang事件
		mViewTimeDate.addChangingListener(this);
		mViewTimeDate1.addChangingListener(this);
	}
	
	
	// 时间管理界面 获取
	protected void onCreateTimePopupWindow() {
		// 点击 改签 可以进入时间管理界面
		order_two.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup and its wheels are built on the first tap only; later taps take
					// the else branch, which shows the same popup again and dims the window.
					if (timePopupWindow == null) {
						View popupWindow_view = getLayoutInflater().inflate(
								R.layout.activity_popupwindow_selectortime, null, false);
						timePopupWindow = new PopupWindow(popupWindow_view,
								LayoutParams.MATCH_PARENT,
								ImageFactory.dip2px(getApplicationContext(), 240), true);
						timePopupWindow
								.setAnimationStyle(R.style.AnimationFadeVertical);
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						// Dims the activity to 0.7 alpha behind the popup; the cancel, confirm and
						// back-key paths below each set it back to 1.
						params.alpha = 0.7f;
						getWindow().setAttributes(params);
						// The content view must be focusable for the OnKeyListener below to
						// receive the back key.
						popupWindow_view.setFocusable(true); // 这个很重要
						popupWindow_view.setFocusableInTouchMode(true);
						timePopupWindow.setFocusable(true);
						popupWindow_view.findViewById(R.id.btn_canel)
								.setOnClickListener(new OnClickListener() {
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
						popupWindow_view.findViewById(R.id.btn_confirm)
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										try {
											// Confirming dismisses the popup, restores the alpha,
											// and starts the availability check, whose answer
											// arrives on mHandler as message 1 or -1.
											if (timePopupWindow != null
													&& timePopupWindow.isShowing()) {
												timePopupWindow.dismiss();
												WindowManager.LayoutParams params = getWindow()
														.getAttributes();
												params.alpha = 1f;
												getWindow().setAttributes(params);
												// 访问后台 确定预约时间 是否可用
												new Thread(new checkDateThread()).start();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						mViewTimeDate = (WheelView) popupWindow_view
								.findViewById(R.id.id_timedate);
						mViewTimeDate1 = (WheelView) popupWindow_view
								.findViewById(R.id.id_timedate1);
						// setUpData reads both wheels' current items, so both fields must be
						// assigned above before this call.
						setUpListener();
						setUpData();
						// 回退键 取消 界面
						popupWindow_view.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								// Returns true only when the back key actually closed the popup;
								// other keys, and back while the popup is hidden, pass through.
								boolean flag = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (timePopupWindow != null
											&& timePopupWindow.isShowing()) {
										timePopupWindow.dismiss();
										WindowManager.LayoutParams params = getWindow()
												.getAttributes();
										params.alpha = 1f;
										getWindow().setAttributes(params);
										flag = true;
									}
								}
								return flag;
							}
						});
					} else {
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 0.7f;
						getWindow().setAttributes(params);
					}
				} catch (Exception e) {
					 e.printStackTrace();
				}

			}
		});
	}
	
	
	
	
	/**
	 * 根据当前的日期获得是周几
	 * 
	 * @param pTime yyyy-MM-dd 格式的日期
	 * @return 周几
	 */
	private String getWeek(String pTime) {
		String Week = "";// 星期
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// If parsing fails, the calendar keeps the current time, so the result is today's weekday.
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one of these
		// branches appends a label.
		if ((c.get(Calendar.DAY_OF_WEEK)) == 1) {
			Week += "周日";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 2) {
			Week += "周一";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 3) {
			Week += "周二";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 4) {
			Week += "周三";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 5) {
			Week += "周四";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 6) {
			Week += "周五";
		}
		if ((c.get(Calendar.DAY_OF_WEEK)) == 7) {
			Week += "周六";
		}
		return Week;
	}

	/**
	 * Advances the calendar before each format, so i = 0 is today plus one day and i = 6 is today
	 * plus seven. It also creates mHandler, the one main-thread receiver for every worker thread
	 * in this class.
	 */
	public void init() {
		Date dt = new Date();
		// 最后调用simpleDataFormat.format(date)来对日期进行格式化
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		for (int i = 0; i < 7; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			Date day = new Date(calendar.getTimeInMillis());
			category1[i] = dateFormat.format(day)
					+ "("
					+ getWeek(dateFormat.format(day)) + ")";
			category2[i] = dateFormat.format(day);
		}
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message first dismisses the timeout and loading popups, including message
				// 3 from the image loader.
				mTimeout.dismiss();
				mDialog.dismiss();
				try {
					// Message codes: 0 means SmbitThread got the detail. 1 is posted when
					// checkDateThread succeeds. 2 is the refund info, 3 means the head photo is
					// decoded, 4 means a cancel, finish or refund-cancel call went through, and -1
					// means the detail load, the date check, the refund info or a cancel, finish or
					// refund-cancel call failed.
					switch (msg.what) {
					case 0:// 订单详情
						// State decided between 0 and -1 on the worker; a non-zero ErrorCode here
						// means the server answered with an error, which is shown as a toast.
						if (jsonExchange.ErrorCode == 0) {
							JSONObject jsonObject = new JSONObject(
									jsonExchange.Message);
							// The reply is nested: Message is an object whose result member is
							// parsed again to get the order itself.
							String resultJson = jsonObject.get("result")
									.toString(); // 对应的是”result“
							JSONObject jsonObj = new JSONObject(resultJson);
							String sex = jsonObj.getString("sex");// 性别
							// paramedicId 编号
							if (jsonObj.has("paramedicId") == true) {
								if(jsonObj.getString("paramedicSex").equals("0")){
									serve_sex.setText("女");
								}else{
									serve_sex.setText("男");
								}
							// headImage is assigned before the loader thread starts, so the
							// runnable reads this order's URL; the photo arrives later as message
							// 3.
							headImage = jsonObj.getString("headImage");
							new Thread(loadHttpImageRunnable).start();
							if(jsonObj.isNull("adept")||jsonObj.has("adept")==false){
								server_goodat.setText("暂无");
							}else{
								server_goodat.setText(jsonObj.getString("adept"));
							}
							
							paramedicPhone = jsonObj.getString("paramedicPhone");
							// A missing or null satisfaction shows zero of five stars; otherwise
							// the value must parse as an integer, and a non-numeric value throws
							// into the outer catch, which skips the rest of this message.
							if(jsonObj.isNull("satisfaction")||jsonObj.has("satisfaction")==false){
								StarLayoutParams params = new StarLayoutParams();
							    params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1)).setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))
							    .setSelectable(false).setSelectedStarNum(Integer.parseInt("0"))
							    .setTotalStarNum(5).setStarHorizontalSpace(10);
							    starsLayout.setStarParams(params);
							}else{
								StarLayoutParams params = new StarLayoutParams();
							    params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1)).setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2))
							    .setSelectable(false).setSelectedStarNum(Integer.parseInt(jsonObj.getString("satisfaction")))
							    .setTotalStarNum(5).setStarHorizontalSpace(10);
							    starsLayout.setStarParams(params);
							}
							
							if(jsonObj.isNull("paramedicAge")||jsonObj.has("paramedicAge")==false){
								server_age.setText("---");
							}else{
								server_age.setText(jsonObj.getString("paramedicAge"));
							}// 年龄
							
							server_name.setText(jsonObj.getString("realName"));//姓名
							
							paramedicId = jsonObj.getString("paramedicId");
							
							// # 职位 0 - 实习教师； 1 - 三级教师；2 - 二级教师；
							// 3 - 一级教师；4 - 高级教师； 5 - 正高级教师；
							String jobtitle = jsonObj.getString("jobtitle");
							// Only 0 to 5 map to a title; any other integer leaves the view's
							// previous text, and a non-numeric jobtitle throws into the outer
							// catch.
							switch (Integer.parseInt(jobtitle)) {
							case 0:
								server_grad.setText("实习教师");
								break;
							case 1:
								server_grad.setText("三级教师");
								break;
							case 2:
								server_grad.setText("二级教师");
								break;
							case 3:
								server_grad.setText("一级教师");
								break;
							case 4:
								server_grad.setText("高级教师");
								break;
							case 5:
								server_grad.setText("正高级教师");
								break;
							}
							} else {
								serve_info_lin.setVisibility(View.GONE);
							}

							phoneNumber = jsonObj.getString("phoneNumber");// 求助人电话
							String fullName = jsonObj.getString("fullName");// 求助人姓名
							String age = jsonObj.getString("age");// 年龄
							orderId = jsonObj.getString("orderId");// 订单编号
							itemName = jsonObj.getString("itemName");// 服务项目
							String beginTime = jsonObj.getString("beginTime");// 时间
							String serviceDateStr = jsonObj
									.getString("serviceDateStr");// 日期
							orderType = jsonObj.getString("orderType");// 服务类型
							// orderType "0" hides the history and photo rows and takes the address
							// from hospitalName; other types take the street address and the
							// coordinates, which orderListener later passes to the selection
							// screen.
							if (orderType.equals("0")) {
								medicalHistory_tv_lin.setVisibility(View.GONE);
								img_lin.setVisibility(View.GONE);
								if(jsonObj.isNull("hospitalName")){
									address= "";
								}else{
									address= jsonObj.getString("hospitalName");
								}
								uesr_ph.setTextColor(Color.parseColor("#666666"));
								uesr_ph.setText("无");
								uesr_ph.setEnabled(false);
							} else {
								// 照片是否能看
								if(jsonObj.has("doctorAdvice") == true){
									if(jsonObj.isNull("doctorAdvice")){
										uesr_ph.setTextColor(Color.parseColor("#666666"));
										uesr_ph.setText("无");
										uesr_ph.setEnabled(false);
									}else{
										doctorAdvice = jsonObj.getString("doctorAdvice");// 照片
										uesr_ph.setText("查看");
										uesr_ph.setEnabled(true);
									}
								}else{
									uesr_ph.setTextColor(Color.parseColor("#666666"));
									uesr_ph.setText("无");
									uesr_ph.setEnabled(false);
								}
								locationX = jsonObj.getString("locationX");// 经度
								locationY = jsonObj.getString("locationY");// 纬度
								if(jsonObj.isNull("address")){
									address= "";
								}else{
									address= jsonObj.getString("address");// 服务地点详细地址
								}
							}
							// Parsed on every load; it drives the status switch, the button
							// listeners and the progress track below.
							orderStatus = Integer.parseInt(jsonObj.getString(
									"orderStatus").toString());

							// 病人情况
							if (jsonObj.isNull("patientSituation") == false) {
								uesr_BQ.setText(jsonObj.getString("patientSituation"));// 病情
							} else {
								uesr_BQ_lin.setVisibility(View.GONE);
								no_other.setText("无");
							}
							
							itemid = jsonObj.getString("itemId");//itemId 项目编号
							// Each pass overwrites order_two's visibility, and the loop stops only
							// on a match, so a listed itemId hides it. For an unlisted one the
							// last pass decides, showing it only for status 4 or 5 with orderType
							// "1". Example: itemId "9", status 5, type "1" gives visible; itemId
							// "8" gives hidden.
							for(int idIndex = 0;idIndex<id.length;idIndex++){
								if(itemid.equals(id[idIndex])){
									order_two.setVisibility(View.INVISIBLE);
									break;
								}else{
									if((orderStatus ==4||orderStatus ==5)&&orderType.equals("1")){
										order_two.setVisibility(View.VISIBLE);
									}else{
										order_two.setVisibility(View.INVISIBLE);
									}
								}
							}
							
							orderMoney = jsonObj.getString("orderMoney");// 订单金额
							if (jsonObj.isNull("medicalHistory") == false) {
								medicalHistory_tv.setText(jsonObj.getString("medicalHistory"));//病史
							} else {
								medicalHistory_tv.setText("无");
							}
							String consumable = jsonObj.getString("consumable");// 耗材

							// Sets the status label, whether the action bar shows, and the two
							// button captions for each listed code; statuses 2 and 3 leave the
							// dial icon as it is, and every other listed status hides it. Codes
							// not listed change none of these views.
							switch (orderStatus) {
							case -15:// "客服取消订单";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case -14:// "订单支付失败";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case -13:// "派单超时";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("订单超时");
								status_but.setVisibility(View.GONE);
								break;
							case -12:// "订单过期";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("订单过期");
								status_but.setVisibility(View.GONE);
								break;
							case -11:// "预约订单用户取消订单";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case -10:// "派遣订单用户取消";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case -9:// "退款完成";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.GONE);
								tv_order_item.setText("退款成功");
								break;
							case -8:// "退款失败";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("退款失败");
								status_but.setVisibility(View.GONE);
								break;
							case -7:// "申请退款客服处理中";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("客服处理中");
								refund_but.setVisibility(View.INVISIBLE);
								finsh_but.setText("联系客服");
								break;
							case -6:// "服务人员不接受改签";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case -5:// "服务过程退款完成";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.GONE);
								tv_order_item.setText("退款成功");
								break;
							case -4:// "无应接受申请退款";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("拒绝退款");
								refund_but.setVisibility(View.INVISIBLE);
								finsh_but.setText("联系客服");
								finsh_but.setVisibility(View.VISIBLE);
								break;
							case -3:// "无应接受申请退款处理中";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("退款中");
								refund_but.setVisibility(View.VISIBLE);
								refund_but.setText("取消退款");
								finsh_but.setText("联系客服");
								break;
							case -2:// "服务人员取消订单";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("服务人员取消订单");
								status_but.setVisibility(View.GONE);
								break;
							case -1:// "无服务人员";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已取消");
								status_but.setVisibility(View.GONE);
								break;
							case 1:// "待支付"
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("待支付");
								refund_but.setText("去支付");
								finsh_but.setText("取消订单");
								break;
							case 2:// "已支付，等待服务";
								consumable_lin.setVisibility(View.VISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("已支付");
								refund_but.setText("申请退款");
								finsh_but.setText("确认完成");
								break;
							case 3:// "上门服务中";
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("服务中");
								refund_but.setText("联系客服");
								finsh_but.setText("确认完成");
								break;
							case 4:// "待评价";
								call_phone.setVisibility(View.INVISIBLE);
								status_but.setVisibility(View.VISIBLE);
								tv_order_item.setText("待评价");
								refund_but.setVisibility(View.INVISIBLE);
								finsh_but.setText("去评价");
								break;
							case 5:// "已完成";
								call_phone.setVisibility(View.INVISIBLE);
								tv_order_item.setText("已完成");
								status_but.setVisibility(View.GONE);
								finsh_but.setText("再次下单");
								break;

						}

							// Listeners are registered again on each load. Status 1 cancels at
							// once with butstaust 0, 2 and 3 ask for confirmation first, the
							// refund states -7, -4 and -3 offer a service call, and 4 opens the
							// evaluation screen with request code 1, so returning reloads the
							// detail. Other statuses, 5 included, do nothing here.
							finsh_but
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											switch (orderStatus) {
											case 1:
												butstaust = 0;
												new Thread(new FinshThread())
														.start();
												break;
											case 2:
											case 3:
												showDialogPopupWindow(v);
												break;
											case -7:
											case -4:
											case -3:
												serviceCallPopupwindow = new AlertPopupwindow(
														E_care_HG_OrderinfoActivity.this,
														serviceCallListener, "是否拨打客服电话？");
												serviceCallPopupwindow
														.showAtLocation(
																findViewById(R.id.title_list),
																Gravity.CENTER,
																0, 0);
												break;
											case 4:
												Intent intent = new Intent(
														getApplication(),
														Ecare_HG_Evaluation.class);
												intent.putExtra("orderId",orderId);
												intent.putExtra("paramedicId",paramedicId);
												intent.putExtra("itemId",itemid);
												intent.putExtra("itemName",itemName);
												startActivityForResult(intent, 1);
												break;
												
											}
										}
									});
							// Status 1 opens payment, 2 opens the refund request with request code
							// 1 so returning reloads, 3 offers a service call, and -3 asks before
							// cancelling the refund through cancelListener.
							refund_but
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											switch (orderStatus) {
											case 1:
												Intent intent = new Intent(
														getApplication(),
														Ecare_HG_OrderDispose_fragment.class);
												intent.putExtra("pay","payitem");
												startActivity(intent);
												break;
											case 2:
												Intent refundIntent = new Intent(
														getApplication(),
														Ecare_HG_ApplyRefund.class);
												refundIntent.putExtra("orderId",orderId);
												startActivityForResult(refundIntent, 1);
												break;
											case 3:
												serviceCallPopupwindow = new AlertPopupwindow(
														E_care_HG_OrderinfoActivity.this,
														serviceCallListener, "是否拨打客服电话？");
												serviceCallPopupwindow
														.showAtLocation(
																findViewById(R.id.title_list),
																Gravity.CENTER,
																0, 0);
												break;
											case -3:
												alertPopupwindow = new AlertPopupwindow(
														E_care_HG_OrderinfoActivity.this,
														cancelListener,
														"是否确定取消退款？");
												alertPopupwindow.showAtLocation(
														findViewById(R.id.title_list),
														Gravity.CENTER, 0, 0);
												break;
											}
										}
									});
							tv_order_bumber.setText(orderId);
							item_tv.setText(itemName);
							tv_time.setText(serviceDateStr + "  " + beginTime);
							tv_address.setText(address);
							material_tv.setText(consumable);
							uesr_name.setText(fullName);
							uesr_orderMoney.setText("¥" + FileUtil.formatPrice(orderMoney));
							uesr_age.setText(age);
							// "0" shows female and any other value male, the same rule used for
							// the service person.
							if (sex.equals("0")) {
								uesr_sex.setText("女");
							} else {
								uesr_sex.setText("男");
							}
							
							 // Statuses 2, 3 and 4/5 use a three-step track with layout2, text3
							 // and bnt3 hidden; the jindu_yuan_y marker sits on the current step
							 // and earlier steps turn orange. The refund states -3, -4/-7 and
							 // -5/-8/-9 use all four steps and advance the same way. Any other
							 // status hides the whole track through center.
							 if (orderStatus == 2) {
								text1.setText("等待服务");
								text1.setGravity(Gravity.RIGHT);
								text2.setText("服务中");
								text4.setText("交易完成");
								text4.setGravity(Gravity.LEFT);
								bnt1.setBackgroundResource(R.drawable.jindu_yuan_y);
								bnt2.setBackgroundResource(R.drawable.nojindu_yuan);
								bnt4.setBackgroundResource(R.drawable.nojindu_yuan);
								layout1.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
								layout3.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
								layout2.setVisibility(View.GONE);
								text3.setVisibility(View.GONE);
								bnt3.setVisibility(View.GONE);
							} else if (orderStatus == 3) {
								text1.setText("等待服务");
								text1.setGravity(Gravity.RIGHT);
								text2.setText("服务中");
								text2.setTextColor(Color.parseColor("#ffa302"));
								text4.setGravity(Gravity.LEFT);
								text4.setText("交易完成");
								bnt1.setBackgroundResource(R.drawable.jindu_yuan);
								bnt2.setBackgroundResource(R.drawable.jindu_yuan_y);
								bnt4.setBackgroundResource(R.drawable.nojindu_yuan);
								layout1.setBackgroundColor(Color.parseColor("#ffa302"));
								layout3.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
								layout2.setVisibility(View.GONE);
								text3.setVisibility(View.GONE);
								bnt3.setVisibility(View.GONE);
							} else if (orderStatus == 4 || orderStatus == 5) {
								text1.setText("等待服务");
								text1.setGravity(Gravity.RIGHT);
								text2.setText("服务中");
								text4.setGravity(Gravity.LEFT);
								text4.setText("交易完成");
								text2.setTextColor(Color.parseColor("#ffa302"));
								text4.setTextColor(Color.parseColor("#ffa302"));
								bnt1.setBackgroundResource(R.drawable.jindu_yuan);
								bnt2.setBackgroundResource(R.drawable.jindu_yuan);
								bnt4.setBackgroundResource(R.drawable.jindu_yuan);
								layout1.setBackgroundColor(Color.parseColor("#ffa302"));
								layout3.setBackgroundColor(Color.parseColor("#ffa302"));
								layout2.setVisibility(View.GONE);
								text3.setVisibility(View.GONE);
								bnt3.setVisibility(View.GONE);
							} else if (orderStatus == -3) {
								text1.setText("等待服务");
								text2.setText("申请退款");
								text3.setText("退款处理");
								text4.setText("交易结束");
								text2.setTextColor(Color.parseColor("#ffa302"));
								bnt1.setBackgroundResource(R.drawable.jindu_yuan);
								bnt2.setBackgroundResource(R.drawable.jindu_yuan_y);
								bnt3.setBackgroundResource(R.drawable.nojindu_yuan);
								bnt4.setBackgroundResource(R.drawable.nojindu_yuan);
								layout1.setBackgroundColor(Color.parseColor("#ffa302"));
								layout2.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
								layout3.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
							} else if (orderStatus == -4 || orderStatus == -7) {
								text1.setText("等待服务");
								text2.setText("申请退款");
								text3.setText("退款处理");
								text4.setText("交易结束");
								text2.setTextColor(Color.parseColor("#ffa302"));
								text3.setTextColor(Color.parseColor("#ffa302"));
								bnt1.setBackgroundResource(R.drawable.jindu_yuan);
								bnt2.setBackgroundResource(R.drawable.jindu_yuan);
								bnt3.setBackgroundResource(R.drawable.jindu_yuan_y);
								bnt4.setBackgroundResource(R.drawable.nojindu_yuan);
								layout1.setBackgroundColor(Color.parseColor("#ffa302"));
								layout2.setBackgroundColor(Color.parseColor("#ffa302"));
								layout3.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
							} else if (orderStatus == -5 || orderStatus == -8
									|| orderStatus == -9) {
								text1.setText("等待服务");
								text2.setText("申请退款");
								text3.setText("退款处理");
								text4.setText("交易结束");
								text2.setTextColor(Color.parseColor("#ffa302"));
								text3.setTextColor(Color.parseColor("#ffa302"));
								text4.setTextColor(Color.parseColor("#ffa302"));
								bnt1.setBackgroundResource(R.drawable.jindu_yuan);
								bnt2.setBackgroundResource(R.drawable.jindu_yuan);
								bnt3.setBackgroundResource(R.drawable.jindu_yuan);
								bnt4.setBackgroundResource(R.drawable.jindu_yuan);
								layout1.setBackgroundColor(Color.parseColor("#ffa302"));
								layout2.setBackgroundColor(Color.parseColor("#ffa302"));
								layout3.setBackgroundColor(Color.parseColor("#ffa302"));
							} else {
								center.setVisibility(View.GONE);
							} 
							
							break;
						} else {
							Toast.makeText(getApplicationContext(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 1: 
						// ErrorCode 0 means the chosen slot is free, and the rebooking screen gets
						// the item, the order, the chosen date and time, and the service person.
						// Otherwise the server's message is shown with an offer to choose another
						// person through orderListener.
						if (jsonExchange.ErrorCode == 0) {
							Intent intent = new Intent(getApplication(),Ecare_HG_AgainServiceObject_Order.class);
							intent.putExtra("itemid", itemid);
							intent.putExtra("orderId", orderId);
							intent.putExtra("itemtime", mCurrentCityName);
							intent.putExtra("itemtime1", mCurrentCityName1);
							intent.putExtra("paramedicId", paramedicId);
							intent.putExtra("itemName", itemName);
							startActivity(intent);
						} else {
							XDalert = new AlertPopupwindow(E_care_HG_OrderinfoActivity.this,orderListener, jsonExchange.ErrorMessage+"是否选择其他服务人员?");
							XDalert.showAtLocation(findViewById(R.id.title_list),Gravity.CENTER, 0, 0);
						}
						break; 
					case 2: 
						try {
							JSONObject jsonObject = new JSONObject(
									jsonExchange.Message);
							String resultJson = jsonObject.getString("result"); 
							JSONObject jsonObj = new JSONObject(resultJson); 
						} catch (Exception e) {
							e.printStackTrace();
						} 
						break;
					case 3: 
						headPhoto.setImageBitmap(bitmap);
						break;
					case 4: 
						// A successful cancel, finish or refund-cancel reloads the detail so that
						// the status, the buttons and the track show the new state; the loading
						// popup is not shown for this reload.
						if (jsonExchange.ErrorCode == 0) {
								new Thread(new SmbitThread()).start();//再次提交数据更新数据
						} else {
							Toast.makeText(getApplicationContext(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
						break;
					case -1: 
						// The timeout popup's retry button runs updateListener, which reloads the
						// order detail.
						mTimeout.showAsDropDown(findViewById(R.id.title_list));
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
	 * Confirmation for finishing the service: only its OK button starts FinshThread with butstaust
	 * 1. A new popup is built on each call.
	 */
	private void showDialogPopupWindow(View v){ //完成
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.content_dialog_center, null, false);
		DialogPopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow_view.setFocusable(true); // 这个很重要
		popupWindow_view.setFocusableInTouchMode(true);
		DialogPopupWindow.setFocusable(true);
		popupWindow_view.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogPopupWindow.dismiss();
						butstaust = 1;
						new Thread(new FinshThread())
								.start();
					}
				});
		popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogPopupWindow.dismiss();
						DialogPopupWindow = null;
					}
				});
	}
	
	/**
	 * The evaluation and refund screens are both started with request code 1; returning from
	 * either reloads the detail whatever the resultCode, without showing the loading popup.
	 */
	@Override  //评论界面
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) { 
		 case 1:
			 new Thread(new SmbitThread()).start();// 初始化访问网络线程
			 break;
		 default:
			 break;
		 } 
		 super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Back always finishes the activity and returns false; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写系统返回键的回掉函数
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	
	
	/**
	 * Dials paramedicPhone from the latest detail load directly with ACTION_CALL, which needs the
	 * CALL_PHONE permission.
	 */
	private View.OnClickListener callphoneListener = new OnClickListener() {
		public void onClick(View v) {
			alert.dismiss();
			Intent phoneIntent = new Intent(
					"android.intent.action.CALL",
					Uri.parse("tel:"
							+ paramedicPhone));
			startActivity(phoneIntent);
		}
	};

	/**
	 * Reached after a failed date check: opens person selection with the same item, location,
	 * chosen date and time, and address, then finishes this screen.
	 */
	private OnClickListener orderListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			XDalert.dismiss();
			Intent Intent =  new Intent(getApplication(),E_caer_Hg_Nurse_SelectionActivity.class);
			Intent.putExtra("itemid", itemid);
			Intent.putExtra("locationX", locationX);
			Intent.putExtra("locationY", locationY);
			Intent.putExtra("itemtime", mCurrentCityName);
			Intent.putExtra("itemtime1", mCurrentCityName1);
			Intent.putExtra("itemName", itemName);
			Intent.putExtra("address", address);
			startActivity(Intent);
			finish();
		}
	};
	

	
	// 访问网络的线程
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				// Takes the order ID from the launching intent rather than the orderId field, so
				// the first load works before any detail has been parsed.
				jsonObject.put("orderId", getIntent().getStringExtra("orderId"));
				// Replaces the shared jsonExchange; the Handler reads it on the main thread after
				// this message arrives.
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)
						+ "service/order/queryUserOrderDetail", jsonObject);
				// State true posts 0 and false posts -1; a network or JSON exception also posts
				// -1, so each run sends exactly one message.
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
	
	// 时间
		public class checkDateThread implements Runnable {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					// Sends the order with the current paramedicId and the date and time chosen on
					// the wheels, the date in the bare yyyy-MM-dd form taken from category2.
					jsonObject.put("orderId", getIntent().getStringExtra("orderId"));
					jsonObject.put("paramedicId", paramedicId); 
					jsonObject.put("scheduleDate", mCurrentCityName);
					jsonObject.put("beginTime", mCurrentCityName1);
					jsonExchange = JsonObjectFactory.HttpPostData(getResources()
							.getString(R.string.ehutong_url)
							+ "service/order/checkDateAndPoint", jsonObject);
					if (jsonExchange.State) {
						msg.what = 1;
					} else if (!jsonExchange.State) {
						msg.what = -1;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		}
	
	// 取消和完成订单线程
	public class FinshThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId", orderId);
				// butstaust selects the endpoint: 0 comes from the status-1 cancel, 1 from the
				// finish dialog's OK, and 2 from cancelListener. The caller sets it before
				// start(), so this thread sees the value.
				switch (butstaust) {
				case 0:
					jsonExchange = JsonObjectFactory.HttpPostData(getResources()
							.getString(R.string.ehutong_url)
							+ "service/order/userCancelOrder1", jsonObject);
					break;
				case 1:
					jsonExchange = JsonObjectFactory.HttpPostData(getResources()
							.getString(R.string.ehutong_url)
							+ "service/order/userConfirmFinish", jsonObject);
					break;
				case 2:
					jsonExchange = JsonObjectFactory.HttpPostData(getResources()
							.getString(R.string.ehutong_url)
							+ "service/order/cancelApplyRefund", jsonObject);
					break;
				}
				// Success posts 4, and the Handler reloads the detail when ErrorCode is 0.
				if (jsonExchange.State) {
					msg.what = 4;
				} else if (!jsonExchange.State) {
					// A failed call posts -1, which shows the timeout popup.
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	// 退款订单详情
	public class ordersThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId", orderId);
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)
						+ "service/order/findRefundInfo", jsonObject);
				if (jsonExchange.State) {
					msg.what = 2;
				} else {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	} 
	
	private OnClickListener serviceCallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// serviceCallPopupwindow is shared by both action buttons; the prompt is dismissed
			// before dialing the fixed service number.
			serviceCallPopupwindow.dismiss();
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:4001234567"));
			startActivity(intent);
		}
	};
	
	
	private View.OnClickListener updateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry from the timeout popup: the connectivity check anchors its message on
			// title_view, and when connected the loading popup is shown again before the reload.
			if (JsonObjectFactory.isHttpConnected(
					E_care_HG_OrderinfoActivity.this,
					findViewById(R.id.title_view))) {
				mDialog.showAsDropDown(findViewById(R.id.title_list));
				new Thread(new SmbitThread()).start();// 初始化访问网络线程
			}
		}
	};
	
	// 取消退款
	private View.OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// butstaust must be set before the thread starts, because FinshThread reads it to pick
			// the refund-cancel endpoint.
			alertPopupwindow.dismiss();
			butstaust = 2;//退款取消
			new Thread(new FinshThread()).start();
		}
	};
	
	// 图片
	Runnable loadHttpImageRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// headImage is set in message 0 just before this runs; a null or malformed URL
				// throws into the catch, and no photo is shown.
				URL myFileURL = new URL(headImage);
				HttpURLConnection conn = (HttpURLConnection) myFileURL
						.openConnection();
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				// The stream is decoded before the response code is checked; only an HTTP 200
				// leads to toRoundCorner, called with the bitmap's height as its second argument,
				// and to message 3, which sets the image on the main thread.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bitmap = ImageFactory.toRoundCorner(bitmap,
							bitmap.getHeight());
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}
