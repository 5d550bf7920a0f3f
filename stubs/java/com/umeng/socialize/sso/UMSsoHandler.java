// Stand-in for the Umeng share SDK's platform handler: records its app id and key, and adding it makes its platform available to the share panel.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public abstract class UMSsoHandler {

	private static final Map<SHARE_MEDIA, UMSsoHandler> added = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

	private final String appId;
	private final String appKey;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** The platform this handler serves, as it is set up now. */
	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		synchronized (added) {
			added.put(getPlatform(), this);
		}
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.containsKey(platform);
		}
	}
}
