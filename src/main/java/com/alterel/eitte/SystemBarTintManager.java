/*
 * The constructor does the work when the window is already flagged for a translucent status bar.
 * It adds a hidden view, as tall as the status bar, at the top of the decor view, and the two
 * setters then show that view and set its background. On any other window no view is made and both
 * setters do nothing, so the flag must be set before construction.
 */
package com.alterel.eitte;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的状态栏着色：在窗口顶部状态栏的位置放一条可着色的视图
 */
public class SystemBarTintManager {

    private View statusBarView;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Height comes from the platform's status_bar_height dimension, and is 0 when that
        // resource is not found.
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        statusBarView = new View(activity);
        statusBarView.setVisibility(View.GONE);
        ((ViewGroup) window.getDecorView()).addView(statusBarView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(res);
        }
    }
}
