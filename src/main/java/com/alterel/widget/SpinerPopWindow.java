/*
 * Popup that lists strings in a NormalSpinerAdapter inside a ListView. refreshData passes the rows
 * and the highlighted index on, and a tap closes the popup and reports the row position to the
 * IOnItemSelectListener.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 下拉选择弹窗：点选一行后关闭并把行号交给监听者
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private NormalSpinerAdapter adapter;
    private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

    public SpinerPopWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new NormalSpinerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The popup is focusable, touchable outside and has a background, so a tap outside or the
        // back key closes it. Older Android versions ignore outside touches when there is no
        // background.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void refreshData(List<String> list, int selIndex) {
        adapter.refreshData(list, selIndex);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the listener runs; position is the index into the list given to
        // refreshData.
        dismiss();
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }
}
