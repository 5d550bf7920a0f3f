// Stand-in for the Baidu location SDK's client: start() reports the position set in location.properties (no fix when unset) to the registered listeners, later on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One fix per start(), posted to the main looper so that it never arrives inside start() and
 * listeners may touch views. stop() drops a fix not yet delivered. The settings are read at each
 * start(): the file location.properties next to this class on the classpath, then the system
 * properties baidu.location.latitude, .longitude and .city.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";
	private static final String SETTINGS = "location.properties";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(deliver);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}

	private static BDLocation readLocation() {
		Properties settings = loadSettings();
		String lat = setting(settings, "latitude");
		String lng = setting(settings, "longitude");
		if (lat == null) {
			return BDLocation.noFix();
		}
		try {
			double latitude = Double.parseDouble(lat);
			double longitude = lng == null ? 0 : Double.parseDouble(lng);
			return new BDLocation(latitude, longitude, setting(settings, "city"));
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad latitude/longitude in " + SETTINGS + ": " + lat + ", " + lng);
			return BDLocation.noFix();
		}
	}

	/** The value of key, with a system property taking precedence; null when missing or empty. */
	private static String setting(Properties settings, String key) {
		String value = System.getProperty("baidu.location." + key);
		if (value == null) {
			value = settings.getProperty(key);
		}
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return value.trim();
	}

	private static Properties loadSettings() {
		Properties settings = new Properties();
		InputStream in = LocationClient.class.getResourceAsStream(SETTINGS);
		try {
			if (in == null) {
				Log.w(TAG, SETTINGS + " not found; reporting no fix");
				return settings;
			}
			settings.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + SETTINGS, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return settings;
	}
}
