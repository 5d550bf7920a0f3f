/*
 * Lets the user rate an order's service staff with stars, a good or poor choice and optional text,
 * then posts the rating to the orderEvaluation1 endpoint. init reads the user id from the local
 * database and the order and staff ids from the launching intent, wires the views and builds
 * mHandler. Submitting starts SmbitThread on a worker thread; it fills jsonExchange and posts a
 * what code to mHandler, which hides the progress popup and either finishes with result 1 or shows
 * an error. RatingBarChange1 keeps currentRating in step and enables submit only while the rating
 * is above zero.
 */
package com.belreRex.parents;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;

/**
 * 评价 - > 星级评价
 *
 */
public class Ecare_HG_Evaluation extends E_caer_Hg_Activity {
	private RadioGroup praiseGroup;
	private Button btn_submit;
	private RatingBar mRatingBar;
    private EditText base_text;
    /**
     * Last value reported by the rating bar; it is sent as satisfaction and decides whether submit
     * is enabled.
     */
    private float currentRating;
    private JSONExchange jsonExchange;
	private String userId,paramedicId,orderId;
    private  int evaluationType=0;
    //0 是好评    1是差评
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecare_hg_evaluation);
		init();
	}

	private void init() {
		try {
	    // Dialog is the inherited progress popup, shown during submission and dismissed by
	    // mHandler.
	    Dialog=new MainDiaLogPopupwindow(Ecare_HG_Evaluation.this);
	    serveSqliteCRUD  sqliteCRUD=new serveSqliteCRUD(getApplicationContext());
	    // Everything in init sits in one try, so an exception here, such as a failed user lookup,
	    // leaves the later views and listeners unset.
	    UserClass userClass=sqliteCRUD.query();
	    userId=userClass.getUserId();
    // paramedicId and orderId are read now; itemId and itemName are read from the same intent
    // later by SmbitThread.
    paramedicId=getIntent().getStringExtra("paramedicId");
    orderId=getIntent().getStringExtra("orderId");
		praiseGroup = (RadioGroup) findViewById(R.id.praise_radiogroup);

		// This listener uses mRatingBar, which is assigned further down; it only fires on user
		// taps after init has returned. Choosing good forces 3 stars and choosing poor forces 1,
		// and evaluationType records the choice.
		praiseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {

				case R.id.god_radio:
					mRatingBar.setRating(3);
					//好评
					evaluationType=0;
					break;
				case R.id.poor_radio:
					mRatingBar.setRating(1);
					//差评
					evaluationType=1;
					break;
				}
			}
		});
		base_text=(EditText)findViewById(R.id.base_text);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit=(Button)findViewById(R.id.confirm_button);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A good review needs at least three stars: with good chosen and the bar dragged
				// to 2, the toast shows and nothing is sent. A poor review is sent with any rating
				// above zero.
				if (mRatingBar.getRating()<3 && evaluationType==0) {
					Toast.makeText(getApplicationContext(), "好评至少选择三颗星哦", Toast.LENGTH_SHORT).show();
				}else {
					// The popup is shown before the thread starts; mHandler dismisses it for
					// either outcome.
					Dialog.showAsDropDown(findViewById(R.id.title_list));
					new Thread(new SmbitThread()).start();
				}
		
			}
		});
		btn_submit=(Button)findViewById(R.id.confirm_button);
		mRatingBar = (RatingBar) findViewById(R.id.room_ratingbar3);
		mRatingBar.setOnRatingBarChangeListener(new RatingBarChange1());
		// Setting 3 stars after the listener is attached runs RatingBarChange1 once, so
		// currentRating starts at 3 and submit starts enabled.
		mRatingBar.setRating(3);
        //默认是三颗星的好评
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				switch (msg.what) {
				case 0:
					/* 处理接口返回的结果 判断是否提交成功 */
					if (jsonExchange.ErrorCode == 0) {
						
						Toast.makeText(getApplicationContext(), "评价成功", Toast.LENGTH_SHORT).show();
						// Result code 1 tells the calling screen that the evaluation was accepted.
						Ecare_HG_Evaluation.this.setResult(1);
				    	finish();
					} else {
						Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage , Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					/* 处理接口返回的异常调用接口失败 */
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		}catch (Exception e){

		}


	}
	/**
	 * 姓能力RatingBar 监听类
	 */
	private class RatingBarChange1 implements RatingBar.OnRatingBarChangeListener {
		/**
		 * Also fires for ratings set in code, by the radio group or by init, not only for user
		 * drags. A zero rating greys out submit and disables it.
		 */
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			currentRating = rating;
			if (currentRating > 0) {
				/* 颜色设置为白色 可点击 */
				btn_submit.setTextColor(Color.WHITE);
				btn_submit.setEnabled(true);
				btn_submit.setBackgroundResource(R.drawable.e_button_green_style);
			} else {
				/* 颜色设置为灰色 不可点击 */
				btn_submit.setTextColor(Color.parseColor("#666666"));
				btn_submit.setEnabled(false);
				btn_submit.setBackgroundResource(R.drawable.e_button_disable_style);
			}
		}
	}
	/**
	 * 用户提交评价
	 *      orderId:订单Id
	 userId:评价用户id
	 itemId:评价项目id,
	 itemName："评价项目"名称,
	 satisfaction:满意度,
	 paramedicId:服务人员id,
	 evaluationComment:评价内容,
	 evaluationType:评价类型 0:好评，1：差评

	 * */
	public class SmbitThread implements Runnable {
		@SuppressWarnings("static-access")
		public void run() {

			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId",orderId);
				jsonObject.put("userId",userId);
				jsonObject.put("paramedicId",paramedicId);
				// satisfaction is the rating bar's value at the moment the thread runs.
				jsonObject.put("satisfaction",currentRating);
				jsonObject.put("itemId",getIntent().getStringExtra("itemId"));
				jsonObject.put("itemName",getIntent().getStringExtra("itemName"));
				// Sends the trimmed text, or an empty string when nothing but whitespace was
				// typed.
				if (base_text.getText().toString().trim().length() > 0) {
					jsonObject.put("evaluationComment", base_text.getText().toString().trim());
				}else {
					jsonObject.put("evaluationComment","");
				}
				// evaluationType is 0 for a good review and 1 for a poor one.
				jsonObject.put("evaluationType",evaluationType);

				// jsonExchange is filled on this worker thread and is read by mHandler only after
				// the message below is sent.
				jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/order/orderEvaluation1", jsonObject);
				// what 0 only means the call returned; whether the evaluation was accepted is
				// decided later from ErrorCode.
				if (jsonExchange.State) {
				msg.what = 0;
				/* 给Handler的what赋值 为0说明成功 */
				} else if (!jsonExchange.State) {
					msg.what = 1;
					/* 给Handler的what赋值 说明调用失败 */
				}

			} catch (Exception e) {
				msg.what = 1;
				/*
				 * 给Handler的what赋值 为1说明网络连接异常 * 然后调用Handler
				 */
			}
			// Sent on each path through the try, so mHandler always gets a result to act on and
			// hides the popup.
			mHandler.sendMessage(msg);
		}
	}
}
