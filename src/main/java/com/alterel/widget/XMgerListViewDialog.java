/*
 * Lists an adapter's rows in a list dialog with its buttons hidden and hands each tapped row to a
 * listener the caller sets; the caller is the one who closes the dialog.
 */
package com.alterel.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 无按钮的列表选择对话框，点选的行交给调用者（由调用者关闭）
 */
public class XMgerListViewDialog extends XMgerListDialog {

    private AdapterView.OnItemClickListener itemListener;

    public XMgerListViewDialog(Context context, ListAdapter adapter, String title) {
        super(context, title, adapter, DIALOG_HIDE_BUTTON);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made before a listener is set are ignored, and nothing here dismisses the dialog.
        if (itemListener != null) {
            itemListener.onItemClick(parent, view, position, id);
        }
    }
}
