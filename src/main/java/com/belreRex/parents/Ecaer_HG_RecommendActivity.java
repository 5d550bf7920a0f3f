/*
 * Confirms recommending an order: the three ids from the launching Intent are posted to the
 * order-recommend endpoint on a worker thread while a loading dialog shows. mHandler, created on
 * the main thread, dismisses the dialog and then either shows a success toast and opens the order
 * list, or shows the server's message or the HTTP error text and stays on this screen. The back
 * and cancel buttons and the back key all open the order list in a fresh task that replaces the
 * current one.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.LoadingProgress;

import org.json.JSONObject;

/**
 * 订单推荐展示
 */
public class Ecaer_HG_RecommendActivity extends Activity {
    private LoadingProgress dialog;
    private String paramedicId;
    private String userId;
    private String orderId;
    /**
     * Written by SmbitThread before it posts and read by mHandler only for message 0.
     */
    JSONExchange jsonExchange;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first, so the dialog closes for every outcome.
            dialog.dismiss();
            switch (msg.what) {
                case 0:
                    if (jsonExchange.ErrorCode == 0) {
                        Toast.makeText(getApplicationContext(), "推荐成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Ecaer_HG_RecommendActivity.this, Ecare_HG_My_Order_List.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, this screen
                        // included, before the order list starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    //推荐展示页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecaer_hg_recommend_show);
        init();
    }

    public void init() {
        try {
            dialog = new LoadingProgress(this, R.style.LoadingProgressStyle);
            // getStringExtra yields null for a missing extra, and org.json drops a key put with a
            // null value, so the request would then lack that field.
            paramedicId = this.getIntent().getStringExtra("paramedicId");
            userId = this.getIntent().getStringExtra("userId");
            orderId = this.getIntent().getStringExtra("orderId");
            findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before the thread starts, so it is already up when
                    // mHandler dismisses it.
                    dialog.show();
                    new Thread(new SmbitThread()).start();
                }
            });
            findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Ecaer_HG_RecommendActivity.this, Ecare_HG_My_Order_List.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Ecaer_HG_RecommendActivity.this, Ecare_HG_My_Order_List.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {

        }
    }

    //提交数据订单推荐
    public class SmbitThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("paramedicId", paramedicId);
                jsonObject.put("userId", userId);
                jsonObject.put("orderId", orderId);
                jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/orderRecommend", jsonObject);
                // A server-side refusal still arrives as 0 here and is told apart by ErrorCode in
                // mHandler.
                if (jsonExchange.State) {
                    msg.what = 0;
                } else {
                    if (!jsonExchange.State) {
                        msg.what = 1;
                    }
                }
            } catch (Exception e) {
                // Any exception while building or sending the request becomes message 1, which
                // shows the HTTP error toast.
                msg.what = 1;
            }
            mHandler.sendMessage(msg);
        }
    }

    //返回订单列表页
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is not called; the CLEAR_TASK start removes this screen, and false is
            // returned for the key.
            Intent intent = new Intent(this, Ecare_HG_My_Order_List.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
