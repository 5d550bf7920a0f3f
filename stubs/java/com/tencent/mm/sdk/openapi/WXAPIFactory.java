// Stand-in for the WeChat SDK's factory: hands out an API object that accepts every registration and talks to no WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI(appId);
	}

	private static class LocalWXAPI implements IWXAPI {
		private String appId;

		LocalWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}
	}
}
