/*
 * Confirms a service order before it is placed: it shows the booking details passed in the
 * launching Intent, fetches the price from the server and then submits the order. On start it
 * loads the stored user and city, fills the views and runs orderinfiThread, whose reply reaches
 * handler and sets orderMoney and the amount to pay; picking a coupon (request 3) reruns that
 * fetch with the new discount. Confirming rebuilds the shared jsonObject, directly when grabFlag
 * is "0" and otherwise through the XDalert popup, whose SListener and FListener set isAllowToGrab.
 * If a picture is selected in Bimp, uploadImageRunnable posts it first and mHandler case 6 adds
 * the reply as doctorAdvice before SmbitThread submits. mHandler case 5 then clears the picture
 * selection and opens the order screen in a new task.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.NetUtil;
import factory.PictureUtil;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

import util.Bimp;

/**
 * Uses Dialog, mTimeout and mHandler from E_caer_Hg_Activity; network calls run on plain threads,
 * and views are touched only through handler, mHandler or runOnUiThread.
 */
public class Ecare_HG_ServiceObject_OrderSure extends E_caer_Hg_Activity {

	private RelativeLayout back_button;// 返回

	/**
	 * Created again on each confirm when grabFlag is not "0"; SListener and FListener both dismiss
	 * it before building the order.
	 */
	private AlertPopupwindow XDalert = null;// 小弹框,选择是否继续等待
	/**
	 * Order body: each confirm path replaces it with a new object, mHandler case 6 may add
	 * doctorAdvice, and SmbitThread posts whatever it holds at that moment.
	 */
	private JSONObject jsonObject = new JSONObject();

	private TextView look_tp;// 是否有图片
	private Button btn_confirm;// 提交确认
	/**
	 * Filled only on the grabFlag "0" branch of handler and sent only by the direct confirm path.
	 */
	private String ordinaryPrice; // 普通慢约价
	/**
	 * Static, so it is shared by every instance; init sets it and the upload sends it as the
	 * filename field.
	 */
	private static String IMAGE_FILE_NAME; // 截取后的图片名称

	private TextView tv_itemName;// 服务项目名称
	private TextView tv_time;// 时间
	private TextView user_other_text;// 病情备注
	private TextView tv_address;// 地址
	private TextView tv_name;// 名字
	TextView medicalHistory_tv;//既往病史
	private TextView tv_age;// 年龄
	private TextView tv_sex;// 性别
	private TextView tv_phone;// 手机
	private TextView order_money;// 总价格
	private TextView pay_money;// 支付价格
	LinearLayout zhifxy;// 保险金协议

	/**
	 * Written by both the price fetch and the submit thread, so it holds the reply of whichever
	 * request returned last; the threads check State and the handlers read ErrorCode, Message and
	 * ErrorMessage.
	 */
	private JSONExchange jsonExchange;// 返回这个东西

	private String totalCoupon;// 总的优惠券
	/**
	 * Null until the first successful price reply; it must parse as an int, because pay and the
	 * coupon picker's meetAmount are both taken from it with Integer.parseInt.
	 */
	private String orderMoney;// 订单金额
	private int pay;// 支付金额
	private String address;// 具体地址
	private String locationX;// 经
	private String locationY;

	private UserClass userClass;// 用户信息对象

	/**
	 * Null until the coupon picker returns, and the key is added to the order only when it is set.
	 */
	private String couponId;// 优惠券Id

	private CityInfo cityInfo;// 城市

	/**
	 * Raw body of a successful picture upload; while it stays null, case 6 submits without
	 * doctorAdvice.
	 */
	private String yizhuUrl = null;

	private String resultStr = "";
	private String imgUrl = "";
	private String urlpath;// 图片地址
	private String mUrl = "doctor_photo";

