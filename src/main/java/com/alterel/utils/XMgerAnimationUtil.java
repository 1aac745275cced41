/*
 * Plays the slide-out-right animation as an activity closes; call it right after finish().
 */
package com.alterel.utils;

import android.app.Activity;

import com.renlerix.app.R;

public class XMgerAnimationUtil {

    /** The closing animation the base activities use: slide out to the right. */
    public static void finishActivityAnimation(Activity activity) {
        activity.overridePendingTransition(0, R.anim.base_slide_right_out);
    }
}
