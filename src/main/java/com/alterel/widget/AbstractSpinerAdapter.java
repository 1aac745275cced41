/*
 * Base list adapter for the drop-down. Each row is a TextView showing String.valueOf(item), and
 * the row at selIndex is painted grey.
 */
package com.alterel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的列表适配器，选中行高亮
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items = new ArrayList<T>();
    private int selIndex;

    public AbstractSpinerAdapter(Context context) {
        this.context = context;
    }

    public void refreshData(List<T> items, int selIndex) {
        // Keeps the caller's list itself, so later changes to it appear after the next notify. A
        // selIndex outside the list, such as -1, highlights nothing.
        this.items = items;
        this.selIndex = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.xmger_list_dialog_item, parent, false));
        view.setText(String.valueOf(getItem(position)));
        // The background is set on every call, because a recycled row may still carry the
        // highlight of another position.
        view.setBackgroundColor(position == selIndex ? 0xFFDDDDDD : 0x00000000);
        return view;
    }

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }
}
