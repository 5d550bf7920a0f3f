/*
 * Polls the server every 10 seconds for the user's untreated order while showing a one-row list
 * with the order's deadline, and replaces itself with Nurse_RespondFragment once the order status
 * becomes "1". init shows a dialog and schedules the first poll 10 ms later on timeHandler. Each
 * tick starts a SmbitThread, which posts the query and sends the result to mHandler with its
 * JSONExchange in msg.obj; pull-to-refresh starts the same thread. The handler stores orderId,
 * orderStatus and expirationDate in fields that the adapter reads when the row is rebound. Polling
 * stops on Back, on the switch to the respond screen and on detach.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.Ecare_HG_HomePage;
import com.belreRex.parents.Ecare_HG_MyOrder_Detail;
import com.belreRex.parents.R;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.ParentsFragment.E_caer_Hg_ListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.RefreshableView;

public class WaitingFragment extends E_caer_Hg_ListFragment implements View.OnClickListener {

	private RelativeLayout back_button,layout2,layout3;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private View homeView;//定义view
	// 下拉刷新
	private RefreshableView refreshableView;
	private UserClass userClass;
	/**
	 * Set only by a code-3 reply; expirationDate is null until the first one arrives.
	 */
	private String orderStatus,orderId,expirationDate;
	private TextView XY_time,look_infi_tv;
	private Date dt;
	private  SimpleDateFormat  dateFormat;
	private MyListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.activity_ecare_hg_waiting_fragment, container, false);	
		return homeView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		serveSqliteCRUD  sqliteCRUD=new serveSqliteCRUD(getActivity());
		userClass=sqliteCRUD.query();
		// Created before init, because init attaches it to the list straight away.
		adapter=new MyListAdapter(getActivity(), R.layout.scrolllist_view);
		init();
	}
	public void init(){
		// This first bind happens before any reply, while expirationDate is still null; getView's
		// catch then returns the row with its layout text.
		getListView().setAdapter(adapter);
		// 下拉刷新
		refreshableView = (RefreshableView) getActivity().findViewById(R.id.refreshable_view);
		// A pull runs the same query as the timer, and the handler ends the refresh on every
		// reply.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try{
					new Thread(new SmbitThread()).start();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 0);
		back_button=(RelativeLayout) getActivity().findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		dt=new Date();
		dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, 0);
		dt=new Date(calendar.getTimeInMillis());
		Dialog=new MainDiaLogPopupwindow(getActivity());	
		Dialog.showAtLocation(getActivity().findViewById(R.id.title_list), Gravity.TOP, 0, 0);
		// The first poll runs after 10 ms; timeRunnable then schedules itself again every 10 s.
		timeHandler.postDelayed(timeRunnable, 10);		
		
		// Every reply closes the dialog and the pull refresh. This includes code 0 (no untreated
		// order), which changes nothing else. A reply that comes after the fragment has left its
		// activity does nothing more. Each reply carries its own JSONExchange in msg.obj.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg); 
				Dialog.dismiss();
				refreshableView.finishRefreshing();//刷新
				if (getActivity() == null) {
					return;
				}
				JSONExchange jsonExchange = (JSONExchange) msg.obj;
				switch (msg.what) {
				case 1:
					Toast.makeText(getActivity(), jsonExchange.ErrorMessage,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					try{
						// Setting the adapter again rebuilds the row, so getView reads the new
						// expirationDate.
						getListView().setAdapter(adapter);
						JSONObject resultObj = new JSONObject(jsonExchange.Message);
						String orderInfo=new JSONObject(resultObj.get("result").toString()).get("orderInfo").toString();
						JSONObject jsonObjq=new JSONObject(orderInfo);
						orderId=jsonObjq.getString("orderId");
						orderStatus=jsonObjq.getString("orderStatus");
						fm=getActivity().getSupportFragmentManager();
						ft=fm.beginTransaction();
						expirationDate=jsonObjq.getString("expirationDate");//获取此次订单的结束时间
						jsonObjq.getString("orderType");
						// Only status "1" leaves this screen, and polling is stopped first so no
						// later tick starts a query for this fragment. Other statuses keep
						// waiting.
						if (orderStatus.equals("1")) {
							//取消倒计时器
							timeHandler.removeCallbacks(timeRunnable);
							Nurse_RespondFragment	respondFragment=new Nurse_RespondFragment();
							ft.replace(android.R.id.content, respondFragment).commit();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
			}
		};	
		
	}
	/**
	 * A single element, so the list always has exactly one row; its value is never shown.
	 */
	private String []items = {"1"};
	public class MyListAdapter extends ArrayAdapter<Object> {
		private Context mContext;
		int mTextViewResourceID = 0;
		public MyListAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
			mTextViewResourceID = textViewResourceId;
			mContext = context;
		}

		@Override
		public int getCount() {
			return items.length;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							mTextViewResourceID, null);
				}
				layout2=(RelativeLayout) convertView.findViewById(R.id.layout2);
				layout3=(RelativeLayout) convertView.findViewById(R.id.layout3);
				layout3.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				layout2.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				XY_time=(TextView) convertView.findViewById(R.id.XY_time);
				// Takes the hours and minutes from a value ending in hh:mm:ss, so "...14:30:00"
				// gives "14:30", then appends a suffix. A shorter or null value throws into the
				// catch.
				XY_time.setText(expirationDate.substring(expirationDate.length()-8, expirationDate.length()-3)+"之前");
				look_infi_tv=(TextView) convertView.findViewById(R.id.look_infi_tv);
				// Set again on each bind, and orderId is read at click time, so the latest reply
				// is used.
				look_infi_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),Ecare_HG_MyOrder_Detail.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	}
	/**
	 * The exchange is attached before any check, so the handler can show its error text. Code 3 is
	 * sent when isExistUntreated is "1", 1 when State is false or any exception occurs, and
	 * otherwise the default 0.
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
				JSONExchange jsonExchange = JsonObjectFactory.HttpPostData(getResources().
						getString(R.string.ehutong_url) + "service/order/queryOrderStaff2",
						jsonObject);
				msg.obj = jsonExchange;
				if (jsonExchange.State) {
					JSONObject resultObj = new JSONObject(jsonExchange.Message);
					JSONObject jsonObj = new JSONObject(resultObj.get("result").toString());
					String isExistUntreated=jsonObj.getString("isExistUntreated");
					if (isExistUntreated.equals("1")) {
						msg.what = 3;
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
	private Handler timeHandler = new Handler();
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run(){
			try{
				new Thread(new SmbitThread()).start();
			// Schedules itself every 10000 ms until removeCallbacks is called.
			timeHandler.postDelayed(this,10000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Stops polling before leaving for the home page.
			timeHandler.removeCallbacks(timeRunnable);
			Intent intent=new Intent(getActivity(),Ecare_HG_HomePage.class);
			startActivity(intent); 
			break;
		}
	}
	@Override
	public void onDetach() {
		// Removes the pending tick so no new queries start once the fragment is detached.
		timeHandler.removeCallbacks(timeRunnable);
		super.onDetach();
	}
}
