package com.galriro.maitexi.adapter;

import android.content.Context;

import com.galriro.maitexi.bean.PhoneAreaBean;

import java.util.List;

/**
 * Phone area list with a letter header over each group, keyed on the area's name; a row shows
 * the name and its dialling code.
 */
public class AreaAdapter extends SectionAdapter<PhoneAreaBean> {

    public AreaAdapter(Context context, List<PhoneAreaBean> list) {
        super(context, list);
    }

    @Override
    protected String getKey(PhoneAreaBean item) {
        return item.getName();
    }

    @Override
    protected String getLabel(PhoneAreaBean item) {
        return item.getName() + " +" + item.getIndex();
    }
}
