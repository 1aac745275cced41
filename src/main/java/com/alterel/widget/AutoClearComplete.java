/*
 * Auto-complete field that puts a clear icon into its right compound drawable while it holds text,
 * removes it when empty, and clears itself when a touch ends over that icon.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带清除按钮的自动完成输入框：有内容时右侧显示 ×，点它清空
 */
public class AutoClearComplete extends AutoCompleteTextView implements TextWatcher {

    private Drawable clearIcon;

    public AutoClearComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // The icon is a square as tall as the text size, e.g. 42 px text gives a 42x42 icon.
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        showClearIcon();
    }

    private void showClearIcon() {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the icon's left edge to the view's right edge: width 400, right
        // padding 10 and icon 42 give x above 348. The up event is consumed, and setText then
        // hides the icon via afterTextChanged.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void afterTextChanged(Editable s) {
        showClearIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
