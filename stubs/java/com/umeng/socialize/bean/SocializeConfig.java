// Stand-in for Umeng social's SocializeConfig: the share service's settings.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    /** Sharing goes through the system share sheet, which needs no platform sign-on, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
