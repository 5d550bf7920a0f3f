/*
 * Runs the home screen: a banner carousel, a city label kept in step with device location, and
 * nine subject tiles that each check for a pending staff order before opening their item screen.
 * Banner entries are parsed from JSON held in AppConfigPG and rendered by Universal Image Loader.
 * A single-thread scheduler advances the pager every four seconds through a Handler. City-list and
 * order-check requests run on plain threads that store their response in the shared jsonExchange
 * field and post a code to mHandler. That handler dismisses the loading Dialog and acts on the
 * code, with itemId recording which tile started the order check. onActivityCreated must run init
 * before initLocaion, because the location callback uses Dialog and city_tv.
 */
package fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belreRex.parents.AppConfigPG;
import com.belreRex.parents.E_caer_Hg_DistrictActivity;
import com.belreRex.parents.E_caer_Hg_Nurse_ItemActivity;
import com.belreRex.parents.E_care_HG_AdWebActivity;
import com.belreRex.parents.R;

import factory.CityInfo;
import factory.CitySqliteCRUD;
import factory.JSONExchange;
import factory.JsonObjectFactory;
import factory.UserClass;
import factory.serveSqliteCRUD;

import fragment.ParentsFragment.E_caer_Hg_Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import model.BannerAdDomain;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.BaiDuPopupwindow;
import ui.MainDiaLogPopupwindow;
import ui.UntreatedPopupwindow;

public class HomeFragment extends E_caer_Hg_Fragment implements OnClickListener {

	private LinearLayout btn_city;
	private TextView city_tv;

	private LocationClient mLocClient;
	/**
	 * Lets only the first location callback act; later periodic fixes are ignored.
	 */
	boolean isFirstLoc = true;
	private double Lat = 0;
	private double Lng = 0;
	private LatLng geolat = null;
	private RadioButton rbOne, rbTwo,rbThree;
	private FragmentManager fm;
	private FragmentTransaction ft;

	private ArrayList<HashMap<String, Object>> mListMap;
	private JSONExchange jsonExchange;
	private UserClass userClass;

	/**
	 * Created in startAd and shut down in onDetach; it drives ScrollTask.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private LinearLayout item_1, item_2, item_3, item_4, item_5, item_6,
			item_7, item_8, item_9;
	private int itemId; // 项目id

	private ImageView vp_bg;

	private List<BannerAdDomain> adList; // 存储图片对象数据源
	private List<ImageView> imageViews; // 广告图片集合

	private View homeView;

	private ViewPager adViewPager;

	private List<View> dots;
	private View dot0;
	private View dot1;
	private View dot2;
	private View dot3;
	private View dot4;
	private View dot5;
	private View dot6;
	private View dot7;
	private View dot8;
	private View dot9;
	
	private LinearLayout dot_view;
	private List<View> dotList; // 动态小圆点

	/**
	 * Written by the scheduler thread in ScrollTask and by the main thread in onPageSelected.
	 */
	private int currentItem = 0; // 当前图片的索引号

	/**
	 * Resolved by StorageUtils.getOwnCacheDirectory relative to the app's cache area, and used as
	 * the disc cache root.
	 */
	public static String IMAGE_CACHE_PATH = "imageloader/Baner/Cache";

	private ImageLoader mImageLoader; // 初始化图片加载者
	private DisplayImageOptions options; // 显示图片的配置

	/**
	 * Holds the stored city; the location listener prefers its name over the located city.
	 */
	private CityInfo cityInfo;

