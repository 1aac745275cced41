package com.alterel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.utils.XMgerColorsUtils;

/**
 * This class provide function about ListView Adapter, we can use it to
 * generate ListView and components.
 */
public class XMgerListViewAdapter extends BaseAdapter
{

    private Context context;

    private String[] items;

    private int colorId;

    private int textSize;

    /**
     * XMgerListViewAdapter Constructor.
     * 
     * @param context
     *            the context of Application
     * @param items
     *            the array string items
     */
    public XMgerListViewAdapter(Context context, String[] items) {
        // The defaults are R.color.common_white as the colour argument and text size 16 in the
        // TextView default unit, scaled sp.
        this(context, items, R.color.common_white, 16);
    }

    /**
     * Create XMgerListViewAdapter instance.
     * 
     * @param context
     *            context.
     * @param items
     *            item of ListView.
     * @param colorId
     *            item text color id.
     * @param textSize
     *            item text size.
     */
    public XMgerListViewAdapter(Context context, String[] items, int colorId, int textSize) {
        this.context = context;
        this.items = items;
        this.colorId = colorId;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        // items must be non-null.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built for every row, and convertView is never reused.
        TextView tv_text = new TextView(context.getApplicationContext());
        tv_text.setText(items[position]);
        tv_text.setTextColor(context.getResources().getColor(colorId));
        tv_text.setTextSize(textSize);
        /**
         * Set the center of the item
         */
        tv_text.setGravity(Gravity.CENTER);

        tv_text.setPadding(XMgerColorsUtils.px2dip(context, 15.0F), XMgerColorsUtils.px2dip(context, 40.0F),
                XMgerColorsUtils.px2dip(context, 15.0F), XMgerColorsUtils.px2dip(context, 40.0F));
        return tv_text;
    }
}
