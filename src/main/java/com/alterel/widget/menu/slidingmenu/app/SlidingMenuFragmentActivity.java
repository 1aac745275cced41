/*
 * FragmentActivity that puts a SlidingMenu in as the window's content. Layouts passed to
 * setContentView become the sliding front view, and setBehindContentView supplies the menu behind
 * it. Both go through getSlidingMenu, which creates the menu and installs it on first use.
 */
package com.alterel.widget.menu.slidingmenu.app;

import android.view.View;

import com.alterel.activity.XMgerFragmentActivity;
import com.alterel.widget.menu.slidingmenu.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容放在菜单前面，
 * setBehindContentView 的布局作菜单。两者在 onCreate 之前调用也可以。
 */
public class SlidingMenuFragmentActivity extends XMgerFragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            // Calls the superclass setContentView directly, because this class's override would
            // send the SlidingMenu back into setContent.
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root element's layout_ parameters are ignored and
        // SlidingMenu measures it to its own full size.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        // Replaces any earlier menu view, because setMenu removes the previous one.
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    /** 窗口无标题栏，菜单总是连同整个内容一起滑动 */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }
}
