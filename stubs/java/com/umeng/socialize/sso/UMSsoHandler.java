// Stand-in for Umeng social's UMSsoHandler: a platform's single-sign-on, handed the result of its authorisation activity.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
