/*
 * Lists SearchData locations held in BaseGroupAdapter's mGroup, showing each name and, when
 * present, its address. getView recycles rows through a ViewHolder held in the tag. The data
 * itself is managed by the base class.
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

public class LocSearchAdapter extends BaseGroupAdapter<SearchData> {
    private Context        mContext;
    private LayoutInflater mInflater;

    public LocSearchAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
        // mGroup comes from BaseGroupAdapter, and position must fall within its size.
        SearchData searchData = mGroup.get(position);

        holder.text.setText(searchData.getName());
        // Hides the address line when it is empty and shows it otherwise, resetting a recycled row
        // either way.
        if (TextUtil.isEmpty(searchData.getAddress())) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
        }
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
