// Stand-in for the Umeng update SDK: every check answers "no update" (UpdateStatus.No), later on the main thread; no dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The installed version is always the newest one here. A check made by update or forceUpdate
 * reports UpdateStatus.No to the listener set at that moment, posted to the main looper, so it
 * never runs inside the call. The dialog listener is only kept: without an update there is no
 * dialog and so no button to report.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;
	private static boolean updateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	/**
	 * Only an UpdateStatus.Yes result carries a response to show, and this service never gives
	 * one, so there is nothing to show.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}
}
