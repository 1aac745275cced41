/*
 * Titled list dialog built on XMgerBaseDialog. String items get an ArrayAdapter whose row layout
 * depends on the choice mode. The views are created in onCreate, and item taps go to the listener.
 * The footer's two buttons dismiss the dialog and report the checked row as a confirm or a cancel.
 * With type DIALOG_HIDE_BUTTON the footer is hidden, and tapping a row closes the dialog.
 */
package com.alterel.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerix.app.R;

/**
 * 带标题的列表对话框：普通列表、单选列表（确定/取消），或无按钮列表（点选即关闭）
 */
public class XMgerListDialog extends XMgerBaseDialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private XMgerOnListDialogButtonClickListener listener;
    private String title;
    private ListAdapter adapter;
    private int type;
    private int choiceMode;
    private ListView listView;

    public XMgerListDialog(Context context, String title, String[] items) {
        this(context, title, items, 0, ListView.CHOICE_MODE_NONE);
    }

    public XMgerListDialog(Context context, String title, String[] items, int choiceMode) {
        this(context, title, items, 0, choiceMode);
    }

    public XMgerListDialog(Context context, String title, String[] items, int type, int choiceMode) {
        // Single choice uses the checkable row layout; any other mode uses the plain row.
        this(context, title, new ArrayAdapter<String>(context, choiceMode == ListView.CHOICE_MODE_SINGLE
                ? R.layout.xmger_list_dialog_choice_item : R.layout.xmger_list_dialog_item, items), type);
        this.choiceMode = choiceMode;
    }

    /**
     * This constructor leaves choiceMode at 0, which is ListView.CHOICE_MODE_NONE, so no row can
     * be checked.
     */
    public XMgerListDialog(Context context, String title, ListAdapter adapter, int type) {
        super(context);
        this.title = title;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmger_list_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        listView = (ListView) findViewById(R.id.dialog_list);
        listView.setChoiceMode(choiceMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.dialog_left_but).setOnClickListener(this);
        findViewById(R.id.dialog_right_but).setOnClickListener(this);
        if (type == DIALOG_HIDE_BUTTON) {
            findViewById(R.id.dialog_footer).setVisibility(View.GONE);
        }
    }

    public void setOnListDialogButtonClickListener(XMgerOnListDialogButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The listener is told before a button-less dialog dismisses itself.
            listener.onItemClick(parent, view, position, id);
        }
        if (type == DIALOG_HIDE_BUTTON) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Without single choice, or with no row checked, this is ListView.INVALID_POSITION.
        int which = listView.getCheckedItemPosition();
        if (listener == null) {
            return;
        }
        // The right button confirms; the left button, or any other view using this listener,
        // cancels.
        if (v.getId() == R.id.dialog_right_but) {
            listener.onConfirmClick(which);
        } else {
            listener.onCancelClick(which);
        }
    }

    public interface XMgerOnListDialogButtonClickListener {
        /** which: 单选模式下选中的行，未选为 -1 */
        void onConfirmClick(int which);

        void onCancelClick(int which);

        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
