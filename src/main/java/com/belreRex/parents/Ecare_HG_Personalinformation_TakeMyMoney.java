/*
 * Withdrawal screen: shows the balance passed in as the "money" extra and takes a whole-number
 * amount. The submit button is enabled only when the amount is from 100 to 5000 and the balance is
 * not "0". On submit, the amount is checked against the integer part of the balance, the progress
 * dialog is shown and TaskSmbitThread posts the request. The worker hands the result to mHandler:
 * what 1 means the request went through and what 2 means failure. The handler dismisses the dialog
 * and either opens the accepted screen or shows a toast. Dialog and mHandler are fields from the
 * Ecare_HG_EditView base class.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;

public class Ecare_HG_Personalinformation_TakeMyMoney extends Ecare_HG_EditView implements View.OnClickListener{
    private RelativeLayout back_button;
    private TextView btn_takemoneylog, cardstatus_text;
    private JSONExchange orderjsonExchange;
    private UserClass userClass;
    private EditText approve_text;
    private Button btn_submit;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecare_hg_takemymoney);
        Dialog = new MainDiaLogPopupwindow(this);
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this);
        userClass = sqliteCRUD.query();
        // Registers this activity with the app-wide App instance.
        App.getInstances().addActivity(this);
        init();
    }

    private void init() {
        cardstatus_text=(TextView)findViewById(R.id.cardstatus_text);
        money = getIntent().getStringExtra("money");
        // The balance string is shown as received, for example "¥ 120.50".
        cardstatus_text.setText("¥ "+money);
        back_button = (RelativeLayout) findViewById(R.id.back_button);
        btn_takemoneylog = (TextView) findViewById(R.id.btn_takemoneylog);
        approve_text = (EditText) findViewById(R.id.approve_text);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        back_button.setOnClickListener(this);
        btn_takemoneylog.setOnClickListener(this);
        approve_text.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Re-evaluated on every keystroke. For example, "50" disables the button, "100"
                // enables it, and "6000" disables it again. An empty field disables it without
                // parsing.
                if (approve_text.getText().toString().length() > 0 && Integer.parseInt(approve_text.getText().toString()) >= 100 && Integer.parseInt(approve_text.getText().toString()) <= 5000 && !money.equals("0")) {
                    btn_submit.setEnabled(true);
                    btn_submit.setBackgroundResource(R.drawable.e_button_blackgreen_style);
                } else {
                    btn_submit.setEnabled(false);
                    btn_submit.setBackgroundResource(R.drawable.e_button_disable_style);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            public void afterTextChanged(Editable editable) {
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The progress dialog is closed first, whatever the outcome.
                Dialog.dismiss();
                try {
                    if (msg.what == 1) {
                        // ErrorCode 0 means the server accepted the withdrawal. Its "result" is
                        // read only to check that it exists; a missing key throws and is caught
                        // below, so the next screen is skipped.
                        if (orderjsonExchange.ErrorCode == 0) {
                            new JSONObject(orderjsonExchange.Message)
                                    .get("result").toString();
                            Intent intent = new Intent(getApplication(), Ecare_HG_Personalinformation_TakeMyMoneyAccept.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplication(), orderjsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // what 2 comes from a false State or any exception in the worker.
                        Toast.makeText(getApplication(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_takemoneylog:
                Intent intent = new Intent(Ecare_HG_Personalinformation_TakeMyMoney.this, Ecare_HG_Personalinformation_TakeMyMoneyLog.class);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // Only the part before the last dot counts. A balance of "120.50" gives 120, so
                // entering 120 passes and 121 gets the toast.
                int sum = Integer.parseInt(money.substring(0, money.lastIndexOf(".")));
                int counts = Integer.parseInt(approve_text.getText().toString());
                if (sum>=counts){
                    // The dialog stays up until the handler dismisses it when the worker reports
                    // back.
                    Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
                    new Thread(new Ecare_HG_Personalinformation_TakeMyMoney.TaskSmbitThread()).start();
                }else {
                    Toast.makeText(getApplication(),"提现金额应小于余额",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Public method with a View parameter, matching the signature of a layout onClick handler. It
     * opens the withdrawal rules page in the web view.
     */
    public void btnTXUrl(View v){
        Intent intent=new Intent(this,E_care_HG_WebActivity.class);
        intent.putExtra("title","提现规则");
        intent.putExtra("isLoad",true);
        intent.putExtra("url",getResources().getString(R.string.share_url)+"mobile/procotol/procotol_tixian.html");
        startActivity(intent);
    }

    /**
     * Runs off the main thread, because the HTTP post blocks. It only stores orderjsonExchange and
     * sends a message, leaving every UI change to mHandler.
     */
    public class TaskSmbitThread implements Runnable {

        @Override
        public void run() {
            try {
                Message msg = new Message();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userClass.getUserId());
                // Two zeros are appended to the text, so the amount is scaled by 100: "150" is
                // sent as "15000".
                jsonObject.put("money",approve_text.getText().toString()+"00");
                // The result is stored in a field so the handler can read ErrorCode, Message and
                // ErrorMessage after the message arrives.
                orderjsonExchange = JsonObjectFactory.HttpPostData(
                        getResources().getString(R.string.ehutong_url) + "service/userWithdrawals/withdraw", jsonObject);
                if (orderjsonExchange.State) {
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else if (orderjsonExchange.State == false) {
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }
    }
}
