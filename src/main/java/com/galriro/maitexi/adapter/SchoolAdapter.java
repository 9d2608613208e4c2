/*
 * Shows schools in rows of the item_city layout, with each school's name in the title view and its
 * getId() value in the catalog view. The list is stored by reference. updateListView swaps in a
 * new list and calls notifyDataSetChanged so the attached view redraws.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.SchoolBean;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    private List<SchoolBean> list = null;
    private Context mContext;

    public SchoolAdapter(Context mContext, List<SchoolBean> list) {
        this.mContext = mContext;
        this.list = list;

    }

    public void updateListView(List<SchoolBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are just positions, so they do not stay with a school when the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final SchoolBean mContent = list.get(position);
        // A fresh row gets a new holder stored as its tag; a reused row takes its holder back from
        // the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        viewHolder.tvLetter.setText(this.list.get(position).getId());
        return view;
    }

    /**
     * Holds the two text views found once per inflated row.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    private String getAlpha(String name) {
        String str = name.trim().substring(0, 1).toUpperCase();
        if (str.matches("[A-Z]")) {
            return str;
        } else {
            return "#";
        }
    }
}
