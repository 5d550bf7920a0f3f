/*
 * Shows a paged history of promotion rewards, fetching five rows per request from a server
 * endpoint on a worker thread, keyed by the invitation code of the user stored in the local
 * database. UpdatePage restarts from page 1; it runs on the first window focus with a connection,
 * on pull-to-refresh, from the retry listener handed to the popups, and on a RESULT_OK return. The
 * footer button and scrolling onto the footer fetch the next page instead. Each SmbitThread stores
 * its reply in jsonExchange and posts to mHandler, which on the main thread clears isLoading,
 * parses the reply through loadData into mListMap and advances pageCount.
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
 * 历史推荐
 */
public class Ecaer_HG_RePriceHTActivity extends E_caer_Hg_ListActivity implements AbsListView.OnScrollListener {
    /**
     * Filled by the local database query in init; its invitation code is sent as recommendCode
     * with every request.
     */
    private UserClass userClass;
    /**
     * Rows read by MyListAdapter, one map per result item keyed by the five JSON field names;
     * loadData replaces it on page 1 and appends to it on later pages.
     */
    private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
    private JSONExchange jsonExchange;
    private ListView listView;
    private MyListAdapter adapter;
    private View loadMoreView;
    /**
     * Last visible list position as last reported by onScroll, footer included;
     * onScrollStateChanged compares it with the footer position.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;

    /**
     * Page number sent with the next request; starts at 1 and rises only after a page that brought
     * rows.
     */
    private int pageCount = 1;
    /**
     * Rows asked for per request; a reply shorter than this marks the last page.
     */
    private int pageSize = 5;
    /**
     * Whether another page may exist; a short page clears it, UpdatePage sets it again, and it
     * gates both footer and scroll loading.
     */
    private boolean isloadFooter = true;
    /**
     * The adapter is attached only after the first successful load.
     */
    private boolean isFirstloading = true;
    /**
     * True while a request runs, so a scroll, the footer or a refresh does not start another one.
     */
    private boolean isLoading = false;
    /**
     * Used only by the footer button, to run its load check on the main looper.
     */
    private Handler handler = new Handler();
    private LinearLayout no_data;
    private ImageView back;
    private RefreshableView refreshableView;
    //历史推荐页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecaer__hg__re_price_ht);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1 is what the caller gets both from this button and from the back
                // key.
                Ecaer_HG_RePriceHTActivity.this.setResult(1, intent);
                Ecaer_HG_RePriceHTActivity.this.finish();
            }
        });
        no_data = (LinearLayout) findViewById(R.id.no_data);
        no_data.setVisibility(View.GONE);
        adapter = new MyListAdapter(this, R.layout.htpeoplreward_item);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
        //为ListView添加底部视图
        setListener();
        listView = getListView();
        // The footer is added before any adapter is set, because the adapter is attached only
        // after the first page with rows; older ListView versions accept footers only before
        // setAdapter.
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
        // init creates mHandler, which every request thread posts to; the first request itself
        // starts later, on window focus.
        init();
    }

    /***
     * 重新加载页面
     */
    private void UpdatePage() {
        // A second reload while a request runs is dropped, not queued, so pageCount is never reset
        // under a running request.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Restarting at page 1 makes loadData replace mListMap instead of appending to it.
        pageCount = 1;
        isloadFooter = true;
        new Thread(new SmbitThread()).start();
    }

    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads only when a connection is found; this listener is the retry action given to
            // the timeout and no-data popups.
            if (JsonObjectFactory.isHttpConnected(Ecaer_HG_RePriceHTActivity.this, findViewById(R.id.title_list))) {
                mDialog.showAsDropDown(findViewById(R.id.title_list));
                UpdatePage();
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A zero delay runs the check on the main thread after the current event, where the
            // scroll and reload paths also read and write isLoading.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isloadFooter && !isLoading) {
                        isLoading = true;
                        new Thread(new SmbitThread()).start();
                    }
                }
            }, 0L);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // mDialog acts as a once-only flag: the popups and first load are set up on the first
            // focus gain that finds a connection, and a focus gain without one leaves mDialog null
            // so a later focus tries again.
            if (mDialog == null) {
                if (JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
                    mDialog = new loadingDiaLogPopupwindow(this);
                    mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
                    mData = new NoDataPopupwindow(this, updateListener);
                    mDialog.showAsDropDown(findViewById(R.id.title_list));
                    UpdatePage();
                }
            }
        }
    }


    private void init() {
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                UpdatePage();
            }
        }, 0);
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
        userClass = sqliteCRUD.query();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared first, so every reply, success or failure, allows the next request.
                isLoading = false;
                // The popups are null while no connection was found at first focus.
                if (mDialog != null) mDialog.dismiss();
                if (mData != null) mData.dismiss();
                if (mTimeout != null) mTimeout.dismiss();
                // Ends any pull-to-refresh animation whatever the outcome.
                refreshableView.finishRefreshing();
                switch (msg.what) {
                    case 0:
                        // what 0 means the HTTP exchange worked; ErrorCode then carries the
                        // server's own verdict.
                        if (jsonExchange.ErrorCode == 0) {
                            if (loadData()) {
                                if (isFirstloading) {
                                    // Until the first page with rows arrives, no adapter is
                                    // attached and the list shows only the footer.
                                    setListAdapter(adapter);
                                    isFirstloading = false;
                                }
                                // visibleLastIndex - visibleItemCount + 1 is the first visible
                                // position from the last onScroll, e.g. last 6 with 4 visible
                                // gives 3, so the list stays at the row the user was viewing after
                                // new rows are added.
                                listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                                adapter.notifyDataSetChanged();
                                // Advanced only when rows arrived, so an empty or unparseable
                                // reply leaves the same page to be asked for again.
                                pageCount++;

                            } else {
                                // Page 1 replaced the list even when it brought no rows.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // what 1 covers both a failed exchange and an exception in the request
                        // thread.
                        if (mTimeout != null) mTimeout.showAsDropDown(findViewById(R.id.title_list));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setListener() {
        loadMoreView.findViewById(R.id.loadMoreButton).setOnClickListener(submitListener);
    }

    /***
     * 加载
     *
     * @return 是否有新数据
     */
    private boolean loadData() {
        Boolean flag = true;
        try {
            // Page 1 starts a new list, so a reload drops rows from earlier pages.
            if (pageCount == 1) {
                mListMap = new ArrayList<HashMap<String, Object>>();
            }
            int length = 0;
            JSONObject resultObj = new JSONObject(jsonExchange.Message);
            // The reply's Message is a JSON object whose result field holds the row array; a
            // missing field throws, loadData returns false, and rows added before the failure stay
            // in mListMap.
            JSONArray resultList = new JSONArray(resultObj.get("result").toString());
            length = resultList.length();
            for (int i = 0; i < length; i++) {
                JSONObject temp = (JSONObject) resultList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("promotionName", temp.getString("promotionName"));
                map.put("recommendRole", temp.getString("recommendRole"));
                map.put("createDate", temp.getString("createDate"));
                map.put("status", temp.getString("status"));
                map.put("rewardMoney", temp.getString("rewardMoney"));
                mListMap.add(map);
            }
            if (resultList.length() == 0) {
                // An empty page 1 shows both the no-data popup and the inline placeholder; an
                // empty later page only makes loadData return false.
                if (pageCount == 1) {
                    if (mData != null) mData.showAsDropDown(findViewById(R.id.title_list));
                    no_data.setVisibility(View.VISIBLE);
                }
                flag = false;
            } else {
                // A short page, e.g. 3 rows with pageSize 5, means no further pages, so footer and
                // scroll loading stop until UpdatePage sets isloadFooter again.
                if (resultList.length() < pageSize) {
                    isloadFooter = false;
                }
            }

        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1; //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
        // The footer sits at position getCount(), right after the data rows, e.g. at 10 with 10
        // rows; when scrolling comes to rest with it as the last visible item, the next page is
        // fetched.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && isloadFooter && !isLoading) {
            isLoading = true;
            new Thread(new SmbitThread()).start();
        }
    }

    //返回上一页面
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Ecaer_HG_RePriceHTActivity.this.setResult(1, intent);
            finish();
            // Sends the same result code 1 as the back button, then returns false after finishing.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from a launched screen reloads; the request code is not looked at.
        switch (resultCode) {
            case RESULT_OK:
                UpdatePage();
                break;
            default:
                break;
        }
    }

    //请求数据
    public class SmbitThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                // pageCount and pageSize are read on this worker thread at send time; every path
                // that starts a request first checks isLoading, so they do not change while it
                // runs.
                jsonObject.put("pageNo", pageCount);
                jsonObject.put("pageSize", pageSize);
                jsonObject.put("recommendCode", userClass.getInvitationCode());
                jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/PromotionReward/historyList", jsonObject);
                // State covers only the exchange itself; the server's ErrorCode is checked later
                // in mHandler.
                if (jsonExchange.State) {
                    msg.what = 0;
                } else {
                    if (!jsonExchange.State) {
                        msg.what = 1;
                    }
                }
            } catch (Exception e) {
                msg.what = 1;
            }
            // Any Exception still ends in a message with what 1, so the handler clears isLoading
            // afterwards.
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Set by getView to the row being bound; every field lookup in getView reads it.
     */
    private int mPosition;

    //展示列表
    public class MyListAdapter extends ArrayAdapter<Object> {
        int mTextViewResourceID = 0;
        private Context mContext;

        /**
         * The layout id is kept for getView; getCount and getItem answer from mListMap rather than
         * from the ArrayAdapter's own list.
         */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                mPosition = position;
                // A recycled row is rebound in place; only a missing one is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                }
                convertView.setMinimumHeight(120);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView roll = (TextView) convertView.findViewById(R.id.roll);
                TextView state = (TextView) convertView.findViewById(R.id.state);
                TextView reward = (TextView) convertView.findViewById(R.id.reward);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                //name
                if (mListMap.get(mPosition).get("promotionName") != null && !mListMap.get(mPosition).get("promotionName").equals("null")) {
                    name.setText(mListMap.get(mPosition).get("promotionName").toString());
                } else {
                    name.setText("未知");
                }
                //roll
                if (mListMap.get(mPosition).get("recommendRole").toString().equals("1")) {
                    roll.setText("用户");
                } else {
                    roll.setText("专护");
                }

                //state
                if (mListMap.get(mPosition).get("status").toString().equals("0")) {
                    state.setText("未激活");
                } else {
                    state.setText("已激活");
                }

                //reward
                reward.setText("¥ " + FileUtil.formatPrice(mListMap.get(mPosition).get("rewardMoney").toString()));

                //createDate
                if (mListMap.get(mPosition).get("createDate") != null && !mListMap.get(mPosition).get("createDate").equals("null")) {
                    // createDate must match yyyy-MM-dd HH:mm:ss.SSS and is shown as the day only;
                    // if parsing fails, the catch below logs it and the time view keeps its
                    // earlier text.
                    SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = fullFormat.parse(mListMap.get(mPosition).get("createDate").toString());
                    time.setText(dayFormat.format(d).toString());
                } else {
                    time.setText("未知");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

}
