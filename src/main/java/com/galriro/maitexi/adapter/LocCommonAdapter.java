/*
 * Lists SearchData locations in a ListView, showing each name with its address below. getView
 * recycles rows through a ViewHolder held in the tag and hides the address line when it is empty.
 * The list given to the constructor is used as is, so it must not be null.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.SearchData;
import com.galriro.maitexi.util.TextUtil;

import java.util.List;

public class LocCommonAdapter extends MyBaseAdapter {
    private Context             mContext;
    private LayoutInflater      mInflater;
    private List<SearchData> mGroup;

    public LocCommonAdapter(Context context, List<SearchData> data) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGroup = data;
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }


    /**
     * Overrides the base getItem so callers get the SearchData at that position instead of null.
     */
    public SearchData getItem(int position) {
        return mGroup.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_location, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchData searchData = mGroup.get(position);

        holder.text.setText(searchData.getName());
        // Visibility is set in both branches, so a recycled row that had no address shows the line
        // again for an item that has one.
        if (TextUtil.isEmpty(searchData.getAddress())) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
        }
        // Set even when the line is hidden, which keeps the view's text in step with the current
        // item.
        holder.name.setText(searchData.getAddress());

        return convertView;
    }

    class ViewHolder {
        TextView text;
        TextView name;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.tv_item_location_search);
            name = (TextView) view.findViewById(R.id.tv_item_location_address);
        }
    }


}
