/*
 * Lazily creates one shared instance and loads two Typefaces from assets on the first getInstance
 * call. It uses double-checked locking on a static lock object, and later calls do not use their
 * context. Both getters return faces loaded from the same asset path.
 */
package com.alterel.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 管理字体库类型,外部直接调用
 */
public class XMgerFontTypeManager {

    private static Object object = new Object();
    private static XMgerFontTypeManager manage = null;
    private static Typeface typeface_thin = null;
    private static Typeface typeface_light = null;

    private XMgerFontTypeManager() {

    }

    public static XMgerFontTypeManager getInstance(Context context) {
        if (manage == null) {
            synchronized (object) {
                if (manage == null) {
                    manage = new XMgerFontTypeManager();
                    // Runs only inside the lock on the first call, so each face is read from
                    // assets once per process.
                    typeface_thin = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
                    typeface_light = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
                }
            }
        }
        return manage;
    }

    public Typeface getThinType() {
        return typeface_thin;
    }

    public Typeface getLightType() {
        return typeface_light;
    }

}
