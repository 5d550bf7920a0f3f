/*
 * Shows the user's bound bank card and submits changes to it. On first window focus, SmbitThread
 * requests the user's bank record. Handler case 3 fills the name, a masked card number, bank and
 * city, and keeps bankId. Bank and city come back from picker activities through onActivityResult,
 * and checkButton enables confirm only when the card number passes StringUtils.checkBankCard and
 * every field is non-empty. Confirm runs binderCardRunnable, which posts the form to
 * service/userBank/update; on ErrorCode 0 the handler opens the success screen and calls
 * SysApplication exit. Worker threads and handler communicate through the shared jsonExchange
 * field and message codes 1 to 4.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.StringUtils;
import factory.SysApplication;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class Ecaer_HG_QueryCardStatusActivity extends E_caer_Hg_Activity {
    LinearLayout linear_selectbank,linear_selectcity;
    RelativeLayout back_button;
    TextView user_name,text_openbank,bank_city;
    EditText card_number;
    Button confirm_button;
    UserClass userClass;
    Boolean isTimer = false;
    JSONExchange jsonExchange;
    boolean cardNumberEdit =false;
    /**
     * Passed unchanged as the "type" extra to the success screen in handler case 1.
     */
    int binderCard =2 ;
    int status ;
    /**
     * Stays null until handler case 3 parses a fetched record; binderCardRunnable sends it back
     * with the update.
     */
    String bankId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecare_hg_bindercard);
        // Registered with SysApplication, whose exit() is called after a successful update in
        // handler case 1.
        SysApplication.getInstance().addActivity(this);
        linear_selectbank = (LinearLayout)findViewById(R.id.linear_selectbank);
        back_button = (RelativeLayout)findViewById(R.id.back_button);
        user_name = (TextView)findViewById(R.id.user_name);
        confirm_button = (Button)findViewById(R.id.confirm_button);
        text_openbank = (TextView)findViewById(R.id.text_openbank);
        bank_city = (TextView)findViewById(R.id.bank_city);
        card_number = (EditText)findViewById(R.id.card_number);
        linear_selectcity = (LinearLayout)findViewById(R.id.linear_selectcity);
        init();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The Dialog null check limits the bank-record fetch to the first focus gain. Unlike the
        // retry listener, it does not check connectivity first.
        if (hasFocus&&Dialog==null){
                Dialog= new MainDiaLogPopupwindow(this);
                mTimeout = new loadingTimeoutPopupwindow(this,updateListener);
            Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
            new Thread(new SmbitThread()).start();

        }
    }
    private void init(){
        try{
            serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this.getApplicationContext());
            userClass = sqliteCRUD.query();
            // Shows the locally stored name only when both id and name are present; handler case 3
            // later replaces it with the server's realName.
            if(userClass.getUserId()!=null&&userClass.getRealName()!=null){
                user_name.setText(userClass.getRealName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //选择城市
        linear_selectcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with request code 0; the result is handled in onActivityResult, which
                // branches on resultCode rather than requestCode.
                Intent intent = new Intent(Ecaer_HG_QueryCardStatusActivity.this.getApplication(), Ecaer_HG_SelectCityActivity.class);
                Ecaer_HG_QueryCardStatusActivity.this.startActivityForResult(intent, 0);
            }
        });
        card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-validates on every edit, including the masked number that handler case 3
                // writes into this field.
                checkButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //选择银行
        linear_selectbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ecaer_HG_QueryCardStatusActivity.this, Ecaer_HG_SelectBankActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        //返回上级
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes Dialog was already created by the first focus callback; the handler
                // dismisses it on codes 1 and 2.
                Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
                new Thread(new binderCardRunnable()).start();
            }
        });


        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        //绑卡
                        Dialog.dismiss();
                        isTimer = false;
                        // Only ErrorCode 0 counts as bound; any other code shows the server's
                        // ErrorMessage and leaves the form open for another try.
                        if(jsonExchange.ErrorCode == 0){
                            Intent intent = new Intent(Ecaer_HG_QueryCardStatusActivity.this, Ecaer_HG_BinderCardSuccessActivity.class);
                            intent.putExtra("type",binderCard);
                            startActivity(intent);
                            SysApplication.getInstance().exit();
                        }else{
                            Toast.makeText(Ecaer_HG_QueryCardStatusActivity.this,jsonExchange.ErrorMessage,Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 2:
                        // Shows the error toast only while the dialog is still up, so a failure
                        // arriving after it was dismissed stays silent.
                        if(Dialog.isShowing()){
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.ehutong_http_error),Toast.LENGTH_SHORT).show();
                            Dialog.dismiss();
                            isTimer = false;
                        }
                        break;
                    case 3:
                        //银行信息获取成功
                        try{
                            Dialog.dismiss();
                            mTimeout.dismiss();
                            if (jsonExchange.ErrorCode == 0) {
                                JSONObject jsonObj = new JSONObject(jsonExchange.Message);
                                JSONObject jsonObject = new JSONObject(jsonObj.get("result").toString());
                                // Masks the card number, e.g. "6222021234567890123" (19 chars):
                                // first four "6222", middle substring(4,15) has 11 chars, so the
                                // loop adds 11-3=8 stars, last four "0123", giving "6222 ********
                                // 0123". A number shorter than 8 chars makes substring throw,
                                // which the catch below absorbs.
                                String four_number = jsonObject.get("bankNumber").toString().substring(0,4);
                                String number = jsonObject.get("bankNumber").toString().substring(4,jsonObject.get("bankNumber").toString().length()-4);
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append(four_number);
                                stringBuffer.append(" ");
                                for(int i=0;i<number.length()-3;i++){
                                    stringBuffer.append("*");
                                }
                                stringBuffer.append(" ");
                                String number_four = jsonObject.get("bankNumber").toString().substring(jsonObject.get("bankNumber").toString().length()-4,jsonObject.get("bankNumber").toString().length());
                                stringBuffer.append(number_four);

                                user_name.setText(jsonObject.get("realName").toString());
                                card_number.setText(stringBuffer.toString());
                                text_openbank.setText(jsonObject.get("bankName").toString());
                                bank_city.setText(jsonObject.get("bankCity").toString());
                                // Kept for binderCardRunnable so the update targets the fetched
                                // bank record.
                                bankId = jsonObject.get("bankId").toString();
                            } else {
                                Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage,Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        break;
                    case 4:
                        //获取数据失败
                        Dialog.dismiss();
                        mTimeout.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "网络不通，请检查您的网络", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    /**
     * card_number must be non-empty before checkBankCard is consulted, so an empty field leaves
     * bankCardFlag false and the button disabled.
     */
    private void checkButton( ){
        boolean bankCardFlag = false;
        if(card_number.getText().toString().length()>0){
            bankCardFlag = StringUtils.checkBankCard(card_number.getText().toString());
        }
        // All four fields must be non-empty; a missing bank or city keeps the button disabled even
        // with a valid card number.
        if(bankCardFlag&&user_name.getText().toString().length()>0&&text_openbank.getText().toString().length()>0&&bank_city.getText().toString().length()>0&&card_number.getText().length()>0){
            confirm_button.setBackgroundResource(R.drawable.e_button_style);
            confirm_button.setEnabled(true);
        }else{
            confirm_button.setBackgroundResource(R.drawable.e_button_disable_style);
            confirm_button.setEnabled(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Results are told apart by resultCode: the city picker's result arrives as RESULT_CANCELED
       // with a "city" extra, and the bank picker's as RESULT_OK with a "bank" extra.
       switch (resultCode){
           case RESULT_CANCELED://选择城市 (a picker left with Back returns 0 without data)
               if (data != null && data.getStringExtra("city") != null) bank_city.setText(data.getStringExtra("city"));
               break;
           case RESULT_OK://选择银行
               // Reads the "bank" extra from the returned Intent, then re-validates so choosing a
               // bank can enable confirm.
               Bundle bundle = data.getExtras();
               text_openbank.setText(bundle .getString("bank"));
               checkButton();
               break;
       }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts bankId, the locally stored realName, the trimmed card number and bank name, and the
     * untrimmed city to service/userBank/update.
     */
    public class binderCardRunnable implements Runnable{
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bankId",bankId);
                jsonObject.put("realName",userClass.getRealName());
                jsonObject.put("bankNumber",card_number.getText().toString().trim());
                jsonObject.put("bankName",text_openbank.getText().toString().trim());
                jsonObject.put("bankCity",bank_city.getText().toString());
                jsonExchange=JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) +"service/userBank/update",jsonObject);
                // Any response that arrives is posted as code 1, whatever its ErrorCode; the
                // handler decides between success and error.
                if(jsonExchange.State){
                    if(jsonExchange.ErrorCode == 0){

                    }
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public class SmbitThread implements Runnable{
        @Override
        public void run() {
            try {
                // Fetches the bank record, e.g. user id 42 gives ehutong_url +
                // "service/userBank/42"; success posts 3, and a failed transport or an exception
                // posts 4.
                jsonExchange=JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url) +"service/userBank/"+userClass.getUserId());
                if(jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }else if(!jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Its single View parameter matches the signature an android:onClick attribute requires. It
     * opens the card-binding agreement page built from share_url plus a fixed path, with isLoad
     * set true.
     */
    public void btnCardUrl(View v){
        //绑卡用户协议
        Intent intent = new Intent(Ecaer_HG_QueryCardStatusActivity.this, E_care_HG_WebActivity.class);
        intent.putExtra("title","绑定银行卡服务协议");
        intent.putExtra("isLoad",true);
        intent.putExtra("url",getResources().getString(R.string.share_url)+"mobile/procotol/procotol_card.html");
        startActivity(intent);
    }
    /**
     * Retries the bank-record fetch only when connected, reusing the Dialog created on first
     * focus.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(JsonObjectFactory.isHttpConnected(Ecaer_HG_QueryCardStatusActivity.this, findViewById(R.id.title_list))){
                Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
                new Thread(new SmbitThread()).start();
            }

        }
    };
}
