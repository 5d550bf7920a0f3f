/*
 * On any broadcast delivered to it, this receiver creates a WeChat API object and registers the
 * app with WeChat.
 */
package com.belreRex.parents.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{


	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The app ID is passed to registerApp below, not at creation.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		//向微信注册应用
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

}
