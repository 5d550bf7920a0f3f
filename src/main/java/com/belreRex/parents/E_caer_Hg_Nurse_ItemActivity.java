/*
 * Collects the subject, address, house number and a date and time slot, then hands them to the
 * teacher list as extras. onCreate reads the saved city, init fills the seven dates and finds the
 * views, and onCreateTimePopupWindow wires the time row; the address arrives later through
 * onActivityResult. The wheel listener keeps mCurrentCityName and mCurrentCityName1 current, and
 * both the picker's confirm and the main confirm read those two fields. The wheels exist only
 * after the first tap on the time row, so updateCities is never reached before that tap.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import factory.CityInfo;
import factory.CitySqliteCRUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ui.ImageFactory;
import ui.PickerView.OnWheelChangedListener;
import ui.PickerView.WheelView;
import ui.PickerView.adapters.ArrayWheelAdapter;

/**
 * Service request for one subject (extras itemname and itemId, from the home page tiles): the
 * service address (picked on the map search screen), the house number, a date from tomorrow to
 * a week ahead and a time slot. Confirm opens the teacher list for that subject, address and time.
 */
public class E_caer_Hg_Nurse_ItemActivity extends Ecare_HG_BaseDiagnosisActivity implements
		OnClickListener, OnWheelChangedListener {

	/**
	 * Matched in onActivityResult so only the map search's answer sets the address.
	 */
	private static final int REQUEST_ADDRESS = 1;

	private WheelView mViewTimeDate;
	private WheelView mViewTimeDate1;
	private TextView item_name;
	private TextView tv_address;           //服务地址
	private EditText et_houseNumber;       //门牌号
	private TextView time_text;            //服务时间
	private LinearLayout btnPick;          //时间布局
	/**
	 * Null until the first tap on the time row; closeTimePopup checks for that.
	 */
	private PopupWindow timePopupWindow = null;
	/**
	 * Chosen once in setUpData and not changed afterwards, so the slot list stays the same while
	 * the wheels move.
	 */
	private String pCurrentStr1;           //时间段的键
	/**
	 * Stays null until the map search returns; confirm refuses to go on while it is null or empty.
	 */
	private String address;
	private String locationX;
	private String locationY;
	private CityInfo cityInfo;

	//日期(星期)
	public String[] category1 = new String[7];
	//日期
	public String[] category2 = new String[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_e_caer_hg_nurse_item);
		CitySqliteCRUD citySqlite = new CitySqliteCRUD(getApplication());
		// May be null, in which case the map search opens without a cityName extra.
		cityInfo = citySqlite.query();
		init();
		// Must follow init, because init finds btnPick.
		onCreateTimePopupWindow();
	}

	/**
	 * 获得日期对应的星期
	 */
	private String getWeek(String pTime) {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			// If the text does not parse, the calendar keeps the current moment, so the weekday of
			// today is returned.
			calendar.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar numbers Sunday as 1 through Saturday as 7, which is the order of the cases
		// below.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			Week += "周日";
			break;
		case 2:
			Week += "周一";
			break;
		case 3:
			Week += "周二";
			break;
		case 4:
			Week += "周三";
			break;
		case 5:
			Week += "周四";
			break;
		case 6:
			Week += "周五";
			break;
		case 7:
			Week += "周六";
			break;
		default:
			break;
		}
		return Week;
	}

	protected void init() {
		// Seven dates, tomorrow first: category1 is the wheel label, category2 the date sent.
		Date dt = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		for (int i = 0; i < 7; i++) {
			// Adding before formatting makes the first entry tomorrow and the seventh a week
			// ahead; month and year ends roll over.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			Date day = new Date(calendar.getTimeInMillis());
			category1[i] = dateFormat.format(day) + "(" + getWeek(dateFormat.format(day)) + ")";
			category2[i] = dateFormat.format(day);
		}

		item_name = (TextView) findViewById(R.id.item_name);
		item_name.setText(getIntent().getStringExtra("itemname"));
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_houseNumber = (EditText) findViewById(R.id.et_houseNumber);
		time_text = (TextView) findViewById(R.id.time_text);
		btnPick = (LinearLayout) findViewById(R.id.select_serve_time);
		findViewById(R.id.address_lin).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	/**
	 * 根据滚轮当前位置更新所选日期和时间
	 */
	private void updateCities() {
		// Both wheels must be set up before this runs; the date wheel's index selects the plain
		// date, not the label with the weekday.
		mCurrentCityName = category2[mViewTimeDate.getCurrentItem()];
		// The time wheel's index selects from the slot list fixed by pCurrentStr1.
		mCurrentCityName1 = mCitisDatasMap1.get(pCurrentStr1)[mViewTimeDate1.getCurrentItem()];
	}

	private void setUpListener() {
		mViewTimeDate.addChangingListener(this);
		mViewTimeDate1.addChangingListener(this);
	}

	/**
	 * The date wheel shows the seven days; the time wheel the base class's time slots.
	 */
	private void setUpData() {
		initProvinceDatas();
		initProvinceDatas1();
		ArrayWheelAdapter<String> timedateAdapter = new ArrayWheelAdapter<String>(this, category1);
		mViewTimeDate.setViewAdapter(timedateAdapter);
		mViewTimeDate.setVisibleItems(7);

		// Uses the time wheel's position at setup to pick which slot list the wheel shows.
		pCurrentStr1 = mProvinceDatas1[mViewTimeDate1.getCurrentItem()];
		String[] slots = mCitisDatasMap1.get(pCurrentStr1);
		ArrayWheelAdapter<String> timeAdapter = new ArrayWheelAdapter<String>(this, slots);
		mViewTimeDate1.setViewAdapter(timeAdapter);
		mViewTimeDate1.setVisibleItems(7);
		// Confirming without moving a wheel still gives a date and a time.
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Either wheel moving refreshes both values, so the pair always matches the wheels.
		updateCities();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.address_lin:                 //服务地址
			Intent intent = new Intent(getApplication(), Ecare_HG_Activity_PoiSearch.class);
			if (cityInfo != null) {
				intent.putExtra("cityName", cityInfo.getCityName());
			}
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		case R.id.btn_confirm:
			if (address == null || address.length() < 1) {
				Toast.makeText(this, "请选择服务地址", Toast.LENGTH_SHORT).show();
			} else if (time_text.getText().length() < 1) {
				Toast.makeText(this, "请选择服务时间", Toast.LENGTH_SHORT).show();
			} else {
				Intent selectionIntent = new Intent(getApplication(), E_caer_Hg_Nurse_SelectionActivity.class);
				selectionIntent.putExtra("itemid", getIntent().getStringExtra("itemId"));
				selectionIntent.putExtra("itemName", getIntent().getStringExtra("itemname"));
				// itemtime carries the date from category2, without the weekday label.
				selectionIntent.putExtra("itemtime", mCurrentCityName);
				selectionIntent.putExtra("itemtime1", mCurrentCityName1);
				selectionIntent.putExtra("address", address);
				// Sent as typed; an empty house number is allowed.
				selectionIntent.putExtra("houseNumber", et_houseNumber.getText().toString());
				selectionIntent.putExtra("locationX", locationX);
				selectionIntent.putExtra("locationY", locationY);
				startActivity(selectionIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The map search answers RESULT_OK with name, address, locationX and locationY.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			// The place name wins over the street address when it is not empty.
			address = (name != null && name.length() > 0) ? name : data.getStringExtra("address");
			locationX = data.getStringExtra("locationX");
			locationY = data.getStringExtra("locationY");
			// locationX and locationY are kept as given, null when the extras are absent.
			tv_address.setText(address == null ? "" : address);
		}
	}

	// 服务日期和时间
	protected void onCreateTimePopupWindow() {
		btnPick.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				try {
					// Built on the first tap and then reused, so the wheels keep their positions.
					if (timePopupWindow == null) {
						LayoutInflater inflater = getLayoutInflater();
						View popupWindow_view = inflater.inflate(R.layout.activity_popupwindow_selectortime, null, false);
						timePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
								ImageFactory.dip2px(getApplicationContext(), 240), true);
						timePopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						// Dimmed while the picker shows; every way of closing it undims.
						setWindowAlpha(0.7f);
						// Focus lets the view's key listener receive the back key while the popup
						// shows.
						popupWindow_view.setFocusable(true);
						popupWindow_view.setFocusableInTouchMode(true);
						timePopupWindow.setFocusable(true);
						popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								closeTimePopup();
							}
						});
						popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// The text is updated only when the popup was actually open.
								if (closeTimePopup()) {
									time_text.setText(mCurrentCityName + "   " + mCurrentCityName1);
								}
							}
						});
						mViewTimeDate = (WheelView) popupWindow_view.findViewById(R.id.id_timedate);
						mViewTimeDate1 = (WheelView) popupWindow_view.findViewById(R.id.id_timedate1);
						setUpListener();
						setUpData();
						popupWindow_view.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									// True consumes back only when it closed the popup; otherwise
									// the key goes on as usual.
									return closeTimePopup();
								}
								return false;
							}
						});
					} else {
						timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						setWindowAlpha(0.7f);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/** Closes the time picker and undims the window; false when it was not showing. */
	private boolean closeTimePopup() {
		if (timePopupWindow != null && timePopupWindow.isShowing()) {
			// Dismiss and undim happen together, so the window is never left dimmed after a close
			// made through this method.
			timePopupWindow.dismiss();
			setWindowAlpha(1.0f);
			return true;
		}
		return false;
	}

	private void setWindowAlpha(float alpha) {
		// Alpha applies to the whole window: 0.7 dims it behind the picker, 1.0 restores it.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}
}
