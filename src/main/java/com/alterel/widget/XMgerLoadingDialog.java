/*
 * Modal loading dialog whose only content is a ProgressBar; touching outside the dialog does not
 * close it.
 */
package com.alterel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.renlerix.app.R;

/**
 * 数据加载中的转圈对话框
 */
public class XMgerLoadingDialog extends Dialog {

    public XMgerLoadingDialog(Context context) {
        super(context, R.style.xmger_dialog_theme);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
