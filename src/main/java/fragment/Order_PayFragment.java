package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.PaymentService;

import com.belreRex.parents.E_caer_Hg_Pay_SuccessActivity;
import com.belreRex.parents.Ecare_HG_HomePage;
import com.belreRex.parents.R;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import fragment.ParentsFragment.E_caer_Hg_Fragment;

import org.json.JSONObject;

import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * Payment step of an order a teacher has responded to. Nurse_RespondFragment puts it in the
 * activity's content view with the order id under "key". It shows what is to pay after a coupon
 * (queryPayOrderInfo's actuallyPayMoney) and pays that through the payment service: an unpaid
 * answer leaves the user here with a toast, a paid one opens the payment-success screen.
 */
public class Order_PayFragment extends E_caer_Hg_Fragment implements View.OnClickListener {

	private View homeView;
	private RelativeLayout back_button;
	private TextView item_name, tv_time, tv_address, order_money, order_number;
	private Button btn_pay;
	private JSONExchange jsonExchange;
	private String orderId;
	private String orderMoney;
	private boolean paying = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.order_pay_fragment, container, false);
		return homeView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Views are looked up in this fragment's own view, not the activity's, so the host's layout
	 * cannot shadow them.
	 */
	public void init() {
		if (getArguments() != null) {
			orderId = getArguments().getString("key");
		}
		back_button = (RelativeLayout) homeView.findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		item_name = (TextView) homeView.findViewById(R.id.item_name);
		tv_time = (TextView) homeView.findViewById(R.id.tv_time);
		tv_address = (TextView) homeView.findViewById(R.id.tv_address);
		order_money = (TextView) homeView.findViewById(R.id.order_money);
		order_number = (TextView) homeView.findViewById(R.id.order_number);
		btn_pay = (Button) homeView.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_pay.setEnabled(false);

		// The handler exists before the first request starts, so a quick reply cannot miss it.
		// Codes: 0 the pay info came back, -1 the request failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() == null) {
					return;
				}
				mDialog.dismiss();
				mTimeout.dismiss();
				switch (msg.what) {
				case 0:
					if (jsonExchange.ErrorCode == 0) {
						try {
							JSONObject resultObj = new JSONObject(jsonExchange.Message);
							JSONObject rObj = new JSONObject(resultObj.get("result").toString());
							item_name.setText(rObj.getString("itemName"));
							tv_time.setText(rObj.getString("serviceDate") + "  " + rObj.getString("beginTime"));
							if (rObj.getString("orderType").equals("0")) {
								tv_address.setText(rObj.getString("hospitalName"));
							} else {
								tv_address.setText(rObj.getString("address"));
							}
							order_number.setText(rObj.getString("orderId"));
							orderMoney = rObj.getString("actuallyPayMoney");
							order_money.setText("¥" + FileUtil.formatPrice(orderMoney));
							btn_pay.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), jsonExchange.ErrorMessage,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					mTimeout.showAsDropDown(homeView.findViewById(R.id.title_list));
					break;
				default:
					break;
				}
			}
		};
		mDialog = new loadingDiaLogPopupwindow(getActivity());
		mTimeout = new loadingTimeoutPopupwindow(getActivity(), updateListener);
		if (JsonObjectFactory.isHttpConnected(getActivity(), homeView.findViewById(R.id.title_list))) {
			mDialog.showAsDropDown(homeView.findViewById(R.id.title_list));
			new Thread(new SmbitThread()).start();
		}
	}

	/**
	 * Fetches what the order costs. Sends 0 when the server answered, -1 on failure.
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				JSONObject object = new JSONObject();
				object.put("orderId", orderId);
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(
						R.string.ehutong_url) + "service/order/queryPayOrderInfo", object);
				if (jsonExchange.State) {
					msg.what = 0;
				} else {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	/*-----------------
	 *  请求超时后重试
	 * */
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (JsonObjectFactory.isHttpConnected(getActivity(), homeView.findViewById(R.id.title_list))) {
				mTimeout.dismiss();
				mDialog.showAsDropDown(homeView.findViewById(R.id.title_list));
				new Thread(new SmbitThread()).start();
			}
		}
	};

	/**
	 * Answer of the payment service, on the main thread.
	 */
	private PaymentService.PayCallback payCallback = new PaymentService.PayCallback() {
		@Override
		public void onPayResult(String paidOrderId, boolean paid) {
			paying = false;
			if (getActivity() == null) {
				return;
			}
			mDialog.dismiss();
			if (paid) {
				Intent intent = new Intent(getActivity(), E_caer_Hg_Pay_SuccessActivity.class);
				intent.putExtra("orderId", paidOrderId);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "支付未完成，请重新支付", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			Intent intent = new Intent(getActivity(), Ecare_HG_HomePage.class);
			startActivity(intent);
			break;
		case R.id.btn_pay:
			// One request at a time; the button works only once the amount is known.
			if (!paying && orderMoney != null) {
				paying = true;
				mDialog.showAsDropDown(homeView.findViewById(R.id.title_list));
				PaymentService.pay(orderId, orderMoney, payCallback);
			}
			break;
		default:
			break;
		}
	}
}
