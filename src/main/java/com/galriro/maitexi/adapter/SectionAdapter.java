package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galriro.maitexi.R;
import java.util.List;

/**
 * A list with a letter header over each group: the nationality, phone area and city pickers. The
 * list must already be sorted (SectionComparator) so that keys with the same first character sit
 * next to each other, and every key from getKey must be non-empty.
 */
public abstract class SectionAdapter<T> extends BaseAdapter implements SectionIndexer {
    private List<T> list = null;
    private Context mContext;

    /**
     * The list is kept by reference and must not be null, because getCount() calls size() on it.
     */
    public SectionAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        this.list = list;

    }

    /**
     * Swaps in a new list and redraws. A search filter can pass a subset here.
     */
    public void updateListView(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final T mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The section is the char code of the key's first character, e.g. "China" gives 67.
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(getKey(mContent).substring(0, 1).toUpperCase());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(getLabel(this.list.get(position)));
        return view;

    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first row whose upper-cased first char equals sectionIndex,
        // or -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getKey(list.get(i));
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getKey(list.get(position)).charAt(0);
    }

    private String getAlpha(String name) {
        String str = name.trim().substring(0, 1).toUpperCase();
        if (str.matches("[A-Z]")) {
            return str;
        } else {
            return "#";
        }
    }

    /**
     * The text the list is sorted and grouped by.
     */
    protected abstract String getKey(T item);

    /**
     * The text a row shows; the key unless a subclass shows something else.
     */
    protected String getLabel(T item) {
        return getKey(item);
    }
}
