/*
 * Shares a single text, the title, a space, then the link, through the Umeng controller. All the
 * work happens in the constructor, so creating the object opens the board.
 */
package com.alterel.eitte;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Opens the Umeng share board for a link with its title.
 */
public class UmengShare {

    public UmengShare(Activity activity, String url, String title) {
        UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
        controller.setShareContent(title + " " + url);
        controller.openShare(activity, false);
    }
}
