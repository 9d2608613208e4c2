package com.galriro.maitexi.adapter;

import android.content.Context;

import com.galriro.maitexi.bean.NationalityBean;

import java.util.List;

/**
 * Nationality list with a letter header over each group, keyed on getN().
 */
public class NationAdapter extends SectionAdapter<NationalityBean> {

    /**
     * The list is kept by reference and must not be null, because getCount() calls size() on it.
     */
    public NationAdapter(Context mContext, List<NationalityBean> list) {
        super(mContext, list);
    }

    @Override
    protected String getKey(NationalityBean item) {
        return item.getN();
    }
}
