/*
 * Runs the main screen. Three bottom radio buttons swap HomeFragment, OrderFragment and
 * MyCenTerFragment into the activity content, while Umeng handles push, online config, updates and
 * analytics. onCreate reads the stored user and wires the tabs. The first window focus that has a
 * connection either sends a user without an id to login or picks the starting tab from the key
 * extra. On the home-tab start, UntreatedThread asks the server about unhandled staff orders, and
 * mHandler shows a popup that jumps to the orders tab. A tab button is disabled when chosen, and
 * CodeTrueThread re-enables the other two after 500 ms.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import factory.CitySqliteCRUD;
import factory.EWMrSqliteCRUD;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.HomeFragment;
import fragment.MyCenTerFragment;
import fragment.OrderFragment;
import fragment.ParentsFragment.E_caer_Hg_FragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ui.UntreatedPopupwindow;

/**
 * 主页面
 * 1、查询isExistStaffOrder，为"0"时弹出popupwindow，点击后切换到订单页
 * 2、底部3个RadioButton切换页面
 */
public class Ecare_HG_HomePage extends E_caer_Hg_FragmentActivity implements View.OnClickListener {
    private RadioButton rbOne, rbTwo, rbThree;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Context mContext;
    boolean isStart = true;//判断activity是否第一次开启
    /**
     * Tab last chosen through onClick (1 home, 2 orders, 3 personal center); only onClick sets it,
     * and CodeTrueHandler reads it to pick which two buttons to re-enable.
     */
    private int selectedTab = 1;
    private UntreatedPopupwindow untreatedPopupwindow;
    /**
     * isExistStaffOrder value from the last server reply; "0" opens the unhandled-order popup.
     */
    private String isExistUntreated;
    private serveSqliteCRUD sqliteCRUD;
    private UserClass userClass;
    private JSONExchange jsonExchange;
    /**
     * The key extra from the launching intent. null makes the first focused start open the orders
     * tab; any other value opens the home tab.
     */
    private String key;
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecare_hg_home_page);
        mContext = this;
        OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        // Creates the local user table when it is missing, so the query below has a table to read.
        sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
        if (!sqliteCRUD.tabbleIsExist()) {
            sqliteCRUD.creattable();
        }
        // userClass is read by onResume, onPause and UntreatedThread, so it has to be set here
        // before those run.
        userClass = sqliteCRUD.query();
        prepare4UmengUpdate();
        rbOne = (RadioButton) findViewById(R.id.rbOne);
        rbTwo = (RadioButton) findViewById(R.id.rbTwo);
        rbThree = (RadioButton) findViewById(R.id.rbThree);
        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);
        rbThree.setOnClickListener(this);
        // Read once here, and consulted only by the one-time setup in onWindowFocusChanged.
        key = getIntent().getStringExtra("key");
        init();
    }

    public void init() {
        // mHandler is the inherited handler field. It is created on the UI thread, so replies
        // posted by UntreatedThread are handled there: what 0 means a reply came back, what 1
        // means the call failed or threw.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        /* 处理接口返回的结果 判断是否提交成功 */
                        if (jsonExchange.ErrorCode == 0) {
                            try {
                                // jsonExchange.Message holds the reply text. Its result member is
                                // turned into a string and parsed again, which works whether
                                // result arrives as a nested object or as a JSON string.
                                JSONObject resultObj = new JSONObject(jsonExchange.Message);
                                JSONObject jsonObjq = new JSONObject(resultObj.get("result").toString());
                                isExistUntreated = jsonObjq.getString("isExistStaffOrder");
                                // Only the exact string "0" shows the popup; any other value does
                                // nothing, and a missing key throws into the catch, which prints
                                // it.
                                if (isExistUntreated.equals("0")) {
                                    untreatedPopupwindow = new UntreatedPopupwindow(Ecare_HG_HomePage.this, orderListener);
                                    untreatedPopupwindow.showAtLocation(findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(Ecare_HG_HomePage.this, jsonExchange.ErrorMessage, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 1:
                        /* 处理接口返回的异常调用接口失败 */
                        Toast.makeText(getApplication(), getResources().getString(R.string.ehutong_http_error),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * radiobutton点击事件的处理
     */
    public void onClick(View v) {
        // Each click starts a fresh transaction, which is committed after the switch.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.rbOne:
                rbOne.setTextColor(Color.parseColor("#ffa302"));
                rbTwo.setTextColor(Color.parseColor("#666666"));
                rbThree.setTextColor(Color.parseColor("#666666"));
                HomeFragment homeFragment = new HomeFragment();
                rbTwo.setChecked(false);
                rbThree.setChecked(false);
                // The chosen button is disabled, which blocks repeat taps on it. It stays off
                // until another tab is picked, because CodeTrueHandler re-enables only the other
                // two.
                if (rbOne.isChecked()) {
                    rbOne.setEnabled(false);
                }
                // selectedTab must be set before CodeTrueThread starts, since the handler reads it
                // only when the message arrives.
                selectedTab = 1;
                ft.replace(android.R.id.content, homeFragment);
                new Thread(new CodeTrueThread()).start();
                break;
            case R.id.rbTwo:
                rbOne.setTextColor(Color.parseColor("#666666"));
                rbTwo.setTextColor(Color.parseColor("#ffa302"));
                rbThree.setTextColor(Color.parseColor("#666666"));
                OrderFragment orderFragment = new OrderFragment();
                rbOne.setChecked(false);
                rbThree.setChecked(false);
                if (rbTwo.isChecked()) {
                    rbTwo.setEnabled(false);
                }
                // Example: tapping rbTwo sets 2 here, so 500 ms later rbOne and rbThree are
                // enabled again while rbTwo stays disabled.
                selectedTab = 2;
                ft.replace(android.R.id.content, orderFragment);
                new Thread(new CodeTrueThread()).start();
                break;
            case R.id.rbThree:
                rbOne.setTextColor(Color.parseColor("#666666"));
                rbTwo.setTextColor(Color.parseColor("#666666"));
                rbThree.setTextColor(Color.parseColor("#ffa302"));
                rbOne.setChecked(false);
                rbTwo.setChecked(false);
                MyCenTerFragment myCenterFragment = new MyCenTerFragment();
                if (rbThree.isChecked()) {
                    rbThree.setEnabled(false);
                }
                selectedTab = 3;
                ft.replace(android.R.id.content, myCenterFragment);
                new Thread(new CodeTrueThread()).start();
                break;
        }
        // 提交事物

        ft.commit();
    }

    /**
     * Tap handler for the unhandled-order popup. It closes the popup and switches to the orders
     * tab as the first-start path does, enabling the other two tabs directly without changing
     * selectedTab.
     */
    private View.OnClickListener orderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            untreatedPopupwindow.dismiss();
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            rbOne.setTextColor(Color.parseColor("#666666"));
            rbTwo.setTextColor(Color.parseColor("#ffa302"));
            rbThree.setTextColor(Color.parseColor("#666666"));
            OrderFragment orderFragment = new OrderFragment();
            rbOne.setChecked(false);
            rbThree.setChecked(false);
            rbTwo.setChecked(true);
            rbOne.setEnabled(true);
            rbThree.setEnabled(true);
            if (rbTwo.isChecked()) {
                rbTwo.setEnabled(false);
            }
            ft.replace(android.R.id.content, orderFragment).commit();
        }
    };
    /**
     * This handler is built on the main thread with the activity, so handleMessage changes the
     * buttons on the UI thread. It re-enables the two tabs other than selectedTab.
     */
    final Handler CodeTrueHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (selectedTab) {
                case 1:
                    rbTwo.setEnabled(true);
                    rbThree.setEnabled(true);
                    break;
                case 2:
                    rbOne.setEnabled(true);
                    rbThree.setEnabled(true);
                    break;
                case 3:
                    rbOne.setEnabled(true);
                    rbTwo.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sleeps 500 ms off the UI thread, then posts an empty message so that CodeTrueHandler changes
     * the buttons on the UI thread. An interrupt during the sleep skips the post.
     */
    public class CodeTrueThread implements Runnable {
        public void run() {

            try {
                Message message = new Message();
                Thread.sleep(500);
                CodeTrueHandler.sendMessage(message);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 升级
     */
    private void prepare4UmengUpdate() {
        // Update checks run on any network, not only Wi-Fi. The dialog listener below reacts to
        // the status the update dialog reports.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
     UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            public void onClick(int status) {
                switch (status) {
                    // Status 5 clears the stored version record and drops the local user table.
                    case 5:
                        delet();
                        sqliteCRUD.droptable();
                        break;

                    default:
                        break;
                    // Status 6 shows a notice and then kills the process, so the app does not keep
                    // running past this dialog.
                    case 6: {
                        Toast.makeText(getApplicationContext(), "非常抱歉，您需要更新应用才能继续使用", Toast.LENGTH_LONG).show();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 删除本地数据
     */
    public void delet() {
        // Deletes the "yes" entry from the EWMrSqliteCRUD store; an exception is printed and
        // otherwise ignored.
        try {
            EWMrSqliteCRUD version = new EWMrSqliteCRUD(getApplicationContext());
            version.delete("yes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onResume是与onPause对应的
    // 当从其他Activity或者后台切换到程序是用于数据统计
    public void onResume() {
        super.onResume();
        // Analytics are recorded only when a stored user id exists, and the profile sign-in ties
        // the session to that id.
        if (userClass.getUserId() != null) {
            MobclickAgent.onPageStart("Ecare_HG_HomePage");
            MobclickAgent.onResume(mContext);
            MobclickAgent.onProfileSignIn(userClass.getUserId());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The one-time start runs only when a connection is present. isStart is cleared inside
        // this branch, so without a network each later focus change tries again.
        if (JsonObjectFactory.isHttpConnected(Ecare_HG_HomePage.this, findViewById(R.id.title_view))) {
            if (isStart) {
                isStart = false;
                try {
                    // Re-reads the stored user, so the id check below sees the table as it is now
                    // rather than the copy from onCreate.
                    sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
                    if (!sqliteCRUD.tabbleIsExist()) {
                        sqliteCRUD.creattable();
                    }
                    userClass = sqliteCRUD.query();
                    fm = getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    // With no stored user id, login starts in a new, cleared task, which removes
                    // this activity from the back stack.
                    if (userClass.getUserId() == null) {
                        Intent mainIntent = new Intent(Ecare_HG_HomePage.this, Ecare_HG_Login.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    } else {
                        // Without a key extra the orders tab opens. With one, the home tab opens
                        // and UntreatedThread checks for unhandled orders.
                        if (key == null) {
                            rbOne.setTextColor(Color.parseColor("#666666"));
                            rbTwo.setTextColor(Color.parseColor("#ffa302"));
                            rbThree.setTextColor(Color.parseColor("#666666"));
                            OrderFragment orderFragment = new OrderFragment();
                            rbOne.setChecked(false);
                            rbThree.setChecked(false);
                            rbTwo.setChecked(true);
                            rbOne.setEnabled(true);
                            rbThree.setEnabled(true);
                            if (rbTwo.isChecked()) {
                                rbTwo.setEnabled(false);
                            }
                            ft.replace(android.R.id.content, orderFragment).commit();
                        } else {
                            HomeFragment homeFragment = new HomeFragment();
                            rbOne.setTextColor(Color.parseColor("#ffa302"));
                            ft.replace(android.R.id.content, homeFragment).commit();
                            if (rbOne.isChecked()) {
                                rbOne.setEnabled(false);
                            }
                            new Thread(new UntreatedThread()).start();
                        }
                    }
                    key = "yes";

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * onPause是与onResume对应的
     * 两个结合起来用于数据统计
     * 从后台切换到前台有多少时间
     * 从前台切换到后台有多少时间
     */
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the page and session are closed only for a user with an id.
        if (userClass.getUserId() != null) {
            MobclickAgent.onPageEnd("Ecare_HG_HomePage");
            MobclickAgent.onPause(mContext);
        }
    }

    /**
     * 当App销毁时候
     */
    protected void onDestroy() {
        // Signs the analytics profile out and ends the page and session again, whatever onPause
        // already did.
        super.onDestroy();
        MobclickAgent.onProfileSignOff();
        MobclickAgent.onPageEnd("Ecare_HG_HomePage");
        MobclickAgent.onPause(mContext);
    }

    /**
     * 两秒内按两次返回键退出应用
     */
    volatile boolean exit = false;

    @Override
    public void onBackPressed() {
        // The first press arms exit for 2000 ms. A second press inside that window drops the city
        // table, finishes and ends the process.
        if (!exit) {
            exit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            // The Timer fires on its own thread, so exit is reset off the UI thread; volatile
            // makes the reset seen by the next press.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    exit = false;
                }
            }, 2000);
        } else {
            CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());
            citySqliteCRUD.droptable();
            finish();
            System.exit(0);
        }
    }

    /**
     * 查询是否存在未处理订单
     * userId：当前用户的userId
     */
    public class UntreatedThread implements Runnable {
        /**
         * Posts the user id to isExistStaffOrder on a worker thread. jsonExchange is assigned
         * before the message is sent, so mHandler reads this reply. what is 0 when State is true,
         * and 1 when it is false or on any exception.
         */
        public void run() {
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userClass.getUserId());
                jsonExchange = JsonObjectFactory.HttpPostData(getResources()
                        .getString(R.string.ehutong_url) + "service/order/isExistStaffOrder", jsonObject);
                if (jsonExchange.State) {
                    msg.what = 0;/* 给Handler的what赋值 为0说明成功 */
                    mHandler.sendMessage(msg);
                } else if (!jsonExchange.State) {
                    msg.what = 1;/* 给Handler的what赋值 说明调用失败 */
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = 1;/* 给Handler的what赋值 为1说明网络连接异常 然后调用Handler */
                mHandler.sendMessage(msg);
            }
        }
    }

}
