/*
 * Renders OrderView items as ListView rows showing date, start, end and a price in USD per
 * vehicle. Each row's book button is passed to the caller's callback with the position and the
 * item. Rows are recycled, and their views are cached in a ViewHolder held in the tag. A null data
 * list is replaced by an empty one.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderView;

import java.util.ArrayList;
import java.util.List;

public class HongKongOrderAdapter extends MyBaseAdapter {
    private Context		mContext;
    private List<OrderView> mOrders;
    private OrderView       mOrder;
    private OnClickListener callback;

    public HongKongOrderAdapter(Context context, List<OrderView> data, OnClickListener callback) {
        this.callback = callback;
        mContext = context;
        if (data != null) {
            mOrders = data;
        } else {
            mOrders = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {

        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_hong_kong, null);
        }
        ViewHolder viewHolder = getViewHolder(convertView);
        mOrder = mOrders.get(position);

        viewHolder.mTvDate.setText(mOrder.getDate());
        viewHolder.mTvStart.setText(mOrder.getStart());

        viewHolder.mTvEnd.setText(mOrder.getEnd());
        // The price is wrapped in fixed text. For example, a price of 80 displays as "USD80/  per
        // vehicle".
        viewHolder.mTvPrice.setText("USD" + mOrder.getPrice() + "/  per vehicle");
        // The button is passed with the Type.type_2 constant. Because the callback runs on every
        // bind, it always gets the current position and item for a recycled row.
        callback.callback(viewHolder.mTvPay, position, OnClickListener.Type.type_2, mOrder);
        return convertView;
    }


    /**
     * Builds the holder on a row's first use and stores it in the tag, so later rebinds skip the
     * view lookups.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    private final class ViewHolder {

        private TextView mTvDate, mTvStart, mTvEnd, mTvPrice;
        private Button mTvPay;

        public ViewHolder(View view) {
            mTvDate = (TextView) view.findViewById(R.id.tv_date);
            mTvStart = (TextView) view.findViewById(R.id.tv_start_address);
            mTvEnd = (TextView) view.findViewById(R.id.tv_end_address);
            mTvPrice = (TextView) view.findViewById(R.id.tv_price);
            mTvPay = (Button) view.findViewById(R.id.book);
        }
    }

}
