/*
 * Subclasses the social library's WXCallbackActivity and keeps its callback handling unchanged.
 */
package com.renlerix.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
		
}
