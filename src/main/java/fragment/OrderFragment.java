/*
 * Shows the signed-in user's service orders as a paged list with pull-to-refresh, and lets each
 * row start order actions such as cancelling, confirming completion, refund requests and reviews.
 * Network calls run on plain threads: SmbitThread fetches a page of orders, FinshThread sends an
 * order action, and ordersThread fetches refund details. Each thread stores its reply in
 * jsonExchange and posts a message to the handler built in init, and the message's what code tells
 * the handler how to read that reply. The rows live in mListMap, which the adapter reads directly,
 * while pageCount, isloadFooter and isLoading decide when the next page is fetched. When the
 * server reports an untreated order, the list is hidden and a single panel shows that order.
 * Activities started with request code 1 reload the list from its first page when they return.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.Ecare_HG_ApplyRefund;
import com.belreRex.parents.Ecare_HG_Evaluation;
import com.belreRex.parents.Ecare_HG_OrderDispose_fragment;
import com.belreRex.parents.R;

import factory.FileUtil;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.ParentsFragment.E_caer_Hg_ListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.AlertPopupwindow;
import ui.RefreshableView;
import ui.findRefundPopupwindow;
import ui.loadingDiaLogPopupwindow;

/**
 * List fragment that owns the paging state, the row data and the message handler; row buttons,
 * popups and worker threads all share its fields.
 */
