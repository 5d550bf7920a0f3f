/*
 * Collects a companion-visit order: patient name, age, sex and phone, a hospital from a chooser
 * screen, one of seven coming dates and a start time from a wheel picker. On confirm the input is
 * checked and written into the shared jsonObject. A background thread then fetches a consumable
 * text, and mHandler on the UI thread opens a full-screen summary. The summary's confirm posts
 * jsonObject to createOrder on another thread, and on success opens the personnel list. Dialog,
 * mHandler, mProvinceDatas, mCitisDatasMap1 and mCurrentCityName are not declared here, so they
 * come from the superclass.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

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
import ui.TimeDiagnosisdapter;

public class Ecare_HG_ServiceObject_DiagnosisOrder extends Ecare_HG_BaseDiagnosisActivity 
implements OnClickListener,OnWheelChangedListener{
	/**
	 * Request body. The confirm branch fills it, Conpopupwindow reads it back for display and
	 * OrderThread posts it. It is reused across attempts, so each put overwrites the earlier value
	 * for that key.
	 */
	private JSONObject jsonObject = new JSONObject();
	private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Result of the latest network call. The worker threads assign it, and mHandler reads it only
	 * after receiving their message.
	 */
	private JSONExchange jsonExchange;
	private Button btn_confirm ;
	private EditText user_name_text,user_phone_text,user_age_text;
	private TextView time_text;
	private LinearLayout btnPick;
	//选择时间相关
	private PopupWindow timePopupWindow = null;
	private PopupWindow dayPopupWindow = null;
	/**
	 * Used only by Conpopupwindow; the two picker methods declare locals of the same name that
	 * shadow it.
	 */
	private View popupWindow_view = null;
	private RadioGroup sexGroup;
	private List<String> ListDate;
	private UserClass userClass;
	private WheelView mViewTimeDate;
	private TimeDiagnosisdapter myListAdapter;
	private String paramedicId;
	/**
	 * Stays null until a date row is tapped, and confirm refuses to proceed while it is null.
	 */
	private String serviceDateStr = null;
	private TextView tv_hospitalName;
	private LinearLayout location_lin;
	/**
	 * Hospital id returned by the location chooser and sent as hospitalId.
	 */
	private String id;
	/**
	 * 1 for the man radio button, 0 for the woman button; defaults to 1 to match the layout's
	 * initial check.
	 */
	private int sex = 1;
	private TextView time_start_text;
	private RelativeLayout base_clear;
	 private PopupWindow DialogPopupWindow;
	 /**
	  * Key into mCitisDatasMap1, chosen once in setUpData and never changed afterwards.
	  */
	 private String pCurrentStr;
	 /**
	  * The "result" string from the consumable query, shown in the summary popup.
	  */
	 private String selectConsumable = null;
	 /**
	  * Back-confirmation popup; its confirm action is cancelListener.
	  */
	 private AlertPopupwindow alert = null;
	 /**
	  * Request code for the location chooser. onActivityResult switches on resultCode instead, so
	  * its case 3 reacts to a result code of 3.
	  */
	 private static final int history = 3;
    private ArrayList<String> stringList;  
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_ecare_hg_serviceobject_diagnosis_order);
		// init must run first because it binds the views and the handler that the time picker and
		// the submit flow rely on.
		init();
		onCreateTimePopupWindow();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The popup is built on the first focus gain only; later focus changes keep the same
		// instance.
		if (hasFocus && null == alert) {
			alert = new AlertPopupwindow(
					Ecare_HG_ServiceObject_DiagnosisOrder.this, cancelListener,
					"退出编辑后将不会保存输入的内容");
		}
	}

	private void setUpListener() {
		// 添加change事件
		mViewTimeDate.addChangingListener(this);
	}

	/**
	 * 设置时间选择器的数据
	 */
	private void setUpData() {
		// Fills the superclass arrays. The wheel's current index then picks a key from
		// mProvinceDatas, and the wheel receives the array mapped to that key.
		initProvinceDatas();
		initProvinceDatas1();
		 int pCurrent = mViewTimeDate.getCurrentItem();
		 pCurrentStr = mProvinceDatas[pCurrent];
		mViewTimeDate.setViewAdapter(new ArrayWheelAdapter<String>(this, mCitisDatasMap1.get(pCurrentStr)));
		mViewTimeDate.setVisibleItems(7);
		 // Reads the initial selection, so confirming without scrolling still yields a start time.
		 updateCities();
	}

	/**
	 * 监听时间选择器切换的触发事件
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Ignores oldValue and newValue and rereads the wheel's current item.
		updateCities();
	}
	
	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(Ecare_HG_ServiceObject_DiagnosisOrder.this,
					Ecare_HG_HomePage.class);
			// Clears the whole task before starting the home page, so this screen and anything
			// under it are dropped.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back shows the confirmation instead of going to super, so the activity is not closed
		// directly; the popup's confirm decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER,
					0, 0);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 读取时间选择器当前选中项
	 */
	private void updateCities() {
		// Indexes the array for the fixed pCurrentStr with the wheel position. The time popup's
		// confirm copies the result into time_start_text.
		mCurrentCityName = mCitisDatasMap1.get(pCurrentStr)[mViewTimeDate.getCurrentItem()];
	}
	@Override
	public void onClick(View v) {
		// Any exception in a branch, such as a JSONException from put, is swallowed and the click
		// does nothing further.
		try {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_button:						//回退
			alert.showAtLocation(findViewById(R.id.titlebar), Gravity.CENTER,
					0, 0);
			break;
		case R.id.btn_right:	//添加
			intent = new Intent(this, Ecare_HG_ServiceObjectList.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_confirm:
			// Checks run in order, and the first failure shows a toast and breaks out of the
			// switch, so nothing is sent. Example: a two-character name, a hospital, a valid phone
			// and a date pass, but an empty age reaches the last, combined check.
			if(user_name_text.getText().length()<2){
				Toast.makeText(this, "名称不能小于两个字符", Toast.LENGTH_SHORT).show();
				break;
			}else if(tv_hospitalName.getText().length()<1){
				Toast.makeText(this, "请填写需要陪诊的医院", Toast.LENGTH_SHORT).show();
				break;
			}else if(!FileUtil.isMobileNO(user_phone_text.getText().toString())){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码", 
						   Toast.LENGTH_SHORT).show();
					break;
			}else if(serviceDateStr==null){
				Toast.makeText(getApplicationContext(), "请选择服务日期", 
						   Toast.LENGTH_SHORT).show();
					break;
			}else if (user_age_text.getText().length()<1||
					user_phone_text.getText().length()<1
					||user_name_text.getText().length()<2
					||time_start_text.getText().length()<1) {
				Toast.makeText(this, "带星号项为必填字段，请完善", Toast.LENGTH_SHORT).show();
				break;
			
			}
			
				// Field values are copied from the views at this moment; the constants below are
				// sent unchanged with every order.
				jsonObject.put("sex", sex);
				jsonObject.put("age", user_age_text.getText().toString());
				jsonObject.put("hospitalId", id);
				jsonObject.put("totalCount", "1");
				jsonObject.put("hospitalName", tv_hospitalName.getText().toString());
				jsonObject.put("phoneNumber", user_phone_text.getText().toString());
				jsonObject.put("fullName", user_name_text.getText().toString());
				jsonObject.put("beginTime",  time_start_text.getText().toString());
				jsonObject.put("serviceDate", serviceDateStr);
				jsonObject.put("serviceDateStr", serviceDateStr);
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("orderType", "0");
				jsonObject.put("cityCode", "310100");
				jsonObject.put("itemId", "1");
				jsonObject.put("itemName", "陪诊");
				jsonObject.put("orderChannel", "1");
				jsonObject.put("parentId", "1");
				jsonObject.put("situationType", "0");
				// No order is created yet. selectThread fetches the consumable text, and handler
				// case 3 dismisses this progress popup and opens the summary, whose confirm places
				// the order.
				Dialog.showAsDropDown(findViewById(R.id.titlebar));
			new Thread(new selectThread()).start();
				
			break;
		case R.id.location_lin:		//地址选择
			intent = new Intent(getApplication(), E_caer_Hg_LocChooseActivity.class);
			startActivityForResult(intent, history);
			break;
		default:
			break;
		}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Request codes are ignored. Result 1 comes back from the service-object list with patient
	   // data, and result 3 comes from the location chooser.
	   switch (resultCode) {
	    case 1:
	    	try {
			user_name_text.setText(data.getStringExtra("name"));
			user_age_text.setText(data.getStringExtra("age"));
			user_phone_text.setText(data.getStringExtra("phoneNumber"));
			// A missing or non-numeric sex extra throws NumberFormatException, which is caught
			// below after name, age and phone are already filled in. Checking a radio button also
			// fires the group listener, which sets the same sex value.
			switch (Integer.parseInt(data.getStringExtra("sex"))) {
			case 0:
				((RadioButton)findViewById(R.id.women_radio)).setChecked(true);
				sex = 0;
				break;
			case 1:
				((RadioButton)findViewById(R.id.man_radio)).setChecked(true);
				sex = 1;
				break;
			
			default:
				break;
			}
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
		break;
	    case 3:
			// data is null when the chooser finishes without returning an intent.
			if(data!=null){
			String dizhi=data.getStringExtra("dizhi");
			id=data.getStringExtra("id");
			tv_hospitalName.setText(dizhi);
			}
		break;
	    
	    }
	   super.onActivityResult(requestCode, resultCode, data);
	}
	protected void init() {
		try {
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		// The user record from local SQLite; its userId is later sent with the order.
		userClass = sqliteCRUD.query();
		paramedicId = getIntent().getStringExtra("paramedicId");
		
		location_lin = (LinearLayout)findViewById(R.id.location_lin);
		tv_hospitalName =(TextView)findViewById(R.id.tv_hospitalName);
		
		location_lin.setOnClickListener(this);
		time_start_text = (TextView)findViewById(R.id.time_start_text);
		user_phone_text = (EditText)findViewById(R.id.user_phone_text);
		user_name_text = (EditText)findViewById(R.id.user_name_text);
		user_age_text = (EditText)findViewById(R.id.user_year_text);
		findViewById(R.id.btn_right).setOnClickListener(this);
		sexGroup = (RadioGroup)findViewById(R.id.sex_radiogroup);
		sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man_radio:
					sex = 1;
					break;
				case R.id.women_radio:
					sex = 0;
					break;
				default:
					break;
				}
			}
		});
		ListDate = new ArrayList<String>();
		time_text = (TextView)findViewById(R.id.time_text);
		btnPick = (LinearLayout)findViewById(R.id.select_serve_time);
		// Must follow the btnPick assignment, since it attaches its click listener to that view.
		onCreateDayPopupWindow();
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		Dialog = new MainDiaLogPopupwindow(this);
		// Created on the main thread during onCreate, so handleMessage runs on the UI thread.
		// Every message first dismisses the progress popup shown before the thread started.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				Dialog.dismiss();
				try {
					switch (msg.what) {
					case -1:
						// -1 covers both a thrown exception and a response whose State is false.
						ImageFactory.myToastErrorHTTP(getApplicationContext(), getResources().
								getString(R.string.ehutong_http_error));
						break;
					case 2:	//下单
							// ErrorCode 0 means the order was accepted; any other code shows the
							// server's ErrorMessage.
							if(jsonExchange.ErrorCode==0){
								Intent intent = new Intent(Ecare_HG_ServiceObject_DiagnosisOrder.this,Ecare_HG_ServicePersonnel_List.class);
								startActivity(intent);
							
							}else{
							ImageFactory.myToastErrorHTTP(getApplicationContext(), jsonExchange.ErrorMessage);
							}
						break;
					case 3:
						// This local shadows the field, so parsing the response leaves the order
						// body untouched; only its "result" string is kept.
						JSONObject jsonObject = new JSONObject(jsonExchange.Message);
						selectConsumable = jsonObject.getString("result");
						Conpopupwindow(getWindow().getDecorView());
						break;
					default:
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			};
		};
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first tap inflates a 240dp popup, shows it and dims the activity window to alpha 0.7.
	 * Later taps only reshow and dim it. Every close path resets alpha to 1.
	 */
	protected void onCreateTimePopupWindow() { 
		findViewById(R.id.btn_service_time).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					try {
					
					if(timePopupWindow == null) {
						
						  View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_selectortime, null, false);             
						  // The focusable flag lets the popup take key events, which the
						  // OnKeyListener below relies on.
						  timePopupWindow = new PopupWindow(popupWindow_view,  
						            LayoutParams.FILL_PARENT, ImageFactory.dip2px(getApplicationContext(), 240),true); 
						  
						  //为popupwindow设置动画  
						  timePopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);                               
						  timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						  //背景变黑
						  LayoutParams params = getWindow().getAttributes();  
						  params.alpha = 0.7f;  
						  getWindow().setAttributes(params);  
							  
						  //获取焦点
						  popupWindow_view.setFocusable(true);
						  popupWindow_view.setFocusableInTouchMode(true);
						  timePopupWindow.setFocusable(true);
						  
						  
						  popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if(timePopupWindow != null &&
										timePopupWindow.isShowing()){    		 
						    		  
									timePopupWindow.dismiss(); 
									 LayoutParams params = getWindow().getAttributes();  
									  params.alpha = 1f;  
									  getWindow().setAttributes(params); 
								  }
							}
						});
						  popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
									if(timePopupWindow != null &&
											timePopupWindow.isShowing()){    		 
							    		  
										  timePopupWindow.dismiss(); 
										  LayoutParams params = getWindow().getAttributes();  
											  params.alpha = 1f;  
											  getWindow().setAttributes(params); 
										  // The start time changes only on confirm; cancel keeps
										  // the previous value.
										  time_start_text.setText(mCurrentCityName);
									  }
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						  //获取日期选择控件
						   mViewTimeDate = (WheelView) popupWindow_view.findViewById(R.id.id_timedate);
						   // Both calls need mViewTimeDate assigned on the line above, and the
						   // listener goes first so later scrolls update the selection.
						   setUpListener();
						  setUpData();
						  //为获取焦点的View添加OnKeyListener   
						  popupWindow_view.setOnKeyListener( new OnKeyListener() {  
					            @Override  
					            public boolean onKey(View v, int keyCode, KeyEvent event) {                         
					                // Consumes back only while the popup is showing, restoring the
					                // window alpha; otherwise the key passes on.
					                if(keyCode == KeyEvent.KEYCODE_BACK && timePopupWindow != null && timePopupWindow.isShowing()){    
					                    timePopupWindow.dismiss(); 
					                    LayoutParams params = getWindow().getAttributes();  
										  params.alpha = 1f;  
										  getWindow().setAttributes(params); 
					                    return true;  
					                }  
					                return false;  
					            }  
					        }); 
					  
					}else{        
						  
					    timePopupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);  
					    LayoutParams params = getWindow().getAttributes();  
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
	 * Same lazy pattern as the time picker, with a 300dp list of dates computed once at first
	 * opening and reused on later openings.
	 */
	protected void onCreateDayPopupWindow() { 
		btnPick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				try {
				if(dayPopupWindow == null) {
					View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_day_selector, null, false); 
					dayPopupWindow = new PopupWindow(popupWindow_view,  
				            LayoutParams.FILL_PARENT, ImageFactory.dip2px(getApplicationContext(), 300),true); 
					dayPopupWindow.setAnimationStyle(R.style.AnimationFadeVertical);    
					
					ListView listView = (ListView) popupWindow_view.findViewById(R.id.listView);
			
					stringList = new ArrayList<String>();  
					
					  Date dt = new Date();
                      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                      Calendar c = Calendar.getInstance();
                      c.setTime(dt);
                 // The day is advanced before each format, so the list runs from tomorrow through
                 // seven days ahead. Example: on day d it holds d+1 to d+7, with Calendar rolling
                 // over month ends.
                 for(int i=0;i<7;i++){
                      c.add(Calendar.DATE, 1);
                      Date item = new Date(c.getTimeInMillis());
                      stringList.add(sdf.format(item));  
                 } 
                 
					
					myListAdapter = new TimeDiagnosisdapter(stringList,Ecare_HG_ServiceObject_DiagnosisOrder.this);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
							if(dayPopupWindow != null &&
									dayPopupWindow.isShowing()){    		 
							    		  
								dayPopupWindow.dismiss(); 
								 LayoutParams params = getWindow().getAttributes();  
								  params.alpha = 1f;  
								  getWindow().setAttributes(params);  
								  // position indexes stringList, the same list the adapter shows,
								  // so the stored date matches the tapped row.
								  serviceDateStr = stringList.get(position);
								  time_text.setText(stringList.get(position));
							  }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				listView.setAdapter(myListAdapter); 
				
				dayPopupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);  
				LayoutParams params = getWindow().getAttributes();  
				  params.alpha = 0.7f;  
				  getWindow().setAttributes(params);
				  popupWindow_view.setFocusable(true);
				  popupWindow_view.setFocusableInTouchMode(true);
				  dayPopupWindow.setFocusable(true);
				  
				  
				  popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(dayPopupWindow != null &&
								dayPopupWindow.isShowing()){    		 
				    		  
							dayPopupWindow.dismiss();   
							 LayoutParams params = getWindow().getAttributes();  
							  params.alpha = 1f;  
							  getWindow().setAttributes(params); 
						  }
					}
				});
				  // Tapping a row already selects and closes the popup, so the confirm button is
				  // hidden.
				  popupWindow_view.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
				  
				  popupWindow_view.setOnKeyListener( new OnKeyListener() {  
			            @Override  
			            public boolean onKey(View v, int keyCode, KeyEvent event) {                         
			                if(keyCode == KeyEvent.KEYCODE_BACK && dayPopupWindow != null && dayPopupWindow.isShowing()){    
			                	dayPopupWindow.dismiss(); 
			                	LayoutParams params = getWindow().getAttributes();  
								  params.alpha = 1f;  
								  getWindow().setAttributes(params); 
			                    return true;  
			                }  
			                return false;  
			            }  
			        }); 
				  
					
				}else{        
					  
				    dayPopupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);  
				    LayoutParams params = getWindow().getAttributes();  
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
	 * Posts jsonObject to createOrder. Message 2 is sent when State is true, and -1 on false or
	 * any exception. A message is sent in every case, so the progress popup is always dismissed.
	 */
	public class OrderThread implements Runnable{
		 public OrderThread() { 
		         super(); 
		 } 
		 
		 public void run(){
			 Message msg = new Message();
			 try {
				jsonExchange = JsonObjectFactory.
						HttpPostData(getResources().getString(R.string.ehutong_url)+"service/order/createOrder",jsonObject);
				if(jsonExchange.State){
					msg.what = 2;
				}else if (jsonExchange.State == false) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			 mHandler.sendMessage(msg);
		 }
	}
	
	/**
	 * Fetches the consumable text for item 1, replying with message 3 on success and -1 otherwise,
	 * always through mHandler.
	 */
	public class selectThread implements Runnable{
		 public selectThread() { 
		         super(); 
		 } 
		 
		 public void run(){
			 Message msg = new Message();
			 try {
				jsonExchange = JsonObjectFactory.
						GET(getResources().getString(R.string.ehutong_url)+"service/serviceItem/queryConsumable/1");
				if(jsonExchange.State){
					msg.what = 3;
				}else if (jsonExchange.State == false) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			 mHandler.sendMessage(msg);
		 }
	}
	/**
	 * Builds a new full-screen summary on each call. Values are read back from jsonObject, not
	 * from the views, so it shows exactly what OrderThread will post. A missing key makes
	 * getString throw, which is caught after the popup is already visible.
	 */
	private void Conpopupwindow(View v) {
		try {
			
		popupWindow_view = getLayoutInflater().inflate(R.layout.activity_ecare_hg_serviceobject_diagnosis_order_detail, null, false); 
		DialogPopupWindow = new PopupWindow(popupWindow_view,  
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true); 
		 DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow_view.findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nulling both fields after dismissing means the next call rebuilds the summary
				// from scratch.
				if(DialogPopupWindow != null && 
						DialogPopupWindow.isShowing()){    		 
					DialogPopupWindow.dismiss(); 
					DialogPopupWindow = null;
					popupWindow_view = null;
					}
			}
		});
		
		TextView tv_name = (TextView)popupWindow_view.findViewById(R.id.tv_name);
		TextView tv_age = (TextView)popupWindow_view.findViewById(R.id.tv_age);
		TextView tv_sex = (TextView)popupWindow_view.findViewById(R.id.tv_sex);
		TextView tv_address = (TextView)popupWindow_view.findViewById(R.id.tv_address);
		TextView tv_phone = (TextView)popupWindow_view.findViewById(R.id.tv_phone);
		TextView tv_time = (TextView)popupWindow_view.findViewById(R.id.tv_time);
		TextView tv_start_time = (TextView)popupWindow_view.findViewById(R.id.tv_start_time);
		TextView tv_toolbar = (TextView)popupWindow_view.findViewById(R.id.tv_toolbar);
		TextView tv_itemName = (TextView)popupWindow_view.findViewById(R.id.tv_itemName);
		
		//性别
		switch (sex) {
		// Maps the same 0/1 encoding that the radio listener uses.
		case 0:
			tv_sex.setText("女");
			break;
		case 1:
			tv_sex.setText("男");
			break;
		default:
			break;
		}
		tv_name.setText(jsonObject.getString("fullName"));
		
		tv_age.setText(jsonObject.getString("age")+"岁");
		
		tv_phone.setText(jsonObject.getString("phoneNumber"));
		
		tv_address.setText(jsonObject.getString("hospitalName"));
		
		tv_start_time.setText(jsonObject.getString("beginTime"));
		
		tv_time.setText(jsonObject.getString("serviceDate"));
		
		tv_toolbar.setText(selectConsumable);
		
		tv_itemName.setText(jsonObject.getString("itemName"));
		 
		popupWindow_view.setOnKeyListener( new OnKeyListener() {  
	            @Override  
	            public boolean onKey(View v, int keyCode, KeyEvent event) {                         
	                if(keyCode == KeyEvent.KEYCODE_BACK && DialogPopupWindow != null && DialogPopupWindow.isShowing()){    
	                	DialogPopupWindow.dismiss(); 
	                	DialogPopupWindow = null;
						popupWindow_view = null;
	                    return true;  
	                }  
	                return false;  
	            }  
	        }); 
		
		popupWindow_view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The summary stays open while the order is posted; on success the handler opens
				// the personnel list on top of it.
				Dialog.showAsDropDown(findViewById(R.id.titlebar));
			new Thread(new OrderThread()).start();
				
			}
	});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}
