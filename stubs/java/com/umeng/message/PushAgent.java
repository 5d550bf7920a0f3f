// Stand-in for the Umeng push SDK: enabling push is accepted and no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}
}
