/*
 * Process-wide holder for four JSON-array strings kept in the same "status" preferences file that
 * AppConfig uses. sharedInstance refreshes every field from storage, and each of the two save
 * methods persists its own pair of keys.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfigPG {
	private static AppConfigPG _config = null;
	
	public String bannerList = "[]";
	public String advertList = "[]";
	public String bannerCacheList = "[]";
	public String advertCacheList = "[]";
	
	public static AppConfigPG sharedInstance()
	{
		// Every call rereads all four keys and discards unsaved field edits. Absent keys fall back
		// to the empty array "[]".
		if(_config == null)
		{
			_config = new AppConfigPG();
		}
		
		SharedPreferences settings = App.appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
		
		_config.bannerList = settings.getString("bannerList", "[]");
		_config.advertList = settings.getString("advertList", "[]");
		_config.bannerCacheList = settings.getString("bannerCacheList", "[]");
		_config.advertCacheList = settings.getString("advertCacheList", "[]");

		
		return _config;
	}
	
	/**
	 * Writes only the banner and advert lists; cachePhotoListPreference saves the cache pair
	 * separately.
	 */
	public void savePhotoListPreference()
	{
		SharedPreferences settings = App.appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("bannerList", bannerList);
		editor.putString("advertList", advertList);
		editor.commit();
	}
	
	public void cachePhotoListPreference()
	{
		SharedPreferences settings = App.appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("bannerCacheList", bannerCacheList);
		editor.putString("advertCacheList", advertCacheList);
		editor.commit();
	}

}
