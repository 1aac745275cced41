/*
 * Base class for popup menus that wraps a content view in a focusable PopupWindow sized to its
 * content. Subclasses call initPopupMenu before any show call, because popupWindow is null until
 * then.
 */
package com.alterel.widget.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出菜单：把一个视图放进点外部即关闭的 PopupWindow
 */
public class XMgerBasePopupMenu {

    protected PopupWindow popupWindow;

    public void initPopupMenu(View content, int animStyle) {
        // The final true makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(animStyle);
        // A transparent background drawable is set so that outside touches and back can close the
        // popup on platform versions that require a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the popup relative to the parent's window using only the gravity, with no x or y
     * offset.
     */
    public void show(View parent, int gravity) {
        popupWindow.showAtLocation(parent, gravity, 0, 0);
    }
}
