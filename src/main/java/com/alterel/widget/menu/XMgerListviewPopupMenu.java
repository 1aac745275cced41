/*
 * Drop-down menu whose rows are the strings of an array resource, shown in a white ListView inside
 * the base PopupWindow. A row tap closes the popup and then reports the tapped view and its
 * position to the listener.
 */
package com.alterel.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlerix.app.R;

/**
 * 导航栏右侧“更多”下拉菜单，菜单项来自字符串数组资源
 */
public class XMgerListviewPopupMenu extends XMgerBasePopupMenu implements AdapterView.OnItemClickListener {

    private XMgerOnMenuItemClickListener listener;

    public XMgerListviewPopupMenu(Context context, int arrayRes) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // Each row is inflated from xmger_list_dialog_item, and positions follow the order of the
        // string array.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.xmger_list_dialog_item,
                context.getResources().getStringArray(arrayRes)));
        listView.setOnItemClickListener(this);
        initPopupMenu(listView, android.R.style.Animation_Dialog);
        // A fixed width from popmenu_width replaces the WRAP_CONTENT width set in initPopupMenu.
        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popmenu_width));
    }

    public void setOnMenuItemClickListener(XMgerOnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Drops down below the anchor view, unlike the base show, which places the popup by
        // gravity.
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the callback, so the listener can open other UI without
        // this popup in the way.
        popupWindow.dismiss();
        if (listener != null) {
            listener.onMenuItemClick(view, position);
        }
    }

    public interface XMgerOnMenuItemClickListener {
        void onMenuItemClick(View view, int position);
    }
}
