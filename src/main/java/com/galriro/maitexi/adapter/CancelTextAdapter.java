package com.galriro.maitexi.adapter;

import android.content.Context;

import com.galriro.maitexi.bean.CancelTextBean;

import java.util.List;

/**
 * Cancel reasons, shown and ticked as KfSjAdapter shows review reasons; the callback gets each
 * row's text view with the reason as args[0].
 */
public class CancelTextAdapter extends KfSjAdapter {

    public CancelTextAdapter(Context context, List<CancelTextBean> data, OnClickListener callback) {
        super(context, data, 0, callback);
    }
}
