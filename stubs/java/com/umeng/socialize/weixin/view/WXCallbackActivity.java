// Stand-in for Umeng social's WXCallbackActivity: the activity WeChat calls back into (a plain Activity).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
