/*
 * Shows the reason a qualification submission was rejected and lets the user start over. onCreate
 * reads the user from the local database and runs init, which creates mHandler. When the window
 * first gains focus, SmbitThread fetches the user's auth record on a worker thread and posts
 * message 1 or 2. The handler runs on the main thread and shows rejectReason from the response.
 * The re-upload button runs rzSmbitThread, which sends the same request but posts 3, so the
 * handler opens the certification screen for editing instead. The shared jsonExchange field
 * carries each response from the worker thread to the handler.
 */
package com.belreRex.parents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_Activity;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import org.json.JSONObject;

import ui.ImageFactory;
import ui.MainDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

public class Ecaer_HG_Qualification_FailActivity extends E_caer_Hg_Activity{
    /**
     * Read in onCreate before any request is built; its user id becomes the last path segment of
     * both request URLs.
     */
    UserClass userClass;
    /**
     * Written by whichever worker thread ran last and read by the handler only after that thread
     * posts its message, so each request overwrites the previous response.
     */
    JSONExchange jsonExchange;
    RelativeLayout back_button;
    Button re_upload;
    TextView text_rejectReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecare_hg_qualification_unaccept_certification);
        re_upload = (Button)findViewById(R.id.re_upload);
        back_button = (RelativeLayout)findViewById(R.id.back_button);
        text_rejectReason = (TextView)findViewById(R.id.text_rejectReason);
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(this.getApplicationContext());
        userClass = sqliteCRUD.query();
        // Must run in onCreate because it creates mHandler, which the worker threads started from
        // the focus callback post to.
        init();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Dialog is assigned only inside the inner branch. So the fetch runs once per instance,
        // and a focus gain while offline or without a user id leaves Dialog null and tries again
        // on the next focus gain.
        if (hasFocus&&Dialog==null){
            if(JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))&&userClass.getUserId()!=null){
                    Dialog= new MainDiaLogPopupwindow(this);
                    // updateListener is handed to the timeout popup; its click re-runs the fetch.
                    mTimeout = new loadingTimeoutPopupwindow(this,updateListener);
                Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
                new Thread(new SmbitThread()).start();
            }
        }
    }
    public void init(){
        //点击重新上传
        re_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFactory.animateClickView(v, new ImageFactory.ClickAnimation() {
                    @Override
                    public void onClick(View v) {
                        // Sends the same request as the initial fetch, but the success code 3
                        // makes the handler open the editing screen with the returned authId.
                        new Thread(new rzSmbitThread()).start();
                    }
                });
            }
        });
        //联系客服电话
        findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        });
        //点击返回键
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created without a Looper argument, so it binds to the main thread that runs init, and
        // handleMessage may update views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Both popups are closed first, whatever the message code, so a failed request
                    // still clears the loading state.
                    Dialog.dismiss();
                    mTimeout.dismiss();
                    switch (msg.what) {
                        case 1:
                            //获取认证信息成功
                            if (jsonExchange.ErrorCode == 0) {
                                // The response Message is JSON whose "result" member is itself an
                                // object, e.g. {"result":{"rejectReason":"..."}}; it is read as a
                                // string and parsed again.
                                JSONObject jsonObj = new JSONObject(jsonExchange.Message);
                                JSONObject jsonObject = new JSONObject(jsonObj.get("result").toString());
                                text_rejectReason.setText(jsonObject.get("rejectReason").toString());
                            } else {
                                Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage,Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            //获取数据失败
                            Toast.makeText(getApplicationContext(),
                                    "网络不通，请检查您的网络", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            //获取认证信息
                            if (jsonExchange.ErrorCode == 0) {
                                JSONObject jsonObj = new JSONObject(jsonExchange.Message);
                                JSONObject jsonObject = new JSONObject(jsonObj.get("result").toString());
                                String authId = jsonObject.get("authId").toString();
                                Intent intent = new Intent(Ecaer_HG_Qualification_FailActivity.this, Ecaer_HG_QualificationCertification_Many_Activity.class);
                                // ifAdd false together with authId asks the certification screen
                                // to edit the existing record rather than create one; finish drops
                                // this screen from the back stack.
                                intent.putExtra("ifAdd", false);
                                intent.putExtra("authId", authId);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(),jsonExchange.ErrorMessage,Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A missing "result", "rejectReason" or "authId" key throws JSONException,
                    // which ends up here after the popups are already dismissed.
                    e.printStackTrace();
                }
            }
        };
    }
    public class SmbitThread implements Runnable {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                // Posts an empty JSON body. For example, user id 42 gives ehutong_url +
                // "service/userAuth/getAuth1/42".
                jsonExchange=JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userAuth/getAuth1/"+userClass.getUserId(),jsonObject);
                // State reports only whether the transport succeeded; ErrorCode is checked later,
                // on the main thread, in the handler.
                if(jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }else if(!jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }catch (Exception e){
                //获取数据失败
                Message msg = new Message();
                // Any exception while building the URL or posting is reported the same way as a
                // failed transport.
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }
    }
    public class rzSmbitThread implements Runnable {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                // Identical request to SmbitThread; only the success code differs (3 instead of
                // 1).
                jsonExchange=JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url)+"service/userAuth/getAuth1/"+userClass.getUserId(),jsonObject);
                if(jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }else if(!jsonExchange.State){
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }catch (Exception e){
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Retries the initial fetch only when connected. It reuses the Dialog and mTimeout created in
     * onWindowFocusChanged.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(JsonObjectFactory.isHttpConnected(Ecaer_HG_Qualification_FailActivity.this, findViewById(R.id.title_list))){
                Dialog.showAtLocation(findViewById(R.id.title_list), Gravity.TOP, 0, 0);
                new Thread(new SmbitThread()).start();
            }

        }
    };


}
