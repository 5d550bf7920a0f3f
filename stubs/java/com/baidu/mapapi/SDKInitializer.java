// Stand-in for the Baidu map SDK's initializer: the local stand-ins need no setup, so it only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		appContext = context == null ? null : context.getApplicationContext();
	}
}
