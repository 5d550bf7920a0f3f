package com.belreRex.parents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application class. It keeps the application context for the config stores (AppConfig,
 * AppConfigPG), a list of screens that can be closed together, and the crash handler that shows
 * E_care_HG_CrashView.
 */
public class App extends Application {

	private static final String TAG = "App";

	/**
	 * Set in onCreate, before any activity starts. AppConfig and AppConfigPG open their
	 * preferences through it.
	 */
	public static Context appContext;

	private static App instance;

	/**
	 * Screens registered with addActivity. Weak references, because nothing removes an entry when
	 * its screen closes.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		// The image loader is not set up here: the home page sets it up with its own cache
		// configuration, and a second init would be ignored.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	/**
	 * The application instance stored in onCreate.
	 */
	public static App getInstances() {
		return instance;
	}

	/**
	 * Adds a screen to the list that exit() closes.
	 */
	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every listed screen that is still open and empties the list. The process keeps
	 * running, so a screen started just before this call still shows.
	 */
	public void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * On an uncaught exception it logs the error, opens the crash notice in a new task (whose
	 * confirm button reopens the home page) and ends the broken process.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
			try {
				Intent intent = new Intent(appContext, E_care_HG_CrashView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				appContext.startActivity(intent);
			} catch (Throwable e) {
				Log.e(TAG, "could not open the crash notice", e);
			}
			Process.killProcess(Process.myPid());
		}
	}
}
