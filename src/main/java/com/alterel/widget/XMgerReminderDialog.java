/*
 * Confirm-only alert dialog built on XMgerAlertDialog with the title and message left blank, to be
 * filled in after show. It adapts the parent's two-callback listener to a single confirm callback.
 */
package com.alterel.widget;

import android.content.Context;

/**
 * 只有一个确定按钮的提示对话框（先 show，再设标题和内容）
 */
public class XMgerReminderDialog extends XMgerAlertDialog {

    public XMgerReminderDialog(Context context) {
        super(context, "", "", DIALOG_CONFIRM_BUTTON);
    }

    public void setOnMessageDialogClickListen(final XMgerReminderDialogClickListener listener) {
        setOnDialogButtonClickListener(new XMgerOnDialogButtonClickListener() {
            // The cancel callback is deliberately left empty because this dialog type has only a
            // confirm button.
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {
                // The listener is called without a null check, so a non-null listener must be
                // passed in.
                listener.onConfirmClick();
            }
        });
    }

    public interface XMgerReminderDialogClickListener {
        void onConfirmClick();
    }
}
