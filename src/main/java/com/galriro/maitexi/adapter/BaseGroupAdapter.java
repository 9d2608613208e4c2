package com.galriro.maitexi.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for list adapters whose rows are the elements of mGroup. It starts empty; setGroup swaps
 * in a new list and redraws.
 */
public abstract class BaseGroupAdapter<T> extends MyBaseAdapter {
    protected List<T> mGroup = new ArrayList<>();

    public BaseGroupAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }

    @Override
    public T getItem(int position) {
        return mGroup.get(position);
    }

    public void setGroup(List<T> group) {
        mGroup = group;
        notifyDataSetChanged();
    }
}
