/*
 * Fills a grid with saved light colours. Each cell shows a button painted in the item's colour
 * with the item's name below it, and cell views are reused through a tagged holder.
 */
package com.alterel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.domain.LightColorItem;

import java.util.List;

public class XMgerLightColorFavorAdapter extends BaseAdapter
{

    Context mContext;

    LayoutInflater mInflater;

    private List<LightColorItem> lightColorList;

    public XMgerLightColorFavorAdapter(Context context, List<LightColorItem> lightColorList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.lightColorList = lightColorList;
    }

    @Override
    public int getCount()
    {
        return lightColorList != null ? lightColorList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return lightColorList != null ? lightColorList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Keeps the button and label looked up once per inflated cell so recycled cells skip
     * findViewById.
     */
    public static class ViewHolder
    {
        public Button mFavorBtn;

        public TextView mFavorHintTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // New cells are inflated and tagged with a fresh holder; recycled cells must already carry
        // that holder in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.light_color_favor_gridview_item, null);
            holder.mFavorBtn = (Button) convertView.findViewById(R.id.light_color_favor_btn);
            holder.mFavorHintTv = (TextView) convertView.findViewById(R.id.light_color_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The colour is passed straight to setBackgroundColor, so getColor must be a packed ARGB
        // int, for example 0xFFFF0000 for opaque red.
        holder.mFavorBtn.setBackgroundColor(lightColorList.get(position).getColor());
        holder.mFavorHintTv.setText(lightColorList.get(position).getName());

        return convertView;
    }

}
