/*
 * Process-wide holder for two integer flags kept in the "status" preferences file. Each
 * sharedInstance call reads them from storage, and savePreference writes both back.
 */
package com.belreRex.parents;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
	private static AppConfig _config = null;
	
	public int status = -1;
	public int Onestatus = -1;
	
	public static AppConfig sharedInstance()
	{
		// The instance is created only once, but both fields are reloaded on every call, so
		// unsaved edits to a held instance are overwritten. Missing keys give -1.
		if(_config == null)
		{
			_config = new AppConfig();
		}
		
		SharedPreferences settings = App.appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
		
		_config.status = settings.getInt("status", -1);
		_config.Onestatus = settings.getInt("Onestatus", -1);
		
		return _config;
	}
	
	public void savePreference()
	{
		SharedPreferences settings = App.appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("status", status);
		editor.putInt("Onestatus", Onestatus);
		editor.commit();
	}

}
