/*
 * Shows a tappable list of areas for the stored city. Only the single-argument constructor loads
 * data: it reads the city from the local store and starts DistrictThread. That thread fetches the
 * area list over the network and builds name and code lists headed by the entry "不限" with code
 * "Noo". It then posts them to the UI thread to be appended to items and itemsVaule. A tap passes
 * the code and name at the tapped position to the OnSelectListener, if one is set.
 */
package ui.ExpandTabView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belreRex.parents.R;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.JSONExchange;
import factory.JsonObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第一个tab选项内容视图
 * 
 * 
 */
public class ViewLeftArea extends RelativeLayout implements ViewBaseAction {
	
	private Context mContext;
	private ListView mListView;
	private TextAdapter adapter;
	private JSONExchange jsonExchange;
	/**
	 * items feeds the adapter and itemsVaule holds the matching codes; both grow only together in
	 * the posted runnable, so an index means the same area in each.
	 */
	private List<String> items = new ArrayList<String>();
	private List<String> itemsVaule = new ArrayList<String>();
	private String mDistance;
	private OnSelectListener mOnSelectListener;
	private CityInfo cityInfo;
	private String showText = "";
	
	private String cityCode;
	
	public ViewLeftArea(Context context) {
		super(context);
		init(context);
		// cityInfo must be set before the thread starts, since run reads it first.
		CitySqliteCRUD crud = new CitySqliteCRUD(getContext());
		cityInfo = crud.query();
		new Thread(new DistrictThread()).start();
		
	}

	public ViewLeftArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewLeftArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public String getShowText() {
		return showText;
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_ecare_hg_areaname_list, this, true);
		
		setBackgroundResource(R.color.mytransparent);
		
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new TextAdapter(context, items,
				R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14.0f);
		
		// itemsVaule is still empty when init runs from a constructor, so this loop finds no match
		// at that point.
		if (mDistance != null) {
			for (int i = 0; i < itemsVaule.size(); i++) {
				if(itemsVaule.get(i).equals(mDistance)){
					adapter.setSelectedPositionNoNotify(i);
					break;
				}
			}
		}
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule.get(position), items.get(position));
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String areaCode, String areaName);
	}

	@Override
	public void show() {	
	}

	@Override
	public void hide() {
	}
	

	/**
	 * Runs off the UI thread and hands the label/value pairs to the UI thread for items and
	 * itemsVaule.
	 */
	public class DistrictThread implements Runnable{
		@Override
		public void run() {	
			
			Message msg = new Message();
			try{

			    // A null city code falls back to "310100"; a null cityInfo throws here and the
			    // outer catch ends the run with nothing loaded.
			    if(cityInfo.getCitycode()!= null){
			    	cityCode = cityInfo.getCitycode().toString();	
			    }
			    else{
			    	cityCode = "310100";
			    }
			    // Calls the service at the base URL from resources plus the area path and city
			    // code; for example, code 310100 yields a path ending in
			    // service/basic/getAreaList/310100.
			    jsonExchange = JsonObjectFactory.GET(ViewLeftArea.this.getResources().getString(R.string.ehutong_url)+"service/basic/getAreaList/"+cityCode);
				
				if(jsonExchange.State){
					try{				 
					  if(jsonExchange.ErrorCode==0){
						  // Only an ErrorCode of 0 is parsed: the Message body must be a JSON
						  // object whose "result" is an array of objects carrying areaName and
						  // areaCode.
						  JSONObject resultObj = new JSONObject(jsonExchange.Message);
						  JSONArray resultList = new JSONArray(resultObj.get("result").toString());
						  int length = resultList.length();
						  final List<String> names = new ArrayList<String>(), codes = new ArrayList<String>();
						  names.add("不限");	
						  codes.add("Noo");
						  for(int i=0;i<length;i++)
						  {
							  // Any failure is swallowed here or in the outer catch, and the lists
							  // stay empty.
							  JSONObject area = (JSONObject) resultList.get(i);		 
							  names.add(area.getString("areaName"));
							  codes.add(area.getString("areaCode"));
						  }
						  // The adapter's lists change on the UI thread only, and it is told so.
						  new Handler(Looper.getMainLooper()).post(new Runnable() {
							  public void run() {
								  items.addAll(names);
								  itemsVaule.addAll(codes);
								  adapter.notifyDataSetChanged();
							  }
						  });
					  }
					}
					catch (Exception e) {
					}	    
				}else if(!jsonExchange.State){

				}
			}
			catch(Exception e){}			
		}	
	}
}