public class OrderFragment extends E_caer_Hg_ListFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private MyListAdapter adapter;
    private LinearLayout no_data;
    private UserClass userClass;
    /**
     * Confirm-completion dialog; it is set to null once either of its buttons dismisses it.
     */
    private PopupWindow DialogPopupWindow;
    private TextView tv_order_item;
    private TextView time_text;
    private TextView tv_address;
    private TextView server_name;
    private TextView server_age;
    private TextView server_sex;
    private LinearLayout no_dispose_lin;
    private findRefundPopupwindow mFindRefundPopupwindow;
    private AlertPopupwindow serviceCallPopupwindow;
    private AlertPopupwindow alertPopupwindow;
    /**
     * Footer shown after the last data row; reaching its position while idle fetches the next
     * page.
     */
    private View loadMoreView;// 加载更多View
    private View homeView;
    private RefreshableView refreshableView;
    /**
     * Copied from the latest onScroll; the handler uses it with visibleLastIndex to keep the
     * scroll position after new rows arrive.
     */
    private int visibleItemCount;
    /**
     * Page number sent with the next request. The value 1 means reload from the start, and each
     * non-empty page advances it by one.
     */
    private int pageCount = 1;
    /**
     * Rows asked for per page; a reply shorter than this marks the last page.
     */
    private int pageSize = 5;
    private boolean isloadFooter = true;
    /**
     * True until the first successful page attaches the adapter, so setListAdapter runs only once.
     */
    private boolean isFirstloading = true;
    /**
     * Set before a page request starts and cleared by the handler on any message.
     */
    private boolean isLoading = false;
    private int visibleLastIndex = 0;
    /**
     * One map of string values per order row. A reload swaps in a new list rather than clearing
     * this one, which works because the adapter reads this field on each call.
     */
    private ArrayList<HashMap<String, Object>> mListMap = new ArrayList<HashMap<String, Object>>();
    /**
     * Row position of the latest bind or button tap.
     */
    private int mposition;
    /**
     * Latest server reply from whichever worker thread ran last; the handler reads ErrorCode,
     * ErrorMessage and Message from it.
     */
    private JSONExchange jsonExchange;
    /**
     * Set by a row tap before a worker starts, which then sends it as the request's orderId.
     */
    private String orderId = "";
    /**
     * Picks the FinshThread endpoint: 0 cancels the order, 1 confirms completion, 2 cancels a
     * refund application.
     */
    private int butstaust;
    /**
     * Raw text of the reply's orderInfo. It is parsed as an array of rows for the list, and as one
     * object when an untreated order is reported.
     */
    private String orderInfo;
    private String address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        homeView = inflater.inflate(R.layout.fragment_order, container, false);
        return homeView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the local user record; its userId goes into every page request.
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getActivity());
        userClass = sqliteCRUD.query();
        // The adapter is built here but attached only by the handler, after the first page has
        // rows.
        adapter = new MyListAdapter(getActivity(), R.layout.activity_ecare_hg_fragment_order_item);
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.refresh_footer, null);
        // The footer is added here, before setListAdapter runs in the handler. Older ListView
        // versions accept footers only before an adapter is set. It is not selectable, so a tap
        // on it reaches no row.
        getListView().addFooterView(loadMoreView, null, false);
        getListView().setOnScrollListener(this);
        getListView().setDividerHeight(20);
        // init starts the first request. Its reply is handled on the main thread only after this
        // method returns, so refreshableView is already set when the handler calls
        // finishRefreshing.
        init();
        refreshableView = (RefreshableView) getActivity().findViewById(R.id.refreshable_view);
        // Pull-to-refresh goes through UpdatePage, so it is ignored while a page request is
        // running; any exception is swallowed.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    UpdatePage();
                } catch (Exception e) {

                }

            }
        }, 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Position of the last visible child. Example: first visible 3 with 4 visible gives 6.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;
        // The footer sits right after the data rows. Example: 5 rows occupy 0 to 4, so lastIndex
        // is 5, and the footer must be the last visible item.
        int lastIndex = itemsLastIndex + 1;
        // isloadFooter turns false once a page comes back short or empty, so scrolling to the
        // footer after that starts no more requests. isLoading holds off a second request while
        // one is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && isloadFooter && !isLoading) {
            isLoading = true;
            // The worker sends the current pageCount, which the handler has already advanced past
            // the last page loaded.
            new Thread(new SmbitThread()).start();
        }

    }

    /**
     * 刷新页面
     */
    private void UpdatePage() {
        // Resetting pageCount to 1 makes loadData replace mListMap instead of appending to it.
        // Paging is turned back on because the previous data may have ended it. While a page
        // request is in flight nothing starts; its reply ends the pull refresh.
        if (isLoading) {
            return;
        }
        isLoading = true;
        isloadFooter = true;
        pageCount = 1;
        new Thread(new SmbitThread()).start();
    }

    /**
     * 初始化数据
     */
    public void init() {
        no_data = (LinearLayout) getActivity().findViewById(R.id.no_data);
        tv_order_item = (TextView) getActivity().findViewById(R.id.tv_order_item);
        time_text = (TextView) getActivity().findViewById(R.id.time_text);
        tv_address = (TextView) getActivity().findViewById(R.id.tv_address);
        server_name = (TextView) getActivity().findViewById(R.id.server_name);
        server_age = (TextView) getActivity().findViewById(R.id.server_age);
        server_sex = (TextView) getActivity().findViewById(R.id.server_sex);
        no_dispose_lin = (LinearLayout) getActivity().findViewById(R.id.no_dispose_lin);
        no_dispose_lin.setOnClickListener(this);
        // Loading popup anchored under the bottom bar; the handler dismisses it on the first
        // message of any kind.
        mDialog = new loadingDiaLogPopupwindow(getActivity());
        mDialog.showAsDropDown(getActivity().findViewById(R.id.bottomRg));
        // Message codes: 0 is a page of orders, 1 is a network or parse failure, 2 is refund
        // details, 3 is an untreated order, and 4 is a finished order action.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading popup, the refresh indicator and the in-flight flag are cleared for
                // every message, including results of order actions and refund lookups. A message
                // that comes after the fragment has left its activity does nothing more.
                mDialog.dismiss();
                refreshableView.finishRefreshing();
                isLoading = false;
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                case 0:
                    // A page is shown only when the server's ErrorCode is 0; otherwise its
                    // ErrorMessage is toasted and the list is left as it was.
                    if (jsonExchange.ErrorCode == 0) {
                        no_dispose_lin.setVisibility(View.GONE);
                        no_data.setVisibility(View.GONE);
                        getListView().setVisibility(View.VISIBLE);
                        if (loadData()) {
                            if (isFirstloading) {
                                // Attached on the first page with rows; later pages only call
                                // notifyDataSetChanged.
                                setListAdapter(adapter);
                                isFirstloading = false;
                            }
                            adapter.notifyDataSetChanged();
                            // Scrolls back to the first row that was visible before the update.
                            // Example: visibleLastIndex 5 with 4 visible items selects position 2.
                            getListView().setSelection((visibleLastIndex - visibleItemCount + 1));
                            // Advanced only after rows were added. Example: page 1 returns 5 rows,
                            // so the next footer scroll asks for pageNo 2.
                            pageCount++;
                        } else {
                            // loadData returned false because the page was empty or could not be
                            // parsed, so paging stops until the next reload.
                            isloadFooter = false;
                        }

                    } else {
                        Toast.makeText(getActivity(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Shown for a failed request and for any exception in a worker thread.
                    Toast.makeText(getActivity(), getResources().getString(R.string.ehutong_http_error), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    try {
                        // Refund details come from the result object inside the ordersThread
                        // reply.
                        JSONObject jsonObject = new JSONObject(jsonExchange.Message.toString());
                        JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
                        String refundReasons = "";
                        // The numeric refundReason is turned into a fixed label. Codes with no
                        // case, such as 1, leave the label empty, and a non-numeric value throws
                        // and is only logged.
                        switch (Integer.parseInt(resultObject.getString("refundReason"))) {
                        case 0:
                            refundReasons = "没有准时服务";
                            break;
                        case 2:
                            refundReasons = "与服务人员协商退款";
                            break;
                        case 3:
                            refundReasons = "暂不需要服务";
                            break;
                        case 4:
                            refundReasons = "其他";
                            break;
                        }
                        // The popup shows the refund amount, the refund date, the reason label and
                        // the application date.
                        mFindRefundPopupwindow = new findRefundPopupwindow(getActivity(), resultObject.getString("refundMoney"),
                                resultObject.getString("refundDate"), refundReasons, resultObject.getString("applyDate"));
                        mFindRefundPopupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        if (jsonExchange.ErrorCode == 0) {
                            // With an untreated order, orderInfo is one object instead of an
                            // array, and the list and the empty view are hidden in favour of the
                            // panel.
                            JSONObject jsonObjq = new JSONObject(orderInfo);
                            getListView().setVisibility(View.GONE);
                            no_data.setVisibility(View.GONE);
                            no_dispose_lin.setVisibility(View.VISIBLE);
                            String itemName = jsonObjq.getString("itemName");
                            String serviceDate = jsonObjq.getString("serviceDate");
                            // Order type "0" shows the hospital name as the place; any other type
                            // shows the address.
                            if (jsonObjq.getString("orderType").equals("0")) {
                                address = jsonObjq.getString("hospitalName");
                            } else {
                                address = jsonObjq.getString("address");
                            }
                            String age = jsonObjq.getString("age");
                            String sex = jsonObjq.getString("sex");
                            String fullName = jsonObjq.getString("fullName");
                            // Sex "0" gets the female label, and every other value the male one.
                            if (sex.equals("0")) {
                                server_sex.setText("女");
                            } else {
                                server_sex.setText("男");
                            }
                            tv_order_item.setText(itemName);
                            server_age.setText(age + "岁");
                            server_name.setText(fullName);
                            tv_address.setText(address);
                            time_text.setText(serviceDate);
                        } else {
                            Toast.makeText(getActivity(), jsonExchange.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    try {
                        // After a successful action the list reloads from page 1. isLoading was
                        // cleared above, so UpdatePage goes ahead; a non-zero ErrorCode shows
                        // nothing.
                        if (jsonExchange.ErrorCode == 0) {
                            UpdatePage();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                }
            }
        };
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the order detail screen for the tapped row.
                Intent intent = new Intent(getActivity(), com.belreRex.parents.E_care_HG_OrderinfoActivity.class);
                // The position indexes mListMap directly; only data rows are selectable.
                intent.putExtra("orderId", mListMap.get(position).get("orderId").toString());
                // Request code 1 makes onActivityResult reload the list when the detail screen
                // closes.
                startActivityForResult(intent, 1);
            }
        });
        // The first load starts only after mHandler exists, because every worker posts its result
        // there.
        UpdatePage();
    }

    /**
     * 
     * @description: 获取数据线程
     */
    public class SmbitThread implements Runnable {
        /**
         * Runs off the main thread and posts exactly one message. Resources are read here only to
         * build the service URL.
         */
        public void run() {
            JSONObject resultObj;
            JSONObject jsonObj;
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                // Each request carries the user id with pageCount and pageSize.
                jsonObject.put("userId", userClass.getUserId().toString());
                jsonObject.put("pageNo", pageCount);
                jsonObject.put("pageSize", pageSize);
                jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/queryOrderStaff2",
                        jsonObject);
                if (jsonExchange.State) {
                    resultObj = new JSONObject(jsonExchange.Message.toString());
                    jsonObj = new JSONObject(resultObj.get("result").toString());
                    // orderInfo is stored before the code is chosen, because the handler parses it
                    // for both code 0 and code 3.
                    orderInfo = jsonObj.get("orderInfo").toString();
                    // An isExistUntreated of "1" switches the screen to the untreated-order panel
                    // instead of the list.
                    if (jsonObj.getString("isExistUntreated").equals("1")) {
                        msg.what = 3;
                    } else {
                        msg.what = 0;
                    }

                } else {
                    if (!jsonExchange.State) {
                        msg.what = 1;
                    }
                }
            } catch (Exception e) {
                // Missing keys and network errors both end as code 1, so the handler still clears
                // the loading state.
                msg.what = 1;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Parses orderInfo into rows and appends them to mListMap. Returns true when rows were added,
     * false when the page was empty or failed to parse; it also turns paging off on the last page.
     */
    @SuppressWarnings("null")
    private boolean loadData() {
        try {
            // Page 1 starts a fresh list, so a reload drops rows from earlier pages.
            if (pageCount == 1) {
                mListMap = new ArrayList<HashMap<String, Object>>();
            }
            JSONArray resultList = new JSONArray(orderInfo);// 获取该用户的数组列表
            int length = resultList.length();
            for (int i = 0; i < length; i++) {
                JSONObject temp = (JSONObject) resultList.get(i);// 获取该下标下的Json对象
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderStatus", temp.getString("orderStatus"));
                map.put("orderMoney", temp.getString("orderMoney"));
                map.put("itemName", temp.getString("itemName"));
                map.put("fullName", temp.getString("fullName"));
                map.put("age", temp.getString("age"));
                map.put("sex", temp.getString("sex"));
                map.put("serviceDate", temp.getString("serviceDate"));
                map.put("beginTime", temp.getString("beginTime"));
                // Order type "0" takes the hospital name and every other type takes the address; a
                // JSON null becomes an empty string, so getView can call toString.
                if (temp.getString("orderType").equals("0")) {
                    if (temp.isNull("hospitalName")) {
                        map.put("address", "");
                    } else {
                        map.put("address", temp.getString("hospitalName"));
                    }
                } else {
                    if (temp.isNull("address")) {
                        map.put("address", "");
                    } else {
                        map.put("address", temp.getString("address"));
                    }
                }

                // These ids are what the row buttons send or pass on to other screens.
                map.put("orderId", temp.getString("orderId"));
                map.put("paramedicId", temp.getString("paramedicId"));
                map.put("itemId", temp.getString("itemId"));
                mListMap.add(map);
            }

            if (resultList.length() == 0) {
                // An empty first page shows the no-data view; an empty later page keeps the rows
                // already shown.
                if (pageCount == 1) {
                    getListView().setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }
                isloadFooter = false;
                return false;
            } else if (resultList.length() < pageSize) {
                isloadFooter = false;
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Rows added before a parse failure stay in mListMap, but the caller treats the page
            // as empty.
            return false;
        }
    }

    /**
     * 事件方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The untreated-order panel opens the order-handling screen.
        case R.id.no_dispose_lin:
            Intent intent = new Intent(getActivity(), Ecare_HG_OrderDispose_fragment.class);
            startActivity(intent);
            break;

        }
    }

    /**
     * 拨打客服电话
     */
    private View.OnClickListener serviceCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            serviceCallPopupwindow.dismiss();
            // ACTION_CALL places the call directly, without the dialer step that ACTION_DIAL
            // shows.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
            startActivity(intent);
        }
    };
    /**
     * 点击取消退款
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertPopupwindow.dismiss();
            // orderId was already set by the refund button's -3 case before this prompt opened.
            butstaust = 2;
            new Thread(new FinshThread()).start();
        }
    };

    /**
     * 提醒是否确认完成
     */
    private void showDialogPopupWindow(View v) {
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.content_dialog_center, null, false);
        // Full-screen focusable popup; its two buttons decide whether the completion request is
        // sent.
        DialogPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        DialogPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        DialogPopupWindow.setFocusable(true);
        popupWindow_view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() { // 确认
                    @Override
                    public void onClick(View v) {
                        // Confirm sends userConfirmFinish for the orderId set by the row tap; the
                        // reply comes back as message 4.
                        butstaust = 1;
                        new Thread(new FinshThread()).start();
                        DialogPopupWindow.dismiss(); // 取消DialogPopupWindow
                        DialogPopupWindow = null;
                    }
                });

        popupWindow_view.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() { // 取消
                    @Override
                    public void onClick(View v) {
                        DialogPopupWindow.dismiss();
                        DialogPopupWindow = null;
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Nothing is added to ArrayAdapter's own list; counts, items and views all come from mListMap,
     * so replacing that list is enough for a reload.
     */
    public class MyListAdapter extends ArrayAdapter<Object> {
        int mTextViewResourceID = 0;
        private Context mContext;

        public MyListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mTextViewResourceID = textViewResourceId;
            mContext = context;
        }

        public int getCount() {
            return mListMap.size();
        }

        /**
         * Makes the ListView ask isEnabled for each position; that is left at its default, so
         * every data row stays tappable.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public Object getItem(int position) {
            return mListMap.get(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, because the rows carry no numeric id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A recycled row view is reused as it is, and each field and button state below is
                // set again from this row's map.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                }
                TextView serve_item = (TextView) convertView.findViewById(R.id.serve_item);
                TextView tv_order_staus = (TextView) convertView.findViewById(R.id.tv_order_staus);
                TextView server_name = (TextView) convertView.findViewById(R.id.serve_name);
                TextView server_sex = (TextView) convertView.findViewById(R.id.serve_sex);
                TextView serve_age = (TextView) convertView.findViewById(R.id.serve_age);
                TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                TextView order_money = (TextView) convertView.findViewById(R.id.order_money);
                serve_age.setText(mListMap.get(position).get("age").toString());
                serve_item.setText(mListMap.get(position).get("itemName").toString());
                tv_time.setText(mListMap.get(position).get("serviceDate").toString() + "  "
                        + mListMap.get(position).get("beginTime").toString());
                order_money.setText("¥ " + FileUtil.formatPrice(mListMap.get(position).get("orderMoney").toString()));
                server_name.setText(mListMap.get(position).get("fullName").toString());
                final Button refund_but = (Button) convertView.findViewById(R.id.refund_but);
                final Button finsh_but = (Button) convertView.findViewById(R.id.finsh_but);
                final RelativeLayout status_but = (RelativeLayout) convertView.findViewById(R.id.status_but);
                // Each bind overwrites mposition, so the click listeners reset it from their
                // captured position before use.
                mposition = position;
                // Negative statuses are cancellation, refund, expiry and timeout states, while 1
                // to 5 run from awaiting payment to completed. The button labels set here must
                // match the cases in the click listeners below.
                switch (Integer.parseInt(mListMap.get(position).get("orderStatus").toString())) {
                // Statuses with no action hide status_but.
                case -2:
                    tv_order_staus.setText("服务人员取消订单");
                    status_but.setVisibility(View.GONE);
                    break;
                case -1:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                case -3:
                    // Refund in progress: the left button cancels the refund and the right one
                    // calls customer service.
                    refund_but.setVisibility(View.VISIBLE);
                    refund_but.setText("取消退款");
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("退款中");
                    finsh_but.setText("联系客服");
                    break;
                case -4:
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("拒绝退款");
                    refund_but.setVisibility(View.INVISIBLE);
                    finsh_but.setText("联系客服");
                    break;
                case -5:
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("退款成功");
                    refund_but.setVisibility(View.INVISIBLE);
                    finsh_but.setText("查看退款");
                    break;
                case -6:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                case -7:
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("客服处理中");
                    refund_but.setVisibility(View.INVISIBLE);
                    finsh_but.setText("联系客服");
                    break;
                case -8:
                    tv_order_staus.setText("退款失败");
                    status_but.setVisibility(View.GONE);
                    break;
                case -9:
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("退款成功");
                    refund_but.setVisibility(View.INVISIBLE);
                    finsh_but.setText("查看退款");
                    break;
                case -10:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                case -11:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                case -12:
                    tv_order_staus.setText("订单过期");
                    status_but.setVisibility(View.GONE);
                    break;
                case -13:
                    tv_order_staus.setText("订单超时");
                    status_but.setVisibility(View.GONE);
                    break;
                case -14:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                case -15:
                    tv_order_staus.setText("已取消");
                    status_but.setVisibility(View.GONE);
                    break;
                // Awaiting payment: the left button goes to payment and the right one cancels the
                // order.
                case 1:
                    status_but.setVisibility(View.VISIBLE);
                    refund_but.setVisibility(View.VISIBLE);
                    finsh_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("待支付");
                    refund_but.setText("去支付");
                    finsh_but.setText("取消订单");
                    break;
                // Paid and in-service orders both use the right button to confirm completion.
                case 2:
                    refund_but.setVisibility(View.VISIBLE);
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("已支付");
                    refund_but.setText("申请退款");
                    finsh_but.setText("确认完成");
                    break;
                case 3:
                    refund_but.setVisibility(View.VISIBLE);
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("服务中");
                    refund_but.setText("联系客服");
                    finsh_but.setText("确认完成");
                    break;
                // Awaiting review: only the right button shows, and it opens the review screen.
                case 4:
                    finsh_but.setVisibility(View.VISIBLE);
                    status_but.setVisibility(View.VISIBLE);
                    tv_order_staus.setText("待评价");
                    refund_but.setVisibility(View.INVISIBLE);
                    finsh_but.setText("去评价");
                    break;
                case 5:
                    tv_order_staus.setText("已完成");
                    status_but.setVisibility(View.GONE);
                    finsh_but.setText("再次下单");
                    finsh_but.setVisibility(View.VISIBLE);
                    break;
                }
                if (mListMap.get(position).get("sex").toString().equals("0")) {
                    server_sex.setText("女");
                } else {
                    server_sex.setText("男");
                }

                tv_address.setText(mListMap.get(position).get("address").toString());
                // 最后部分按钮
                finsh_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mposition = position;
                        switch (Integer.parseInt(mListMap.get(mposition).get("orderStatus").toString())) {
                        case -3:
                            // Statuses -3, -4 and -7 only offer a customer-service call prompt.
                            serviceCallPopupwindow = new AlertPopupwindow(getActivity(), serviceCallListener, "是否拨打客服电话？");
                            serviceCallPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                            break;
                        case -4:
                            serviceCallPopupwindow = new AlertPopupwindow(getActivity(), serviceCallListener, "是否拨打客服电话？");
                            serviceCallPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                            break;
                        case -5:
                            // Statuses -5 and -9 fetch the refund details, which come back as
                            // message 2.
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            new Thread(new ordersThread()).start();
                            break;
                        case -7:
                            serviceCallPopupwindow = new AlertPopupwindow(getActivity(), serviceCallListener, "是否拨打客服电话？");
                            serviceCallPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                            break;
                        case -9:
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            new Thread(new ordersThread()).start();
                            break;
                        case 1:
                            // Cancelling a pending order sends userCancelOrder1 at once, with no
                            // confirm dialog.
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            butstaust = 0;
                            new Thread(new FinshThread()).start();
                            break;
                        case 2:
                            // Confirming completion goes through showDialogPopupWindow, which
                            // starts FinshThread only on OK.
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            showDialogPopupWindow(v);
                            break;
                        case 3:
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            showDialogPopupWindow(v);
                            break;
                        case 4:
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            Intent intent = new Intent(getActivity(), Ecare_HG_Evaluation.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("paramedicId", mListMap.get(mposition).get("paramedicId").toString());
                            intent.putExtra("itemId", mListMap.get(mposition).get("itemId").toString());
                            intent.putExtra("itemName", mListMap.get(mposition).get("itemName").toString());
                            // Request code 1 reloads the list after the review screen closes.
                            startActivityForResult(intent, 1);
                            break;
                        }
                    }
                });
                refund_but.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mposition = position;
                        // The left button acts by status: cancel the refund, pay, apply for a
                        // refund, or call customer service.
                        switch (Integer.parseInt(mListMap.get(mposition).get("orderStatus").toString())) {
                        case -3:
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            // The prompt's OK runs cancelListener, which sends cancelApplyRefund
                            // for this orderId.
                            alertPopupwindow = new AlertPopupwindow(getActivity(), cancelListener, "是否确定取消退款？");
                            alertPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                            break;
                        case 1:
                            Intent intent = new Intent(getActivity(), Ecare_HG_OrderDispose_fragment.class);
                            intent.putExtra("pay", "payitem");
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), Ecare_HG_ApplyRefund.class);
                            orderId = mListMap.get(mposition).get("orderId").toString();
                            intent.putExtra("orderId", orderId);
                            // Request code 1 reloads the list after the refund application screen
                            // closes.
                            startActivityForResult(intent, 1);
                            break;
                        case 3:
                            serviceCallPopupwindow = new AlertPopupwindow(getActivity(), serviceCallListener, "是否拨打客服电话？");
                            serviceCallPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
                            break;
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while binding leaves the row partly filled, but the view is still
                // returned so the list keeps working.
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * 
     * @description: 取消订单/确认完成/取消退款
     */
    public class FinshThread implements Runnable {
        /**
         * Sends one order action chosen by butstaust for the current orderId and posts message 4
         * on success or 1 on failure.
         */
        public void run() {
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
                switch (butstaust) {
                case 0:
                    jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/userCancelOrder1",
                            jsonObject);
                    break;
                case 1:
                    jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/userConfirmFinish",
                            jsonObject);
                    break;
                case 2:
                    jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/cancelApplyRefund",
                            jsonObject);
                    break;
                }
                // State covers only the transport; the handler checks ErrorCode before reloading.
                if (jsonExchange.State) {
                    msg.what = 4;
                } else {
                    if (!jsonExchange.State) {
                        msg.what = 1;
                    }
                }
            } catch (Exception e) {
                msg.what = 1;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 
     * @description: 退款详情
     */
    public class ordersThread implements Runnable {
        /**
         * Fetches the refund record for orderId; the handler parses it under code 2.
         */
        public void run() {
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
                jsonExchange = JsonObjectFactory.HttpPostData(getResources().getString(R.string.ehutong_url) + "service/order/findRefundInfo", jsonObject);
                if (jsonExchange.State) {
                    msg.what = 2;
                } else {
                    msg.what = 1;
                }
            } catch (Exception e) {
                msg.what = 1;
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by the detail, review and refund screens, and each return reloads
        // page 1 whatever the resultCode. UpdatePage skips the reload while a page request is
        // still running.
        switch (requestCode) {
        case 1:
            UpdatePage();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
