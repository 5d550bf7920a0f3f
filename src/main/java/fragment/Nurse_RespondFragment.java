/*
 * Shows the current user's pending order and its assigned staff member, and lets the user cancel
 * the order, open the staff profile or go on to payment. After the activity is created, the user
 * is read from local storage, the views are bound and a loading dialog is shown. A background
 * thread then posts the order query and returns a message code to a main-thread handler, which
 * fills the views. That handler starts a second thread to fetch the staff head image, which
 * reports back with its own code. The threads and the handler share jsonExchange, jsonObj,
 * headImage and bitmap through fields, and each thread writes them before sending its message.
 */
package fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.Ecare_HG_HomePage;
import com.belreRex.parents.Ecare_HG_ServicePersonnel_Detail;
import com.belreRex.parents.R;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;
import factory.test.StarLayoutParams;
import factory.test.StarLinearLayout;

import fragment.ParentsFragment.E_caer_Hg_Fragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.ImageFactory;
import ui.loadingDiaLogPopupwindow;

public class Nurse_RespondFragment extends E_caer_Hg_Fragment implements View.OnClickListener{
	private FragmentManager fm;
	private FragmentTransaction ft;
	private RelativeLayout back_button;
	private LinearLayout accompanying_serve,home_nurse,Team_experts;
	private View homeView;
	/**
	 * The "result" object of the last order query, written by SmbitThread before it sends code 3
	 * and read by the handler.
	 */
	private JSONObject jsonObj;
	/**
	 * Both come from the code-3 reply and stay null until it is handled; they are passed on when
	 * the head photo is tapped.
	 */
	private String itemId,paramedicId;
	private TextView item_name,server_name,user_other_text,server_age,server_grad,serve_sex,be_goodat;
	private ImageView headPhoto;
	/**
	 * Reply of whichever request finished last; the query thread and the cancel thread both
	 * overwrite it.
	 */
	private JSONExchange jsonExchange;
	private FrameLayout tiujie_Layout;
	private Button start_fw;
	private UserClass userClass;
	/**
	 * orderId is sent by the cancel request and handed to the payment fragment; headImage is the
	 * URL the image thread downloads.
	 */
	private String orderId,headImage;
	private RelativeLayout layout3;
	private StarLinearLayout starsLayout;
	/**
	 * Written by the image thread and shown by the handler on code 4.
	 */
	private Bitmap bitmap=null;
	/**
	 * Star count as text; it is "0" when the reply has no value.
	 */
	private String satisfaction;
	private TextView cancel_order;
	private AlertPopupwindow alertPopupwindow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView =  inflater.inflate(R.layout.nures_respond_fragment, container, false);
		 return homeView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user must be loaded before init, because the query thread started there reads
		// userClass.getUserId().
		serveSqliteCRUD  sqliteCRUD=new serveSqliteCRUD(getActivity());
		userClass=sqliteCRUD.query();
		init();
	}
	
	public void init(){
		fm=getActivity().getSupportFragmentManager();
		ft=fm.beginTransaction();
		item_name=(TextView) getActivity().findViewById(R.id.item_name);
		cancel_order=(TextView) getActivity().findViewById(R.id.cancel_order);
		cancel_order.setOnClickListener(this);
		user_other_text=(TextView) getActivity().findViewById(R.id.user_other_text);
		start_fw=(Button) getActivity().findViewById(R.id.start_fw);
		start_fw.setOnClickListener(this);
		back_button=(RelativeLayout) getActivity().findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		layout3=(RelativeLayout) getActivity().findViewById(R.id.layout3);
		layout3.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		starsLayout=(StarLinearLayout) getActivity().findViewById(R.id.starsLayout);
		server_name=(TextView) getActivity().findViewById(R.id.server_name);
		server_age=(TextView) getActivity().findViewById(R.id.server_age);
		server_grad=(TextView) getActivity().findViewById(R.id.server_grad);
		headPhoto=(ImageView) getActivity().findViewById(R.id.headPhoto);
		headPhoto.setOnClickListener(this);
		serve_sex=(TextView) getActivity().findViewById(R.id.serve_sex);
		be_goodat=(TextView) getActivity().findViewById(R.id.be_goodat);
		mDialog=new loadingDiaLogPopupwindow(getActivity());
		// Shown before the query thread starts; the handler dismisses it on every message,
		// whatever the code.
		mDialog.showAsDropDown(getActivity().findViewById(R.id.title_list));
		// Codes: 1 request failed, 2 cancel accepted, 3 pending order found, 4 head image ready.
		// Other codes only close the loading dialog: 0 when there is no pending order, -1 when the
		// cancel fails. A reply that comes after the fragment has left its activity does nothing
		// more.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg); 
				mDialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 1:
					Toast.makeText(getActivity(), jsonExchange.ErrorMessage,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (jsonExchange.ErrorCode==0) {
						Intent intent=new Intent(getActivity(),Ecare_HG_HomePage.class);
						// Clearing the task leaves the home page as the only activity, so Back
						// cannot return to this order screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity(intent);
					}
					break;
				case 3:
					try{
						String orderInfo=jsonObj.get("orderInfo").toString();
						JSONObject jsonObjq=new JSONObject(orderInfo);
						itemId=jsonObjq.getString("itemId");
						orderId=jsonObjq.getString("orderId");
						item_name.setText(jsonObjq.getString("itemName"));
						user_other_text.setText(jsonObjq.get("consumable").toString());
						// Staff views are filled only when staffList is present; otherwise they
						// keep their layout values and paramedicId stays null.
						if (!jsonObjq.isNull("staffList")) {
							JSONObject staffListjsonObj=new JSONObject(jsonObjq.getString("staffList"));
							String staffListage=staffListjsonObj.get("age").toString();
							String staffListsex=staffListjsonObj.get("sex").toString();
							String jobtitle=staffListjsonObj.get("jobtitle").toString();
							headImage=	staffListjsonObj.get("headImage").toString();
							// The image download starts as soon as the URL is known, so a parse
							// error further down does not stop it.
							new Thread(loadHttpImageRunnable).start();
							paramedicId=staffListjsonObj.get("paramedicId").toString();
							// A missing rating becomes "0", which gives zero filled stars out of
							// five; "3" gives three filled stars and two empty ones.
							if (staffListjsonObj.isNull("satisfaction")) {
								satisfaction="0";
							}else {
								satisfaction=staffListjsonObj.get("satisfaction").toString();
							}
							String realName=staffListjsonObj.get("realName").toString();
							staffListjsonObj.get("hospitalName").toString();
							// The adept text is shown only when it is present and non-empty;
							// otherwise a fixed fallback text is shown.
							if (!staffListjsonObj.isNull("adept")&&!staffListjsonObj.get("adept").toString().equals("")) {
								be_goodat.setText(staffListjsonObj.get("adept").toString());
							}else {
								be_goodat.setText("暂无");
							}
							StarLayoutParams params = new StarLayoutParams();
							// satisfaction must parse as an int; if it does not, the catch below
							// skips all the views set after this line.
							params.setNormalStar(getResources().getDrawable(R.drawable.star_orange_1)).setSelectedStar(getResources().getDrawable(R.drawable.star_orange_2)).setSelectable(false).setSelectedStarNum(Integer.parseInt(satisfaction)).setTotalStarNum(5).setStarHorizontalSpace(10);
							starsLayout.setStarParams(params);
							server_age.setText(staffListage);
							server_name.setText(realName);
							// "0" selects one label, and any other value selects the other.
							if (staffListsex.equals("0")) {
								serve_sex.setText("女");
							}else {
								serve_sex.setText("男");
							}
							// Values 0 to 5 each map to a grade label; any other number leaves
							// server_grad unchanged, and a non-number throws into the catch.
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

						}
					}catch(Exception e){
						// A parse error stops filling at the point where it happens; views set
						// earlier keep their new values.
						e.printStackTrace();
					}
					break;
				case 4:
					// The bitmap arrives here already rounded by the image thread.
					headPhoto.setImageBitmap(bitmap);
					break;
				}
			}
		};		
		// Started only after mHandler is assigned, because the thread posts its result to it.
		new Thread(new SmbitThread()).start();
	}
	/**
	 * Posts userId with page 1 and size 5 to queryOrderStaff2. It sends 3 when isExistUntreated is
	 * "1", 0 for any other value, and 1 when State is false or any exception occurs, including a
	 * parse error.
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			// 1,构造消息对象
			Message msg = new Message();
			// 2.发送协议
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", userClass.getUserId());
				jsonObject.put("pageNo", "1");
				jsonObject.put("pageSize", "5");
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(
						R.string.ehutong_url) + "service/order/queryOrderStaff2", jsonObject);
				if (jsonExchange.State) {
					JSONObject resultObj = new JSONObject(jsonExchange.Message);
					// Kept in a field so the handler can read it when it handles code 3.
					jsonObj = new JSONObject(resultObj.get("result").toString());
					if (jsonObj.getString("isExistUntreated").equals("1")) {
						msg.what = 3;
					}else{
						msg.what =0;
					}
				}else if (!jsonExchange.State) {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
			}
			// 3,发送消息
			mHandler.sendMessage(msg);
		}
	}
	//订单消除时发送的信息
		public class callSmbitThread implements Runnable{
			/**
			 * Posts orderId to userCancelOrder1. If State is true it sends 2, and the handler
			 * still requires ErrorCode 0 before going home. A false State or an exception sends
			 * -1, which only closes the dialog.
			 */
			public void run() {
				//构造消息对象
				Message msg=new Message();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("orderId", orderId);
					jsonExchange=JsonObjectFactory.HttpPostData(getResources()
							.getString(R.string.ehutong_url)+"service/order/userCancelOrder1", jsonObject);
					if (jsonExchange.State) {
						//跳转到主界面
						msg.what=2;
					}else if(!jsonExchange.State){
						msg.what=-1;
					}
				}catch (Exception e) {
					msg.what=-1;	
				}
				// 3,发送消息
				mHandler.sendMessage(msg);
			}
		}
	/**
	 * Confirm action of the cancel alert: it closes the alert, shows the loading dialog again and
	 * starts the cancel thread. The alert must already exist, which the cancel_order click
	 * ensures.
	 */
	private View.OnClickListener cancelListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertPopupwindow.dismiss();
			mDialog.showAsDropDown(getActivity().findViewById(R.id.title_list));
			new Thread(new callSmbitThread()).start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
		    Intent intent=new Intent(getActivity(),Ecare_HG_HomePage.class);
		    startActivity(intent);
			break;
		case R.id.headPhoto:
		    intent=new Intent(getActivity(),Ecare_HG_ServicePersonnel_Detail.class);
		    // Only "info", "grabFlag", itemId and paramedicId carry values; the other extras are
		    // empty strings.
		    intent.putExtra("info", "no");
		    intent.putExtra("itemid", itemId);
		    intent.putExtra("paramedicId", paramedicId);
		    intent.putExtra("address", "");
		    intent.putExtra("itemtime", "");
		    intent.putExtra("itemtime1", "");
		    intent.putExtra("itemName", "");
		    intent.putExtra("grabFlag", "1");
		    intent.putExtra("houseNumber", "");
		    intent.putExtra("locationX", "");
		    intent.putExtra("locationY", "");
		    startActivity(intent);
			break;
		case R.id.cancel_order:
			 // The alert is created on each tap, with cancelListener as its confirm action.
			 alertPopupwindow=new AlertPopupwindow(getActivity(), cancelListener, "本月只有3次取消订单的机会，是否取消订单？");	
			alertPopupwindow.showAtLocation(getActivity().findViewById(R.id.title_list), Gravity.CENTER, 0, 0);
			break;
		case R.id.start_fw:
			Order_PayFragment	payFragment=new Order_PayFragment();
			Bundle bundle=new Bundle();
			bundle.putString("key", orderId);
			payFragment.setArguments(bundle);
			// Replaces the whole content area with the payment fragment and passes orderId under
			// "key". Nothing is added to the back stack.
			fm.beginTransaction().replace(android.R.id.content, payFragment).commit();
			break;
		}

	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	//download human picture
		Runnable loadHttpImageRunnable = new Runnable() {
			@Override
			public void run() {
				// Downloads headImage with a 6 s connect timeout and decodes it. Any exception,
				// such as a bad URL, an I/O error or a null bitmap, is only printed and no message
				// is sent, so the photo keeps its previous image.
				try {
					URL myFileURL = new URL(headImage);
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// The status is checked after the stream has been read, so a bitmap is stored
					// even on a non-200 reply, but code 4 is only sent on HTTP 200.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The radius equals the bitmap height; a 120 px tall image is rounded with
						// radius 120.
						bitmap=ImageFactory.toRoundCorner(bitmap, bitmap.getHeight());
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
}
