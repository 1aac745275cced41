/*
 * Builds text item views for the wheel. Subclasses supply getItemText, and getItem turns each
 * index into a TextView with that text and the current text colour. Observers are kept in a
 * DataSetObservable, and registering or unregistering goes straight to it.
 */
package com.alterel.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字项的滚轮适配器：子类给出项数和每项文字，项视图取自 itemResource（根须为 TextView）
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int textColor = 0xFF101010;
    /**
     * Layout to inflate for each item. 0 means none, and a centred plain TextView is made instead.
     */
    private int itemResource;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; any view passed in must be a TextView, or the cast
        // fails.
        TextView view = (TextView) convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = (TextView) LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                view = new TextView(context);
                view.setGravity(Gravity.CENTER);
            }
        }
        // Text and colour are set on every call, so a reused view shows its new index and picks up
        // a colour changed after it was created.
        view.setText(getItemText(index));
        view.setTextColor(textColor);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