	private UntreatedPopupwindow untreatedPopupwindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeView = inflater.inflate(
				R.layout.activity_ecare_hg_fragment_home, container, false);
		return homeView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The stored user supplies the userId for the order check and the city row.
		serveSqliteCRUD serveSqliteCRUD = new serveSqliteCRUD(getActivity());
		userClass = serveSqliteCRUD.query();
		rbOne = (RadioButton) getActivity().findViewById(R.id.rbOne);
		rbTwo = (RadioButton) getActivity().findViewById(R.id.rbTwo);
		rbThree = (RadioButton) getActivity().findViewById(R.id.rbThree);
		SDKInitializer.initialize(getActivity().getApplicationContext());
		CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getActivity());
		// The city table is created on first use so that query has a table to read.
		if(!citySqliteCRUD.tabbleIsExist()){
			citySqliteCRUD.creattable();
		}
		cityInfo = citySqliteCRUD.query();
		// init creates Dialog, mHandler and city_tv, which the location callback started by
		// initLocaion uses.
		init();
		initLocaion();

		// The loader must be configured before getInstance is used for display and before
		// getBannerAd clears its caches.
		initImageLoader();
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.banner_default) // 在ImageView加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.banner_default) // 在ImageView加载URL为空时显示的图片
				.showImageOnFail(R.drawable.banner_default)// 图片加载失败后显示图片
				.cacheInMemory(true)// 是否緩存都內存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片的显示比例
				.build();// 创建配置过得DisplayImageOption对象
		// Ad data needs mImageLoader and options set above, and startAd follows it because
		// ScrollTask reads imageViews.
		initAdData(); // 初始化ViewPager
		startAd(); // 开始轮播线程
	}
	
	/**
	 * 获取广告数据
	 */
	public List<BannerAdDomain> getBannerAd() {
		// Builds the banner list from the global bannerList JSON. When isAdUpdate reports a
		// difference from bannerCacheList, it first swaps in the cached list and persists it.
		List<BannerAdDomain> adList = new ArrayList<BannerAdDomain>();
		try {
			// 获取全局变量
			AppConfigPG config = AppConfigPG.sharedInstance();
			JSONArray jsonArray = new JSONArray(config.bannerList);
			JSONArray cArray = new JSONArray(config.bannerCacheList);
			// 判断本地缓存和SP中保存的数据是否一样，如果一样，不处理。如果不一样清理本地缓存
			if (JsonObjectFactory.isAdUpdate(jsonArray, cArray)) {
				// 清理内存和本地缓存
				mImageLoader.clearMemoryCache();
				// Both caches are cleared so images for the replaced banners are fetched again and
				// not served from the old cache.
				mImageLoader.clearDiskCache();
				/*将缓存内容为最新内容*/
				config.bannerList = config.bannerCacheList;
				// The array is parsed again so the loop below reads the newly adopted list, not
				// the old one.
				jsonArray = new JSONArray(config.bannerList);
				config.savePhotoListPreference();
			}
			// Each element must carry bannerNumber, httpUrl and imageUrl. A missing key throws,
			// and the catch ends the loop.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				BannerAdDomain bannerAd = new BannerAdDomain();
				bannerAd.setId(temp.getString("bannerNumber"));
				bannerAd.setTargetUrl(temp.getString("httpUrl"));
				bannerAd.setImgUrl(temp.getString("imageUrl"));
				bannerAd.setAd(false);
				// 添加到广告列表
				adList.add(bannerAd);
			}
		} catch (Exception e) {

		}
		// Any exception yields only the entries parsed so far. If the third of five entries lacks
		// imageUrl, two ads are returned, and a parse failure of bannerList returns an empty list.
		return adList;
	}

	/**
	 * Applies a global ImageLoader configuration: a 12 MiB LRU memory cache (12*1024*1024 =
	 * 12,582,912 bytes), a disc cache under IMAGE_CACHE_PATH, and loader threads at priority
	 * NORM_PRIORITY - 2.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity()
				.getApplicationContext(), IMAGE_CACHE_PATH);// 获取到缓存的目录地址
		// 创建配置ImageLoader(可以不用创建，有默认配置)
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// LIFO ordering makes the most recently requested image load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				// 可以通过自己的内存缓存实现 12 * 1024 * 1024
				.memoryCacheSize(12 * 1024 * 1024).discCacheSize(32 * 1024 * 1024)
				.discCacheFileCount(100)// 缓存一百张图片
				.discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.threadPriority(Thread.NORM_PRIORITY - 2)// 加载图片的线程优先级
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// 将配置的信息应用到ImageLoader当中
		ImageLoader.getInstance().init(config);
	}

	// 初始化ViewPager的数据
	private void initAdData() {
		// With no ads, only the static vp_bg image is shown, and the pager, adapter and dots are
		// left unset.
		adList = getBannerAd();

		imageViews = new ArrayList<ImageView>();
		vp_bg = (ImageView) homeView.findViewById(R.id.vp_bg);
		// An empty list takes this branch, so adViewPager stays null.
		if (adList.size() < 1) {
			vp_bg.setVisibility(View.VISIBLE);
		} else {
			dots = new ArrayList<View>();
			dotList = new ArrayList<View>();
			dot_view = (LinearLayout) homeView
					.findViewById(R.id.dot_view);
			dot0 = homeView.findViewById(R.id.v_dot0);
			dot1 = homeView.findViewById(R.id.v_dot1);
			dot2 = homeView.findViewById(R.id.v_dot2);
			dot3 = homeView.findViewById(R.id.v_dot3);
			dot4 = homeView.findViewById(R.id.v_dot4);
			dot5 = homeView.findViewById(R.id.v_dot5);
			dot6 = homeView.findViewById(R.id.v_dot6);
			dot7 = homeView.findViewById(R.id.v_dot7);
			dot8 = homeView.findViewById(R.id.v_dot8);
			dot9 = homeView.findViewById(R.id.v_dot9);
			dots.add(dot0);
			dots.add(dot1);
			dots.add(dot2);
			dots.add(dot3);
			dots.add(dot4);
			dots.add(dot5);
			dots.add(dot6);
			dots.add(dot7);
			dots.add(dot8);
			dots.add(dot9);
			// Ten dot views come from the layout, so the ad count must not exceed ten for
			// dots.get(i) below.
			adViewPager = (ViewPager) homeView.findViewById(R.id.vp);

			// The adapter reads adList and imageViews by position, so both must hold the same
			// count.
			adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器

			adViewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
			// 添加ImageView
			addDynamicView();
		}
	}

	// 添加对应页面ImageView和底部小图标
	private void addDynamicView() {
		// Builds one ImageView per ad, at the same index as adList, and starts each image load
		// asynchronously.
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView,
					options);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageViews.add(imageView);

			// Only the first adList.size() dots are made visible; the rest keep their layout
			// visibility.
			View dotView = dots.get(i);
			dotView.setVisibility(View.VISIBLE);
			dotList.add(dotView);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	private void startAd() {
		// The first advance comes one second after start, then one every four seconds on the
		// scheduler thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * Pages are the prebuilt ImageViews, and page count equals adList.size().
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The view at this position is reused and not created, so the pager adds and removes
			// the same ImageView as pages scroll.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			final BannerAdDomain bannerAd = adList.get(position);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// org.json getString turns a JSON null into the text "null", so that text is
					// treated like an absent URL, and such a banner does nothing on tap.
					if (bannerAd.getTargetUrl() != null
							&& !bannerAd.getTargetUrl().equals("")
							&& !bannerAd.getTargetUrl().equals("null")) {
						Intent intent = new Intent(getActivity(),
								E_care_HG_AdWebActivity.class);
						intent.putExtra("title", "示例应用");
						intent.putExtra("url", bannerAd.getTargetUrl());
						startActivity(intent);
					}
				}
			});

			return iv;
		}

		/**
		 * Removes the ImageView passed back by instantiateItem, so it can be added again when the
		 * page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Built without a Looper, so it is bound to the thread constructing the fragment. It moves the
	 * pager there, because ScrollTask runs on the scheduler thread and cannot touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The message content is ignored; currentItem already holds the target page.
			adViewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Only result code 0 is handled. The picker returns the chosen name in the "cityname"
		// extra, and the city list is then fetched again to match it. A picker closed without
		// a result (no data) changes nothing.
		case 0:
			if (data == null) {
				break;
			}
			// The label is set first because the city-list handler matches against its first two
			// characters.
			city_tv.setText(data.getStringExtra("cityname").toString());
			// The Dialog is shown before each request thread starts because mHandler dismisses it
			// on every reply.
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new SmbitThread()).start();
			break;
		default:
			break;
		}
	}

	public void init() {
		// Creates the loading dialog and the result handler, then binds the city button, city
		// label and nine tiles.
		Dialog = new MainDiaLogPopupwindow(getActivity());
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Dialog.dismiss();
				// The loading dialog is dismissed for every message, because each request shows it
				// before its thread starts. A message that comes after the fragment has left its
				// activity does nothing more. Codes: 0 is the city list, 3 is a failed request or
				// exception, 4 is the staff-order check.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 0:
					try {
						// ErrorCode 0 means Message holds a JSON object whose result array lists
						// cityCode and cityName pairs.
						if (jsonExchange.ErrorCode == 0) {
							mListMap = new ArrayList<HashMap<String, Object>>();
							JSONObject resultObj = new JSONObject(
									jsonExchange.Message);
							JSONArray resultList = new JSONArray(resultObj
									.get("result").toString());
							int length = resultList.length();
							for (int i = 0; i < length; i++) {
								JSONObject temp = (JSONObject) resultList
										.get(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("cityCode",
										temp.getString("cityCode"));

								map.put("cityName",
										temp.getString("cityName"));

								mListMap.add(map);
								// The text shown in city_tv is reduced to its first two
								// characters and compared with each returned cityName.
								String city = city_tv.getText().toString().substring(0, 2);
								// A label of "AB市" reduces to "AB" and matches a cityName "AB". A
								// label shorter than two characters makes substring throw, and the
								// catch stops the loop.
								if (mListMap.get(i).get("cityName")
										.toString().equals(city)) {
									
									// The user's stored city row is deleted before the insert, so
									// at most one city row per user is written here.
									CitySqliteCRUD cityCrud = new CitySqliteCRUD(getActivity());
									cityCrud.delete(userClass.getUserId());
									CityInfo newCity = new CityInfo();
									newCity.setUserId(userClass.getUserId().toString());
									newCity.setCitycode(""+temp.getString("cityCode"));
									newCity.setCityName(""+temp.getString("cityName"));
									cityCrud.insert(newCity);
									
									// After a match the label becomes the exact server name, so
									// the stored city and the label agree.
									city_tv.setText(temp.getString("cityName").toString());
								}
							}

						} else {
							Toast.makeText(getActivity(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
					break;
				// Code 3 is posted for a false State or any exception in a request thread.
				case 3:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.ehutong_http_error),
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					try {
						if (jsonExchange.ErrorCode == 0) {
							JSONObject resultObj = new JSONObject(
									jsonExchange.Message);
							JSONObject result = new JSONObject(
									resultObj.get("result").toString());
							// A value of "0" shows UntreatedPopupwindow, whose button leads to the
							// orders tab through orderListener. Any other value opens the item
							// screen for the tile that started the check.
							if (result.getString("isExistStaffOrder").equals("0")) {
								untreatedPopupwindow = new UntreatedPopupwindow(getActivity(), orderListener);
								untreatedPopupwindow.showAtLocation(getActivity().findViewById(R.id.bottomRg), Gravity.CENTER,
										0, 0);
							} else {
								// itemId is the value set by onClick before the thread began. A
								// value without a case here opens nothing.
								switch (itemId) {
								case 13:
									Intent intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "历史");
									intent.putExtra("itemId", "13");
									startActivity(intent);
									break;
								case 14:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "语文");
									intent.putExtra("itemId", "14");
									startActivity(intent);
									break;
								case 10:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "数学");
									intent.putExtra("itemId", "10");
									startActivity(intent);
									break;
								case 2:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "思想政治");
									intent.putExtra("itemId", "2");
									startActivity(intent);
									break;
								case 3:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "英语");
									intent.putExtra("itemId", "3");
									startActivity(intent);
									break;
								case 8:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "化学");
									intent.putExtra("itemId", "8");
									startActivity(intent);
									break;
								case 4:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "地理");
									intent.putExtra("itemId", "4");
									startActivity(intent);
									break;
								case 7:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "生物");
									intent.putExtra("itemId", "7");
									startActivity(intent);
									break;
								case 6:
									intent = new Intent(getActivity(),
											E_caer_Hg_Nurse_ItemActivity.class);
									intent.putExtra("itemname", "物理");
									intent.putExtra("itemId", "6");
									startActivity(intent);
									break;
								}
							}

						} else {
							Toast.makeText(getActivity(),
									jsonExchange.ErrorMessage,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};

		// Passes the current label as "location" and uses request code 0; the reply is handled in
		// onActivityResult.
		btn_city = (LinearLayout) getActivity().findViewById(R.id.btn_city);
		btn_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						E_caer_Hg_DistrictActivity.class);
				intent.putExtra("location", city_tv.getText().toString());
				startActivityForResult(intent, 0);
			}
		});
		// city_tv is looked up after the listener is set, which works because the listener reads
		// it only when clicked.
		city_tv = (TextView) getActivity().findViewById(R.id.city_tv);

		item_1 = (LinearLayout) getActivity().findViewById(R.id.item_1);
		item_1.setOnClickListener(this);
		item_2 = (LinearLayout) getActivity().findViewById(R.id.item_2);
		item_2.setOnClickListener(this);
		item_3 = (LinearLayout) getActivity().findViewById(R.id.item_3);
		item_3.setOnClickListener(this);
		item_4 = (LinearLayout) getActivity().findViewById(R.id.item_4);
		item_4.setOnClickListener(this);
		item_5 = (LinearLayout) getActivity().findViewById(R.id.item_5);
		item_5.setOnClickListener(this);
		item_6 = (LinearLayout) getActivity().findViewById(R.id.item_6);
		item_6.setOnClickListener(this);
		item_7 = (LinearLayout) getActivity().findViewById(R.id.item_7);
		item_7.setOnClickListener(this);
		item_8 = (LinearLayout) getActivity().findViewById(R.id.item_8);
		item_8.setOnClickListener(this);
		item_9 = (LinearLayout) getActivity().findViewById(R.id.item_9);
		item_9.setOnClickListener(this);
	}

	public MyLocationListenner myListener = new MyLocationListenner();
	private BaiDuPopupwindow baiDuPopupwindow = null;

	@Override
	public void onClick(View v) {
		// Every tile follows one pattern: record itemId, show the dialog, and start the order
		// check. The reply in mHandler decides whether the item screen opens.
		switch (v.getId()) {
		case R.id.item_1:
			// Tile-to-item mapping: item_1→14, item_2→13, item_3→2, item_4→6, item_5→7, item_6→4,
			// item_7→8, item_8→3, item_9→10.
			itemId = 14;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_2:
			itemId = 13;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_3:
			itemId = 2;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_4:
			itemId = 6;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_5:
			itemId = 7;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_6:
			itemId = 4;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_7:
			itemId = 8;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_8:
			itemId = 3;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		case R.id.item_9:
			itemId = 10;
			Dialog.showAtLocation(getActivity()
					.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
			new Thread(new UntreatedThread()).start();
			break;
		}
	}

	/**
	 * Posts the isExistStaffOrder reply to mHandler as code 4 for success or 3 for failure.
	 */
	public class UntreatedThread implements Runnable {
		public void run() {
			// 定义消息，用于更新UI
			android.os.Message msg = new android.os.Message();
			try {
				JSONObject jsonObject = new JSONObject();
				// The request body carries only the stored user's id.
				jsonObject.put("userId", userClass.getUserId());
				jsonExchange = JsonObjectFactory.HttpPostData(getResources()
						.getString(R.string.ehutong_url)
						+ "service/order/isExistStaffOrder", jsonObject);
				// The response is kept in jsonExchange, which mHandler reads once the message
				// arrives.
				if (jsonExchange.State) {
					msg.what = 4;
				} else if (!jsonExchange.State) {
					msg.what = 3;
				}
			} catch (Exception e) {
				msg.what = 3;
			}
			// The message is always sent, even after an exception, so the Dialog is always
			// dismissed.
			mHandler.sendMessage(msg);
		};
	}
	
	/**
	 * Switches the bottom bar to its second tab by hand. It highlights rbTwo, disables it so a
	 * second tap does nothing, re-enables the others, and replaces the content with OrderFragment.
	 */
	private OnClickListener orderListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			untreatedPopupwindow.dismiss();
			fm = getActivity().getSupportFragmentManager();
			ft = fm.beginTransaction();
			// Grey marks unselected tabs and orange the selected one.
			rbOne.setTextColor(Color.parseColor("#666666"));
			rbTwo.setTextColor(Color.parseColor("#ffa302"));
			rbThree.setTextColor(Color.parseColor("#666666"));
			OrderFragment orderfragment = new OrderFragment();
			rbOne.setChecked(false);
			rbThree.setChecked(false);
			rbTwo.setChecked(true);
			rbOne.setEnabled(true);
			rbThree.setEnabled(true);
			if (rbTwo.isChecked()) {
				rbTwo.setEnabled(false);
			}
			// Replacing android.R.id.content swaps the activity's whole content area, not just a
			// container inside this fragment.
			ft.replace(android.R.id.content, orderfragment).commit();
		}
	};

	/**
	 * Fetches the open-city list and posts code 0 on success or 3 on failure or exception. It
	 * writes the same jsonExchange field as UntreatedThread.
	 */
	public class SmbitThread implements Runnable {
		public void run() {
			// 定义消息，用于更新UI
			android.os.Message msg = new android.os.Message();
			try {
				// GET with no parameters; the matching against the label happens in mHandler.
				jsonExchange = JsonObjectFactory
						.GET(getResources().getString(R.string.ehutong_url)
								+ "service/opencity/list");
				if (jsonExchange.State) {
					msg.what = 0;
				} else if (!jsonExchange.State) {
					msg.what = 3;
				}
			} catch (Exception e) {
				msg.what = 3;
			}

			mHandler.sendMessage(msg);
		};
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The location client is stopped and the banner executor shut down on detach, so no
		// callback reaches a fragment without an activity and no thread keeps it.
		mLocClient.stop();
		scheduledExecutorService.shutdown();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is skipped without clearing isFirstLoc, so the next callback still
			// counts as the first.
			if (location == null)
				return;
			// The flag is cleared before any UI work, so only this first fix runs the branch
			// below.
			if (isFirstLoc) {
				isFirstLoc = false;
				Lat = location.getLatitude();
				Lng = location.getLongitude();
				geolat = new LatLng(Lat, Lng);
				// The popup, which leads to the district picker, appears only when latitude equals
				// Double.MIN_VALUE and no city name or code is stored.
				if(Lat == Double.MIN_VALUE && cityInfo.getCityName() == null && cityInfo.getCitycode() == null){
					baiDuPopupwindow = new BaiDuPopupwindow(getActivity(), baiduListener);
					baiDuPopupwindow.showAtLocation(getActivity()
							.findViewById(R.id.bottomRg), Gravity.CENTER, 0, 0);
				}else{
					
					// A stored city name wins over the located city; getCity depends on the
					// address data requested in initLocaion.
					if(cityInfo.getCityName() == null){
						city_tv.setText(location.getCity()); 
					}else{
						city_tv.setText(cityInfo.getCityName());
					}
					// The city list is fetched so mHandler can match the label and store the city.
					Dialog.showAtLocation(getActivity()
							.findViewById(R.id.bottomRg), Gravity.TOP, 0, 0);
					new Thread(new SmbitThread()).start();
				}
			}
		}
	}

	/**
	 * Opens the district picker without a "location" extra; its result goes through
	 * onActivityResult like the city button's.
	 */
	private OnClickListener baiduListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			baiDuPopupwindow.dismiss();
			Intent intent = new Intent(getActivity(),
					E_caer_Hg_DistrictActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * Registers myListener before start so the first fix is delivered, asks for GPS, address data
	 * and bd09ll coordinates, and repeats scans at a span of 100000.
	 */
	private void initLocaion() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(100000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Computes the next page index on the scheduler thread and leaves the page change to handler.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (adViewPager) {
				// Wraps around the list: with three images the index goes 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// Each run posts an empty message; handler reads currentItem when it runs.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}
	
	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * Index of the dot currently drawn as focused; it starts at 0 to match the first page.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {

			// Syncing currentItem makes auto-scroll continue from a page the user swiped to, not
			// from the old index.
			currentItem = position;
			BannerAdDomain domain = adList.get(position);
			// The previous dot is reset before the new one is focused, so only one dot appears
			// focused at a time.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}

}
