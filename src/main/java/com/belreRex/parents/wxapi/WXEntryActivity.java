/*
 * Empty subclass whose WeChat callback handling all comes from the Umeng social library.
 */
package com.belreRex.parents.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{
    
}
