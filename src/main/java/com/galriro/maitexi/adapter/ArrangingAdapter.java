package com.galriro.maitexi.adapter;

import android.content.Context;

import com.galriro.maitexi.bean.OrderBean;

import java.util.List;

/**
 * Rows of the orders being arranged: DriverArriveAdapter's rows, whose tv_delete is the cancel
 * button handed to the callback with the row position and its order.
 */
public class ArrangingAdapter extends DriverArriveAdapter {

    public ArrangingAdapter(Context context, List<OrderBean> data, OnClickListener callback) {
        super(context, data, callback);
    }
}