	/**
	 * "0" means no coupon, so pay equals orderMoney; after a coupon is picked it holds the
	 * picker's discountAmount.
	 */
	private String discountAmount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecare__hg__service_order_sure);

		// Every request later calls getUserId and getCitycode, so both stored rows must exist
		// before init starts the first fetch.
		serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
		this.userClass = sqliteCRUD.query();// 用户信息

		CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());
		this.cityInfo = citySqliteCRUD.query();
		// Runs last because init starts the price request, which reads userClass and cityInfo.
		init();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 3, the coupon picker, is handled; a result without data keeps the current
		// coupon and price.
		switch (requestCode) {
		case 3:
			if (data != null) {
				couponId = data.getStringExtra("id");
				discountAmount = data.getStringExtra("discountAmount");
				// Fetches the price again so handler recomputes pay with the new discountAmount.
				new Thread(new orderinfiThread()).start();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**************************************** 网络请求开始 服务项目(开始) ******************************************************************************************/
	/**
	 * 获取订单确认信息(价格、优惠券)
	 *
	 */
	public class orderinfiThread implements Runnable {

		@Override
		public void run() {
			// Runs off the UI thread; handler gets what 0 when State is true, and -1 when State is
			// false or anything throws, including JSON or network errors.
			Message msg = new Message();
			try {
				JSONObject object = new JSONObject();
				object.put("itemId", getIntent().getStringExtra("itemId"));
				object.put("userId", userClass.getUserId());
				object.put("cityCode", cityInfo.getCitycode().toString());
				object.put("orderType", "1");// 订单类型
				// Without a paramedicId extra the order is sent as orderMode "0"; with one, that
				// id goes along with orderMode "1".
				if (getIntent().getStringExtra("paramedicId") == null) {
					object.put("orderMode", "0");// 抢单
				} else {
					object.put("paramedicId",getIntent().getStringExtra("paramedicId"));
					object.put("orderMode", "1");// 指定
				}
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/confirmUserOrderInfo", object);
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (!jsonExchange.State) {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread for orderinfiThread messages; any exception while reading the reply
	 * is swallowed, so the price views simply stay as they were.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The retry of updateListener shows Dialog over the timeout popup before the fetch.
			Dialog.dismiss();
			mTimeout.dismiss();
			try {
				switch (msg.what) {
				case 0:
					// ErrorCode 0 means success, and Message is then JSON text holding a result
					// object with the prices.
					if (jsonExchange.ErrorCode == 0) {
						JSONObject resultObj = new JSONObject(jsonExchange.Message);
						JSONObject rObj = new JSONObject(resultObj.get("result").toString());
						totalCoupon = rObj.getString("totalCoupon");// 优惠券

							// A missing grabFlag extra throws here, so nothing below runs for this
							// reply.
							if (getIntent().getStringExtra("grabFlag").equals("0")) {
								orderMoney = rObj.getString("ordinaryPriceQuote");// 订单金额
								// (有优惠券)
								ordinaryPrice = rObj.getString("ordinaryPrice");// 普通慢约价格
							} else {
								orderMoney = rObj.getString("orderMoney");// 订单金额(有优惠券)
							}
							order_money.setText("¥" + FileUtil.formatPrice(orderMoney));
						
						// A non-integer orderMoney or discountAmount throws NumberFormatException
						// here; order_money is already set but pay_money keeps its old text.
						if(discountAmount.equals("0")){
							pay = Integer.parseInt(orderMoney) ;
							pay_money.setText("¥" + FileUtil.formatPrice(pay+""));
						}else{
							// Example: orderMoney "5000" and discountAmount "1000" give pay 4000,
							// shown as ¥ + FileUtil.formatPrice; a discount larger than the order
							// is shown as ¥0.
							pay = Integer.parseInt(orderMoney) - Integer.parseInt(discountAmount);
							if(pay<0){
								pay_money.setText("¥0");
							}else{
								pay_money.setText("¥" + FileUtil.formatPrice(pay+""));
							}
						}

					} else {
						Toast.makeText(getApplication(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
					}

					break;
				case -1:
					// Shows the timeout popup under the title bar; its retry button runs
					// updateListener, which repeats this fetch.
					mTimeout.showAsDropDown(findViewById(R.id.title_view));
					break;

				default:
					break;
				}

			} catch (Exception e) {
			}

			super.handleMessage(msg);

		};
	};

	/**************************************** 网络请求结束 **********************************************************************************************/
	public void init() {
		// init binds the views, fills them from Intent extras, starts the first price fetch and
		// creates mHandler; the sex and grabFlag extras must be present.
		medicalHistory_tv=(TextView) findViewById(R.id.medicalHistory_tv);
		zhifxy=(LinearLayout) findViewById(R.id.zhifxy);
		zhifxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Ecare_HG_ServiceObject_OrderSure.this,E_care_HG_WebActivity.class);
				intent.putExtra("title", "保险费详情");
				intent.putExtra("isLoad", true);
				intent.putExtra("url", getResources().getString(R.string.share_url)+"mobile/procotol/procotol_insurance.html");
				startActivity(intent);

			}
		});
		address = getIntent().getStringExtra("address");// 具体地址
		locationX = getIntent().getStringExtra("locationX");// 经
		locationY = getIntent().getStringExtra("locationY");// 纬

		medicalHistory_tv.setText(getIntent().getStringExtra("medicalHistory"));

		// The timeout popup and the loading Dialog are built on the application context, and the
		// popup's retry runs updateListener.
		mTimeout = new loadingTimeoutPopupwindow(getApplication(), updateListener);
		Dialog = new MainDiaLogPopupwindow(getApplication());

		LinearLayout img_lin = (LinearLayout) findViewById(R.id.img_lin);
		ImageView img_look = (ImageView) findViewById(R.id.img_look);// 缩略图
		look_tp = (TextView) findViewById(R.id.look_tp);// 是否上传图片
		// Only the first selected bitmap is previewed, and only it is uploaded later; with none
		// selected the picture row is hidden and the label reads 无.
		if (Bimp.tempSelectBitmap.size() > 0) {
			img_lin.setVisibility(View.VISIBLE);
			look_tp.setEnabled(true);
			img_look.setVisibility(View.VISIBLE);
			img_look.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
		} else {
			look_tp.setEnabled(false);
			look_tp.setText("无");
			img_lin.setVisibility(View.GONE);
			img_look.setVisibility(View.GONE);
		}

		// The coupon picker answers request 3 with the chosen coupon (onActivityResult).
		findViewById(R.id.coupon_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a price has loaded, because meetAmount is parsed from
				// orderMoney.
				if (orderMoney != null) {
					startActivityForResult(new Intent(Ecare_HG_ServiceObject_OrderSure.this, Ecare_HG_CouponAll_List.class).putExtra("meetAmount", Integer.parseInt(orderMoney)).putExtra("itemId", getIntent().getStringExtra("itemId")).putExtra("cityCode", cityInfo.getCitycode()), 3);
				}
			}
		});
		IMAGE_FILE_NAME = "doctor.jpg";// 上传时使用的图片名称
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// With grabFlag "0" the order is sent at once and isAllowToGrab copies
					// grabFlag; any other value asks through XDalert, and its two listeners set
					// isAllowToGrab to "1" or "0".
					if (getIntent().getStringExtra("grabFlag").equals("0")) {// 判断是否是极速预约还是普通预约
						jsonObject = new JSONObject();
						jsonObject.put("fullName", getIntent().getStringExtra("fullName"));// 姓名
						jsonObject.put("age", getIntent().getStringExtra("age"));// 年龄
						jsonObject.put("sex", getIntent().getStringExtra("sex"));// 性别
						jsonObject.put("phoneNumber", getIntent().getStringExtra("phoneNumber"));// 手机号
						jsonObject.put("address", address);// 具体地址
						jsonObject.put("locationX", locationX);// 经
						jsonObject.put("locationY", locationY);// 纬度
						jsonObject.put("userId", userClass.getUserId());// 用户Id
						jsonObject.put("serviceDateStr", getIntent().getStringExtra("serviceDateStr"));// 服务时间字符串
						jsonObject.put("serviceDate", getIntent().getStringExtra("serviceDateStr"));// 服务时间
						jsonObject.put("beginTime", getIntent().getStringExtra("beginTime"));// 开始时间
						jsonObject.put("orderType", "1");// 订单类型
						jsonObject.put("itemId", getIntent().getStringExtra("itemId"));// 项目id
						jsonObject.put("itemName", getIntent().getStringExtra("itemName"));// 项目名称
						jsonObject.put("totalCount", "1");// 人数
						jsonObject.put("orderChannel", "1");// 订单渠道
						jsonObject.put("parentId", "1");// 家长ID
						jsonObject.put("cityCode", cityInfo.getCitycode().toString());// 城市ID
						jsonObject.put("situationType", "0");// 病情类别（0 文字,1 图片）
						jsonObject.put("patientSituation", user_other_text.getText().toString());// 病情介绍
						jsonObject.put("medicalHistory", getIntent().getStringExtra("medicalHistory"));// 大病医疗先输入的病例
						jsonObject.put("needField", getIntent().getStringExtra("needField"));// 自定义领域
						jsonObject.put("isAllowToGrab", getIntent().getStringExtra("grabFlag"));// 是否允许抢单
						jsonObject.put("grabFlag", getIntent().getStringExtra("grabFlag"));// 是否极速预约
						jsonObject.put("ordinaryPrice", ordinaryPrice);// 普通慢约价格
						jsonObject.put("houseNumber", getIntent().getStringExtra("houseNumber"));
						if (couponId != null) {
							jsonObject.put("couponId", couponId);
						}

						// With a picture the upload runs first and Dialog appears only when
						// mHandler case 6 starts the submit; without one, Dialog shows now and the
						// order posts directly.
						if (Bimp.tempSelectBitmap.size() > 0) {
							new Thread(uploadImageRunnable).start();
						} else {
							Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
							new Thread(new SmbitThread()).start();// 网络请求,提交订单
						}
					} else {
						// SListener is passed as the first listener and FListener as the second;
						// both rebuild jsonObject from the extras.
						XDalert = new AlertPopupwindow(Ecare_HG_ServiceObject_OrderSure.this, SListener, FListener, "如您选择的教师4小时内无响应,是否愿意让其他教师看到您的订单？");
						XDalert.showAtLocation(findViewById(R.id.title_view), Gravity.CENTER, 0, 0);
					}

				} catch (Exception e) {
				}

			}

		});
		back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		tv_itemName = (TextView) findViewById(R.id.tv_itemName);
		tv_itemName.setText(getIntent().getStringExtra("itemName"));// 服务项目名称

		pay_money = (TextView) findViewById(R.id.pay_money);// 支付价格
		order_money = (TextView) findViewById(R.id.order_money);// 总价格

		user_other_text = (TextView) findViewById(R.id.user_other_text);// 病情备注
		if (getIntent().getStringExtra("patientSituation") != null) {
			user_other_text.setText(getIntent().getStringExtra("patientSituation"));
		} else {
			user_other_text.setText("无");
		}
		tv_phone = (TextView) findViewById(R.id.tv_phone);// 手机
		tv_phone.setText(getIntent().getStringExtra("phoneNumber"));// 电话

		tv_sex = (TextView) findViewById(R.id.tv_sex);// 性别
		// "0" shows 女 and any other value shows 男; a missing sex extra throws here and stops init.
		if (getIntent().getStringExtra("sex").equals("0")) {
			tv_sex.setText("女");
		} else {
			tv_sex.setText("男");
		}
		tv_age = (TextView) findViewById(R.id.tv_age);// 年龄
		tv_age.setText(getIntent().getStringExtra("age"));

		tv_name = (TextView) findViewById(R.id.tv_name);// 姓名
		tv_name.setText(getIntent().getStringExtra("fullName"));

		tv_time = (TextView) findViewById(R.id.tv_time);// 服务时间
		tv_time.setText(getIntent().getStringExtra("serviceDateStr") + "  " + getIntent().getStringExtra("beginTime"));

		tv_address = (TextView) findViewById(R.id.tv_address);// 地址
		// The house number is appended directly to the address with no separator, and only when it
		// was passed.
		if (getIntent().getStringExtra("houseNumber") != null) {
			tv_address.setText(address + getIntent().getStringExtra("houseNumber"));
		} else {
			tv_address.setText(address);
		}

		// Starting this before mHandler is assigned is fine, because its reply goes to handler,
		// not mHandler.
		new Thread(new orderinfiThread()).start();// 网络请求,获取总价格

		// Handles SmbitThread results (1, 5, -1) and the upload result (6); -1 has no case, so it
		// only dismisses the two popups.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				mTimeout.dismiss();

				try {

					switch (msg.what) {

					// State false on submit: the error is shown along with the timeout popup,
					// whose retry reruns the price fetch through updateListener, not the submit.
					case 1:
						Toast.makeText(getApplication(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						mTimeout.showAsDropDown(findViewById(R.id.title_view));
						break;

					case 5:
						// On success the picture selection is reset so the next order starts
						// empty, and the flags make the order screen the root of a new task, which
						// drops this screen from the back stack.
						if (jsonExchange.ErrorCode == 0) {
							
							Bimp.max = 0;
							Bimp.tempSelectBitmap.clear();
							Intent intent = new Intent(getApplication(), Ecare_HG_OrderDispose_fragment.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);

						} else {
							Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
						}

						break;

					case 6:
						try {
							// Every double quote in the upload reply is removed, so a body of
							// "abc" in quotes is stored as abc.
							if (yizhuUrl != null) {
								jsonObject.put("doctorAdvice", yizhuUrl.replaceAll("\"", ""));
							}
							Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
							new Thread(new SmbitThread()).start();// 网络请求,提交订单

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					default:
						break;
					}

				} catch (Exception e) {
				}

			};
		};

	}

	/**
	 * Retries only when JsonObjectFactory.isHttpConnected reports a connection; otherwise nothing
	 * is started.
	 */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(Ecare_HG_ServiceObject_OrderSure.this, findViewById(R.id.title_view))) {
				Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
				new Thread(new orderinfiThread()).start();
			}
		}
	};

	// 提交订单(允许其他教师抢单)
	private View.OnClickListener SListener = new View.OnClickListener() {
		// Builds the same body as the grabFlag "0" path, but adds paramedicId, sets isAllowToGrab
		// to "1", leaves out ordinaryPrice and puts houseNumber only when present.
		@Override
		public void onClick(View v) {
			XDalert.dismiss();
			try {
				jsonObject = new JSONObject();
				jsonObject.put("fullName", getIntent().getStringExtra("fullName"));// 姓名
				jsonObject.put("age", getIntent().getStringExtra("age"));// 年龄
				jsonObject.put("sex", getIntent().getStringExtra("sex"));// 性别

				jsonObject.put("phoneNumber", getIntent().getStringExtra("phoneNumber"));// 手机号
				jsonObject.put("address", address);// 具体地址
				jsonObject.put("locationX", locationX);// 经
				jsonObject.put("locationY", locationY);// 纬度
				jsonObject.put("userId", userClass.getUserId());// 用户Id
				jsonObject.put("serviceDateStr", getIntent().getStringExtra("serviceDateStr"));// 服务时间字符串
				jsonObject.put("serviceDate", getIntent().getStringExtra("serviceDateStr"));// 服务时间
				jsonObject.put("beginTime", getIntent().getStringExtra("beginTime"));// 开始时间
				jsonObject.put("orderType", "1");// 订单类型
				jsonObject.put("itemId", getIntent().getStringExtra("itemId"));// 项目id
				jsonObject.put("itemName", getIntent().getStringExtra("itemName"));// 项目名称
				jsonObject.put("totalCount", "1");// 人数

				jsonObject.put("orderChannel", "1");// 订单渠道
				jsonObject.put("parentId", "1");// 家长ID
				jsonObject.put("cityCode", cityInfo.getCitycode().toString());// 城市ID
				jsonObject.put("situationType", "0");// 病情类别（0 文字,1 图片）
				jsonObject.put("patientSituation", user_other_text.getText().toString());// 病情介绍
				jsonObject.put("paramedicId", getIntent().getStringExtra("paramedicId"));// 护士id
				jsonObject.put("medicalHistory", getIntent().getStringExtra("medicalHistory"));// 大病医疗先输入的病例详情
				jsonObject.put("needField", getIntent().getStringExtra("needField"));// 自定义领域
				jsonObject.put("isAllowToGrab", "1");// 是否允许抢单
				jsonObject.put("grabFlag", getIntent().getStringExtra("grabFlag"));// 是否极速预约
				if (getIntent().getStringExtra("houseNumber") != null) {
					jsonObject.put("houseNumber", getIntent().getStringExtra("houseNumber"));
				}
				if (couponId != null) {
					jsonObject.put("couponId", couponId);
				}

				if (Bimp.tempSelectBitmap.size() > 0) {
					new Thread(uploadImageRunnable).start();
				} else {
					Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
					new Thread(new SmbitThread()).start();// 网络请求,提交订单
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// 提交订单(不允许其他教师抢单)
	private View.OnClickListener FListener = new View.OnClickListener() {
		// Same body as SListener except isAllowToGrab "0"; exceptions here are dropped with no
		// message.
		@Override
		public void onClick(View v) {
			XDalert.dismiss();
			try {
				jsonObject = new JSONObject();
				jsonObject.put("fullName", getIntent().getStringExtra("fullName"));// 姓名
				jsonObject.put("age", getIntent().getStringExtra("age"));// 年龄
				jsonObject.put("sex", getIntent().getStringExtra("sex"));// 性别
				jsonObject.put("phoneNumber", getIntent().getStringExtra("phoneNumber"));// 手机号

				jsonObject.put("address", address);// 具体地址
				jsonObject.put("locationX", locationX);// 经
				jsonObject.put("locationY", locationY);// 纬度
				jsonObject.put("userId", userClass.getUserId());// 用户Id
				jsonObject.put("serviceDateStr", getIntent().getStringExtra("serviceDateStr"));// 服务时间字符串
				jsonObject.put("serviceDate", getIntent().getStringExtra("serviceDateStr"));// 服务时间
				jsonObject.put("beginTime", getIntent().getStringExtra("beginTime"));// 开始时间
				jsonObject.put("orderType", "1");// 订单类型
				jsonObject.put("itemId", getIntent().getStringExtra("itemId"));// 项目id
				jsonObject.put("itemName", getIntent().getStringExtra("itemName"));// 项目名称
				jsonObject.put("totalCount", "1");// 人数
				jsonObject.put("orderChannel", "1");// 订单渠道
				jsonObject.put("parentId", "1");// 家长ID
				jsonObject.put("cityCode", cityInfo.getCitycode().toString());// 城市ID
				jsonObject.put("situationType", "0");// 病情类别（0 文字,1 图片）
				jsonObject.put("patientSituation", user_other_text.getText().toString());// 病情介绍
				jsonObject.put("paramedicId", getIntent().getStringExtra("paramedicId"));// 护士id
				jsonObject.put("medicalHistory", getIntent().getStringExtra("medicalHistory"));// 大病医疗先输入的病例详情
				jsonObject.put("needField", getIntent().getStringExtra("needField"));// 自定义领域
				jsonObject.put("isAllowToGrab", "0");// 是否允许抢单
				jsonObject.put("grabFlag", getIntent().getStringExtra("grabFlag"));// 是否极速预约

				if (getIntent().getStringExtra("houseNumber") != null) {
					jsonObject.put("houseNumber", getIntent().getStringExtra("houseNumber"));
				}
				if (couponId != null) {
					jsonObject.put("couponId", couponId);
				}

				if (Bimp.tempSelectBitmap.size() > 0) {
					new Thread(uploadImageRunnable).start();
				} else {
					Dialog.showAtLocation(findViewById(R.id.title_view), Gravity.TOP, 0, 0);
					new Thread(new SmbitThread()).start();// 网络请求,提交订单
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Must start only after jsonObject is complete; it posts to createOrder1 and sends mHandler
	 * what 5 for State true, 1 for State false and -1 for any exception.
	 */
	public class SmbitThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/createOrder1", jsonObject);

				if (jsonExchange.State) {
					msg.what = 5;
				} else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = -1;

			}
			mHandler.sendMessage(msg);
		}
	}

	/*************************************************** 网络请求结束 **************************************************************************************************************************/
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			// Shrinks the first selected picture, writes it to a fixed file and posts it as
			// multipart form data; only an HTTP 200 reply moves on to the submit, through what 6.
			Map<String, Object> m = new HashMap<String, Object>();
			Map<String, String> params = new HashMap<String, String>();

			try {
				imgUrl = getResources().getString(R.string.ehutong_url) + "service/upload/simple";// 图片上传
				urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + mUrl + ".jpg";

				URL uploadUrl = new URL(imgUrl);
				Map<String, String> textParams = new HashMap<String, String>();// 存放普通字段数据
				Map<String, File> fileparams = new HashMap<String, File>();

				// The file is small_simple.jpg in the album directory at JPEG quality 40, so each
				// upload overwrites the file from the previous one.
				Bitmap bitmap = PictureUtil.getSmallBitmap(Bimp.tempSelectBitmap.get(0).imagePath);

				FileOutputStream fos = new FileOutputStream(new File(PictureUtil.getAlbumDir(), "small_" + "simple" + ".jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40/* 压缩率 */, fos);
				File file = new File(PictureUtil.getAlbumDir() + "/small_" + "simple" + ".jpg");
				// If the file is missing, nothing is posted and no message or toast is sent, so
				// the order is not submitted.
				if (file.exists()) {
					fileparams.put("file", file);// 添加文件
					textParams.put("uploader", 1 + "");// 添加参数
					textParams.put("pictureType", 7 + "");// 添加参数
					textParams.put("filename", IMAGE_FILE_NAME);

					HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();

					// The connect timeout is 5000 ms, and no read timeout is set.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);// 允许输出流
					conn.setRequestMethod("POST");// 请求方式
					conn.setUseCaches(false);// 不允许使用缓存
					conn.setRequestProperty("ser-Agent", "Fiddler");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
					OutputStream os = conn.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					// NetUtil writes the text fields first, then the file part, then the closing
					// part.
					NetUtil.writeStringParams(textParams, ds);
					NetUtil.writeFileParams(fileparams, ds);
					NetUtil.paramsEnd(ds);
					// 对文件流操作完,要记得及时关闭
					os.close();

					// Blocks until the server answers; any status other than 200 only shows the
					// failure toast.
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						Message msg = new Message();
						InputStream is = conn.getInputStream();
						resultStr = NetUtil.readString(is);
						// Kept for mHandler case 6, which adds it to the order as doctorAdvice.
						yizhuUrl = resultStr;

						msg.what = 6;
						mHandler.sendMessage(msg);
					} else {
						// 子线程中不能直接弹 Toast
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				// Any exception here, such as a decode, file or network error, shows the same
				// failure toast and skips the submit.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way back_button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
}
