/*
 * Shows the list of open cities fetched from the server and lets the user pick one. The pick is
 * stored as the current user's city in the local database, and its name goes back to the caller
 * with result code 0. Loading starts on the first window-focus gain: a worker thread fetches and
 * parses the list into mListMap and isSelected, then posts a message. The main-thread handler
 * turns that message into either the list adapter or a timeout or no-data popup. When the caller
 * passes a location extra, that city is pre-checked, and cancel or Back re-save the stored city
 * instead of forcing a choice.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belreRex.parents.ParentsActivity.E_caer_Hg_ListActivity;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.NoDataPopupwindow;
import ui.loadingDiaLogPopupwindow;
import ui.loadingTimeoutPopupwindow;

/**
 * 向用户展示当前开通的城市列表，选中后保存并返回城市名称
 */
public class E_caer_Hg_DistrictActivity extends E_caer_Hg_ListActivity {

    /**
     * The worker thread sets this, and the handler reads its ErrorCode after the message arrives.
     */
    private JSONExchange jsonExchange;
    /**
     * Holds at most one row map, the one last picked in the list.
     */
    private List beSelectedData = new ArrayList<Object>();
    private ArrayList<HashMap<String, Object>> mListMap;
    private MyListAdapter adapter;
    private int mPosition;
    /**
     * Maps row index to its checked flag and is rebuilt on each fetch. The adapter unboxes it for
     * every row, so each index in mListMap has an entry.
     */
    private Map<Integer, Boolean> isSelected;
    ImageView quxiao;
    /**
     * City name the caller passed in. Null means there is no prior city, which hides the cancel
     * button and stops Back from finishing the screen.
     */
    String location;
    String cityCode;
    String cityName;
    private UserClass userClass;
    /**
     * City already saved in the local database when the screen opened; cancel and Back write it
     * back unchanged.
     */
    CityInfo storedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_caer__hg__district);

        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplication());
        userClass = sqliteCRUD.query();

        CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());
        storedCity = citySqliteCRUD.query();



        adapter = new MyListAdapter(this, R.layout.activity_ecare_hg_district);
        location = getIntent().getStringExtra("location");

        init();
    }

    public void init() {
        quxiao = (ImageView) findViewById(R.id.quxiao);
        if (location == null) {
            quxiao.setVisibility(View.GONE);
        }
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel deletes the user's saved city row and inserts one with the same name and
                // code, so the stored city stays as before. The returned name falls back to the
                // location extra when the stored name is null.
                CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());

                citySqliteCRUD.delete(userClass.getUserId());

                CityInfo cityInfo = new CityInfo();
                cityInfo.setUserId(userClass.getUserId().toString());
                cityInfo.setCityName(storedCity.getCityName());
                cityInfo.setCitycode(storedCity.getCitycode());
                citySqliteCRUD.insert(cityInfo);
                Intent in = new Intent();
                in.putExtra("cityname", storedCity.getCityName() != null ? storedCity.getCityName() : location);
                setResult(0, in);
                finish();
            }
        });
        // 2.mHandler消息处理器
        mHandler = new Handler() {
            // The handler was created on the main thread from onCreate, so handleMessage runs
            // there and can touch views and popups.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 消息（标志）处理
                mDialog.dismiss();
                // All three popups are closed first, so only the one chosen below is left showing.
                mTimeout.dismiss();
                mData.dismiss();
                switch (msg.what) {
                    case 0:     //判斷是否有數據
                        // A transfer that succeeds but has a nonzero ErrorCode sets no adapter and
                        // shows the no-data popup, whose button loads again.
                        if (jsonExchange.ErrorCode == 0) {
                            try {
                                // Setting the adapter makes the list call getCount, which reads
                                // mListMap as the worker filled it before sending the message.
                                setListAdapter(adapter);
                            } catch (Exception e) {
                            }
                        } else {
                            mData.showAsDropDown(findViewById(R.id.title_list));
                        }
                        break;
                    case 1:  //连接超时
                        // what 1 covers both a failed request and any exception thrown while
                        // parsing.
                        mTimeout.showAsDropDown(findViewById(R.id.title_list));
                        break;
                    default:
                        break;
                }
            }

        };

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 1.数据解析（不要放在OnCreate()里）
        if (hasFocus) {
            // mDialog doubles as a started flag. It is created only when the network check passes,
            // so a focus gain without a connection leaves it null, and the next focus gain tries
            // again.
            if (mDialog == null) {
                if (JsonObjectFactory.isHttpConnected(this, findViewById(R.id.title_list))) {
                    mDialog = new loadingDiaLogPopupwindow(this);
                    mTimeout = new loadingTimeoutPopupwindow(this, updateListener);
                    mData = new NoDataPopupwindow(this, updateListener);
                    mDialog.showAsDropDown(findViewById(R.id.title_list));  // 显示加载
                    // The popups must exist before the thread starts, because the handler
                    // dismisses all three on every message.
                    new Thread(new SmbitThread()).start();  // 数据交换
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            // With no location, Back is neither handled here nor passed to super, and the method
            // returns false without finishing.
            if (location == null) {

            } else {
                // Same restore-and-return sequence as the cancel button.
                CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());

                citySqliteCRUD.delete(userClass.getUserId());

                CityInfo cityInfo = new CityInfo();
                cityInfo.setUserId(userClass.getUserId().toString());
                cityInfo.setCityName(storedCity.getCityName());
                cityInfo.setCitycode(storedCity.getCitycode());
                citySqliteCRUD.insert(cityInfo);

                Intent in = new Intent();
                in.putExtra("cityname", storedCity.getCityName() != null ? storedCity.getCityName() : location);
                setResult(0, in);
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public class SmbitThread implements Runnable {
        @Override
        public void run() {
            // 2.1 临时变量
            JSONObject resultObj;
            JSONArray resultList;
            Message msg = new Message();

            // 2.2 变量（消息）处理，
            try {
                // 2.2.1 解析数据
                mListMap = new ArrayList<HashMap<String, Object>>();
                // Blocking GET on this worker thread; the path is appended to the base URL taken
                // from a string resource.
                jsonExchange = JsonObjectFactory.GET(getResources().getString(R.string.ehutong_url) + "service/opencity/list");
                /*********************** 2.2.2 解析成功 *********************/
                if (jsonExchange.State) {
                    // 必需的
                    resultObj = new JSONObject(jsonExchange.Message);
                    // The response body must be a JSON object whose "result" field is an array of
                    // objects, each holding cityCode and cityName. Anything else throws and is
                    // reported as what 1.
                    resultList = new JSONArray(resultObj.get("result").toString());

                    // 可选的
                    int length = resultList.length();
                    HashMap<String, Object> map;
                    isSelected = new HashMap<Integer, Boolean>();
                    JSONObject temp;
                    for (int i = 0; i < length; i++) {
                        temp = (JSONObject) resultList.get(i);
                        map = new HashMap<String, Object>();
                        map.put("cityCode", temp.getString("cityCode")); // 城市编码
                        map.put("cityName", temp.getString("cityName")); // 城市名称
                        mListMap.add(map);
                        // Example: with location "B" and results A then B, isSelected becomes {0:
                        // false, 1: true}, and cityCode and cityName take B's values. With no
                        // location every flag is false. If several names match location, all get
                        // true and the last one sets the fields.
                        if (location != null) {
                            if (mListMap.get(i).get("cityName").toString().equals(location)) {
                                isSelected.put(i, true);
                                cityCode = temp.getString("cityCode");
                                cityName = temp.getString("cityName");
                            } else {
                                isSelected.put(i, false);
                            }
                        } else {
                            isSelected.put(i, false);
                        }
                    }

                    /******************* 3.数据解析完成，处理消息 *********************/
                    msg.what = 0;  // 成功
                } else if (!jsonExchange.State) {
                    // A request whose State is false is reported the same way as a timeout.
                    msg.what = 1;  // 请求失败
                }
            } catch (Exception e) {
                msg.what = 1;
            }
            //**************** 4.发出消息处理 **********************
            mHandler.sendMessage(msg);
        }
    }

    class ViewHolder {
        TextView city_name;
        LinearLayout Selected_lin;
        CheckBox checkBox;
    }

    public class MyListAdapter extends ArrayAdapter<Object> {
        int mTextViewResourceID = 0;
        private Context mContext;

        public MyListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mTextViewResourceID = textViewResourceId;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // This count is valid only once the worker has built mListMap, which is why the
            // adapter is attached from the handler.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final ViewHolder holder;
                // Recycled rows carry their ViewHolder in the tag, so the view lookups by id
                // happen once per inflated view.
                if (convertView == null) {
                    convertView = LayoutInflater.from
                            (mContext).inflate(
                            mTextViewResourceID, null);
                    holder = new ViewHolder();
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
                    holder.Selected_lin = (LinearLayout) convertView.findViewById(R.id.Selected_lin);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A new listener is set on every bind, so the captured position always matches the
                // row a recycled view currently shows.
                holder.Selected_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityName = mListMap.get(position).get("cityName").toString();
                        cityCode = mListMap.get(position).get("cityCode").toString();
                        // selected ends true on both branches, so the tapped row is always the one
                        // marked selected.
                        boolean selected = true;
                        if (isSelected.get(position)) {
                            selected = true;
                        } else {
                            if (isSelected.get(position)) {
                                selected = false;
                            }
                        }
                        // Clearing every flag before setting the tapped one keeps at most one row
                        // checked.
                        for (Integer p : isSelected.keySet()) {
                            isSelected.put(p, false);
                        }
                        isSelected.put(position, selected);
                        adapter.notifyDataSetChanged();
                        beSelectedData.clear();
                        if (selected) {
                            beSelectedData.add(mListMap.get(position));
                        }

                        // The pick replaces the user's saved city row, then the name goes back to
                        // the caller and the screen closes.
                        CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());

                        citySqliteCRUD.delete(userClass.getUserId());

                        CityInfo cityInfo = new CityInfo();
                        cityInfo.setUserId(userClass.getUserId().toString());
                        cityInfo.setCityName(cityName+"");
                        cityInfo.setCitycode(cityCode+"");
                        citySqliteCRUD.insert(cityInfo);

                        Intent in = new Intent();
                        in.putExtra("cityname", cityName);
                        setResult(0, in);
                        finish();
                    }
                });

                holder.city_name.setText(mListMap.get(position).get("cityName").toString());
                holder.checkBox.setChecked(isSelected.get(position));
                // The checkbox only displays state. Disabling it leaves the row container as the
                // only way to pick a city.
                holder.checkBox.setEnabled(false);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    // 点击刷新事件
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the timeout or no-data popup loads again. It reuses mDialog, which exists
            // because those popups are created together with it.
            if (JsonObjectFactory.isHttpConnected(E_caer_Hg_DistrictActivity.this, findViewById(R.id.title_list))) {
                mDialog.showAsDropDown(findViewById(R.id.title_list));  // 显示加载
                new Thread(new SmbitThread()).start();  // 数据交换
            }
        }
    };
}
