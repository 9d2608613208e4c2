package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;

import java.util.List;

/**
 * Rows of the orders being arranged: DriverArriveAdapter's rows, whose tv_delete here is the
 * cancel button, handed to the callback with the row position and its order.
 */
public class ArrangingAdapter extends DriverArriveAdapter {

    public ArrangingAdapter(Context context, List<OrderBean> data, OnClickListener callback) {
        super(context, data, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tv_delete)).setText(R.string.cancel_car);
        return view;
    }
}
