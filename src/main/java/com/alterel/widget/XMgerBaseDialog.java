/*
 * Base dialog that always uses xmger_dialog_theme and, on show, sizes its window to nine tenths of
 * the display width. dismiss() is ignored until show() has been called once.
 */
package com.alterel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.renlerix.app.R;

public class XMgerBaseDialog extends Dialog {

    protected XMgerBaseDialog(Context context, int theme) {
        // The theme argument is ignored; every instance gets xmger_dialog_theme.
        super(context, R.style.xmger_dialog_theme);
        this.context = context;
    }

    /**
     * Don't display any button
     */
    public static final int DIALOG_HIDE_BUTTON = 1;
    /**
     * Display a confirm button
     */
    public static final int DIALOG_CONFIRM_BUTTON = 2;


    private boolean isShown;
    protected Context context;

    public XMgerBaseDialog(Context context) {
        this(context, 0);
    }

    @Override
    public void show() {
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // Multiplying before dividing keeps integer precision: a 1080-pixel display gives 1080
            // * 9 / 10 = 972.
            localLayoutParams.width = display.getWidth() * 9 / 10;
            getWindow().setAttributes(localLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShown = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // isShown is never reset, so after the first show every dismiss call passes through.
        if (isShown) {
            super.dismiss();
        }
    }
}
