/*
 * Supplies defaults to list adapters: the item id equals the position, and getItem returns null
 * unless a subclass overrides it.
 */
package com.galriro.maitexi.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

}
