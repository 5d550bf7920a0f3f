// Stand-in for the Umeng push registration: the device token is a stable id made from the app's package name.
package com.umeng.message;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	/**
	 * The same app on any device gets the same token, so a backend can store it like a real one.
	 */
	public static String getRegistrationId(Context context) {
		String seed = "push-token:" + context.getPackageName();
		try {
			return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString().replace("-", "");
		} catch (UnsupportedEncodingException e) {
			return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
		}
	}
}
