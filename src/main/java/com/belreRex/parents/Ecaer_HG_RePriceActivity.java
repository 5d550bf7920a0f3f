/*
 * Shows a paged list of promotion rewards for the invitation code of the user stored in the local
 * database, with pull-to-refresh, a load-more footer and loading, timeout and no-data popups. Each
 * load runs a SmbitThread on a background thread, which posts the page number, page size and code
 * to the server and sends the reply to mHandler on the main thread. mHandler closes the popups,
 * lets loadData parse the rows into mListMap, which MyListAdapter reads directly, and advances
 * pageCount. Page 1 is requested on the first focus while online, on a pull or from a popup's
 * retry. Later pages come from the footer button or from scrolling the footer into view, while
 * isloadFooter holds.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.NoDataPopupwindow;
import ui.RefreshableView;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * Activity奖励
 */
public class Ecaer_HG_RePriceActivity extends E_caer_Hg_ListActivity implements AbsListView.OnScrollListener {
    private ImageView back;
    private RefreshableView refreshableView;
    private LinearLayout no_data;
    //页码
    private int pageCount = 1;
    //每页条数
    private int pageSize = 5;
    //提交请求状态
    private boolean isloadFooter = true;
    //第一次加载
    private boolean isFirstloading = true;
    /**
     * Reply of the latest accepted request, set by mHandler before loadData reads it; it is null
     * when the request threw before any reply came back.
     */
    private JSONExchange jsonExchange;
    // Number of the latest request; the handler takes only its reply, so an earlier one that comes
    // late neither overwrites nor adds to it.
    private int lastRequest;
    /**
     * Main-thread handler used only to post the footer button's load.
     */
    private Handler handler = new Handler();
    private UserClass userClass;
    /**
     * Rows shown by the list; MyListAdapter reads this field on every call, so loadData may swap
     * in a new list for page 1 and the adapter sees it.
     */
    private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
    private MyListAdapter adapter;
    /**
     * Footer row placed after the data rows; its list position equals the adapter's count, which
     * onScrollStateChanged uses to detect the end of the list.
     */
    private View loadMoreView;
    private ListView listView;
    /**
     * Comes from the ListView's onScroll, so it counts the footer as a row too.
     */
    private int visibleLastIndex = 0; //最后一项可见的索引
    private int visibleItemCount;    // 当前窗口可见项总数
    private TextView hostory_text;
    //当前绘制的列表项位置
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecaer__hg__re_price);
        back = (ImageView) findViewById(R.id.back);//导航栏-返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ecaer_HG_RePriceActivity.this, Ecaer_HG_RewardsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        no_data = (LinearLayout)findViewById(R.id.no_data);
        no_data.setVisibility(View.GONE);

        adapter = new MyListAdapter(Ecaer_HG_RePriceActivity.this, R.layout.peoplreward_item);

        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        //初始化会进入加载滚动条
        loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
        // Needs loadMoreView to be inflated first, so it must stay after the inflate.
        setListener();


        listView = this.getListView();
        // The footer is added here, before setListAdapter runs in mHandler; on older Android
        // versions a ListView accepts footers only before its adapter is set.
        listView.addFooterView(loadMoreView);//设置列表底部视图
        listView.setOnScrollListener(this);  //添加滚动监听
        // Must run before any request: it creates mHandler, which SmbitThread sends to, and loads
        // userClass, whose invitation code every request carries.
        init();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The popups are created only once, on the first focus that finds a connection; until
            // then each new focus repeats the check, and later focus changes start no load.
            if (mDialog == null) {
                // When no connection is reported nothing is created, so the list waits for a later
                // focus or a pull.
                if (!JsonObjectFactory.isHttpConnected(Ecaer_HG_RePriceActivity.this, findViewById(R.id.title_list))) {
                    return;
                }
                //奖励请求，反馈等待时间
                mDialog = new loadingDiaLogPopupwindow(Ecaer_HG_RePriceActivity.this);
                mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
                mData = new NoDataPopupwindow(this, updateListener);
                mDialog.showAsDropDown(findViewById(R.id.title_list));
                UpdatePage();
            }
        }
    }

    /**
     * Restarts paging: loadData replaces mListMap when pageCount is 1, and isloadFooter is set
     * again so later pages may load even after a short last page.
     */
    private void UpdatePage() {
        pageCount = 1;
        isloadFooter = true;
        new Thread(new SmbitThread()).start();
    }

    private void init() {
        hostory_text = (TextView) findViewById(R.id.hostory_text);
        hostory_text.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), Ecaer_HG_RePriceHTActivity.class);
                // Opens the history screen with request code 1; its result is read in
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        //设置监听器
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 1 without the loading dialog; mHandler's finishRefreshing
                // ends the pull.
                UpdatePage();
            }
        }, 0);
        //从本地数据库读取用户信息
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
        // Read only once here; every later SmbitThread uses its invitation code.
        userClass = sqliteCRUD.query();
        //Handler设置处理器
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply that a newer request has overtaken is dropped; the newer one is still loading.
                if (msg.arg1 != lastRequest) {
                    return;
                }
                jsonExchange = (JSONExchange) msg.obj;
                // Every popup and the pull-to-refresh state are cleared before the result is
                // handled, whatever the outcome. Opened offline, the popups are made only at a
                // later focus, while a pull already loads.
                if (mDialog != null) {
                    mDialog.dismiss();//加载进度对话框-关闭
                    mData.dismiss();//暂无数据的弹窗-关闭
                    mTimeout.dismiss();//关闭加载超时的弹窗，=updateListener
                }
                refreshableView.finishRefreshing();//pull to refresh-结束刷新
                /**
                 * 消息定义： {what}
                 * 0：操作成功  1：加载超时
                 */
                switch (msg.what) {
                    case 0: {
                        //ErrorCode=0表示成功，给正常提示
                        if (jsonExchange.ErrorCode == 0) {
                            // A false result (an empty page or a parse failure) leaves pageCount
                            // unchanged, so the next load asks for the same page again.
                            if (loadData()) {
                                //如果是第一次加载
                                if (isFirstloading) {
                                    // The adapter is attached only after the first successful
                                    // load.
                                    setListAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    isFirstloading = false;
                                }
                                // Keeps the first visible row from the last onScroll: with row 3
                                // at the top and 5 rows visible, visibleLastIndex is 7 and the
                                // selection is 7 - 5 + 1 = 3, so the same row stays at the top.
                                listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                                adapter.notifyDataSetChanged();
                                // pageCount now names the next page to request; it rises only
                                // after a parsed, non-empty page.
                                pageCount++;
                            }
                        } else {
                            // Shows the server's own error text.
                            Toast.makeText(getApplicationContext(),
                                    jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case 1: {
                        // The timeout popup shows only if the popups were created; a pull made
                        // before that gets none.
                        if (mTimeout != null) {
                            mTimeout.showAsDropDown(findViewById(R.id.title_list));
                        }
                    }
                    break;
                }
            }
        };
    }

    private void setListener() {
        // The footer button loads the next page through submitListener.
        loadMoreView.findViewById(R.id.loadMoreButton).setOnClickListener(submitListener);
    }

    /**
     * 加载数据
     */
    private boolean loadData() {
        // The result is true only for a parsed, non-empty page; it is false for an empty page or
        // for any exception, such as a missing key.
        boolean flag = false;
        try {
            //第一次加载设置页码为1
            if (pageCount == 1)
                mListMap = new ArrayList<HashMap<String, Object>>();
            // The reply text is a JSON object whose result value holds the rows. Page 1 has
            // already replaced mListMap above, so a first page that throws leaves the list empty
            // instead of keeping the old rows.
            JSONObject obj = new JSONObject(jsonExchange.Message);
            JSONArray JsonArray = new JSONArray(obj.get("result").toString());
            int totalCount = JsonArray.length();
            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < totalCount; i++) {
                // A row that is not an object, or that lacks one of the five keys, throws here or
                // below, and loadData returns false.
                JSONObject temp = (JSONObject) JsonArray.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Numbered from 1 within this page only, so the first row of page 2 also gets 1.
                map.put("promotionId", (i + 1));
                map.put("promotionName", temp.getString("promotionName"));
                map.put("recommendRole", temp.getString("recommendRole"));
                map.put("createDate", temp.getString("createDate"));
                map.put("status", temp.getString("status"));
                map.put("rewardMoney", temp.getString("rewardMoney"));
                rows.add(map);
            }
            // Added once the whole page parsed, so a page that fails adds none of its rows.
            mListMap.addAll(rows);

            if (JsonArray.length() == 0) {
                // The no-data popup and panel show only when page 1 is empty; an empty later page
                // returns false without any notice.
                if (pageCount == 1) {
                    //初始化暂无数据弹出框
                    mData.showAsDropDown(findViewById(R.id.title_list));
                    no_data.setVisibility(View.VISIBLE);
                }
                flag = false;
            } else {
                // A page shorter than pageSize counts as the last one. With pageSize 5, a page of
                // 3 rows returns true and clears isloadFooter, so neither the footer nor scrolling
                // asks for more until UpdatePage sets it again. A page of exactly 5 rows leaves it
                // set.
                if (JsonArray.length() < pageSize) {
                    flag = true;
                    isloadFooter = false;
                } else
                    flag = true;
            }

        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Ignores ArrayAdapter's own item storage and answers count, items and ids from the outer
     * mListMap, so notifyDataSetChanged after loadData is enough to redraw.
     */
    public class MyListAdapter extends ArrayAdapter<Object> {
        int mTextViewResourceID = 0;
        private Context mContext;

        public MyListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mTextViewResourceID = textViewResourceId;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mListMap.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return mListMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // The position is kept in the outer mPosition, and every lookup below uses it.
                mPosition = position;
                // A recycled row is reused, so each text is set again on every call; if an
                // exception stops the method part way, the remaining views keep the previous row's
                // text.
                if (convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                // The value is in pixels.
                convertView.setMinimumHeight(120);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView roll = (TextView) convertView.findViewById(R.id.roll);
                TextView state = (TextView) convertView.findViewById(R.id.state);
                TextView reward = (TextView) convertView.findViewById(R.id.reward);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                // A missing name, or the text "null", shows as 未知.
                if (mListMap.get(mPosition).get("promotionName") != null && !mListMap.get(mPosition).get("promotionName").equals("null")) {
                    name.setText(mListMap.get(mPosition).get("promotionName").toString());
                } else {
                    name.setText("未知");
                }
                // Only "1" shows 用户; any other value shows 专护. Likewise, only status "0" shows
                // 未激活.
                if (mListMap.get(mPosition).get("recommendRole").toString().equals("1")) {
                    roll.setText("用户");
                } else {
                    roll.setText("专护");
                }
                if (mListMap.get(mPosition).get("status").toString().equals("0")) {
                    state.setText("未激活");
                } else {
                    state.setText("已激活");
                }
                // The reward text is formatted by FileUtil.formatPrice and prefixed with the yuan
                // sign.
                reward.setText("¥ " + FileUtil.formatPrice(mListMap.get(mPosition).get("rewardMoney").toString()));
                if (mListMap.get(mPosition).get("createDate") != null && !mListMap.get(mPosition).get("createDate").equals("null")) {
                    // createDate must match the full pattern with milliseconds, and only its day
                    // part is shown. Text that does not parse throws, gets printed, and leaves the
                    // time view as it was.
                    SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = fullFormat.parse(mListMap.get(mPosition).get("createDate").toString());
                    time.setText(dayFormat.format(d).toString());
                } else {
                    time.setText("未知");
                }
            } catch (Exception e) {
                // Any exception is only printed; the row is still returned.
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * 声明按钮点击事件侦听器
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Posted with no delay; isloadFooter is checked when the Runnable runs, so a tap after
            // the last page starts nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isloadFooter)
                        new Thread(new SmbitThread()).start();
                }
            }, 0);
        }
    };


    /**
     * 声明服务超时更新按钮事件侦听器
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Retry for the timeout and no-data popups: nothing happens while offline, otherwise
            // the loading dialog shows and page 1 reloads. mDialog exists here because only popups
            // created together with it hold this listener.
            if (!JsonObjectFactory.isHttpConnected(Ecaer_HG_RePriceActivity.this, findViewById(R.id.title_list))) {
                return;
            }
            mDialog.showAsDropDown(findViewById(R.id.title_list));
            UpdatePage();
        }
    };

    /**
     * 提交线程
     */
    public class SmbitThread implements Runnable {
        // Numbered on the main thread, where every request is started.
        private final int request = ++lastRequest;

        @Override
        public void run() {
            // what 0 means a reply arrived. What 1 means no usable reply, and any exception,
            // including building the request, also ends as 1 so the popups still close. arg1 is
            // the request's number, obj its reply.
            Message msg = new Message();
            msg.arg1 = request;
            JSONExchange jsonExchange = null;
            try {
                JSONObject jsonObject = new JSONObject();
                // pageCount is read on this thread when the request is built, so the request asks
                // for whatever page is current at that moment.
                jsonObject.put("pageNo", pageCount);
                jsonObject.put("pageSize", pageSize);
                // If the database gave no user, this throws and the request ends as what 1.
                jsonObject.put("recommendCode", userClass.getInvitationCode());
                jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) +
                        "service/PromotionReward/list", jsonObject);
                if (jsonExchange.State) {
                    msg.what = 0;
                } else if (!jsonExchange.State) {
                    msg.what = 1;
                }
            } catch (Exception e) {
                msg.what = 1;
            }
            msg.obj = jsonExchange;
            // mHandler exists by now because init created it before any request could start.
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for mHandler's setSelection after a load.
        this.visibleItemCount = visibleItemCount;
        // Position of the last visible row, footer included: with rows 0 to 4 plus the footer all
        // in view, 0 + 6 - 1 = 5.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads when scrolling stops with the footer as the last visible row. With 5
        // rows, lastIndex is 5, the footer's position. Such loads show no loading dialog.
        int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && isloadFooter) {
            new Thread(new SmbitThread()).start();
        }
    }

    /**
     * 按键响应，按返回键时候的操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //页面跳转至Ecaer_HG_RewardsActivity
            Intent intent = new Intent(Ecaer_HG_RePriceActivity.this, Ecaer_HG_RewardsActivity.class);
            // Back goes to the rewards screen and closes this one, the same as the title-bar back
            // button.
            startActivity(intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the history screen counts. It resets pageCount without starting
        // a load, so the next load asks for page 1, and loadData then replaces the list instead of
        // adding to it.
        switch (resultCode) {
            case 1:
                pageCount = 1;
                break;
        }
    }

}
