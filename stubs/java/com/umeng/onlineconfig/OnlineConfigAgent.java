// Stand-in for the Umeng online config SDK: an update request is accepted and no remote parameter is fetched.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

	private static OnlineConfigAgent instance;

	private OnlineConfigAgent() {
	}

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null) {
			instance = new OnlineConfigAgent();
		}
		return instance;
	}

	public void updateOnlineConfig(Context context) {
	}
}
