// Stand-in for the WeChat SDK's API object: only app registration, which always succeeds.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
