/*
 * Fills item_order_refunded rows from refunded orders, in the same way as the other order
 * adapters. Each row view caches a ViewHolder in its tag and is filled from the order at that
 * position. The delete view and the tv_pay view are then handed to the listener for the current
 * order. The list is held by reference; a null list becomes an empty one.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RefundedAdapter extends MyBaseAdapter {

    private List<OrderBean> mOrders;
    /**
     * Scratch field that each getView call overwrites; it only holds the most recently bound
     * order.
     */
    private OrderBean mOrder;
    private OnClickListener callback;
    private Context mContext;

    public RefundedAdapter(Context context, List<OrderBean> orders, OnClickListener callback) {
        this.callback = callback;
        this.mContext = context;
        // A null list becomes an empty one, so getView's get(position) needs no null check.
        if (orders != null) {
            this.mOrders = orders;
        } else {
            this.mOrders = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_refunded, null);
        }
        // The holder is stored in the row's tag, so findViewById runs once per inflated row, not
        // on every bind.
        ViewHolder viewHolder = getViewHolder(convertView);

        mOrder = mOrders.get(position);
        // When SystemUtil.isZh is true the number gets a Chinese order-number prefix; both forms
        // end with " >".
        if (SystemUtil.isZh(mContext)) {
            viewHolder.mTvNumber.setText("订单号：" + mOrder.getOrderNum() + " >");
        } else {
            viewHolder.mTvNumber.setText(mOrder.getOrderNum() + " >");
        }
        viewHolder.mTvCarType.setText(mOrder.getCarType());
        viewHolder.mTvDate.setText(mOrder.getDate());
        viewHolder.mTvServerType.setText(mOrder.getServerTypeText());
        viewHolder.mTvStart.setText(mOrder.getStart());
        // An empty end address becomes home_menu_half + day count + days; for example, getDays()
        // of 5 gives home_menu_half + "5" + days.
        viewHolder.mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? (mContext.getString(R.string.home_menu_half) + mOrder.getDays()) + mContext.getString(R.string.days) : mOrder.getEnd());
        viewHolder.mTvPrice.setText(mContext.getString(R.string.meijin_fuhao) + mOrder.getPrice());
        // The details line shows the car detail when there is one, and otherwise the order state
        // text.
        if (TextUtil.isEmpty(mOrder.getCarDetail()))
        {
            viewHolder.mTvDetails.setText(mOrder.getOrderStateText());

        }else
        {
            viewHolder.mTvDetails.setText(mOrder.getCarDetail());

        }

        viewHolder.mTvPlate.setText(mOrder.getPlate());



        // The delete view goes to the listener as type_1 and the tv_pay view as type_2, each with
        // the boxed position and the current order, on every bind, so recycled rows report their
        // current order.
        callback.callback(viewHolder.mTvDelete, position, OnClickListener.Type.type_1, mOrder);
        callback.callback(viewHolder.mTvPay, position, OnClickListener.Type.type_2, mOrder);
        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    private final class ViewHolder {
        private TextView mTvDate;
        private TextView mTvStart;
        private TextView mTvEnd;
        private TextView mTvPrice;
        private TextView mTvCarType;
        private TextView mTvServerType;
        private TextView mTvDetails;
        private TextView mTvPlate;
        private TextView mTvDelete;
        private TextView mTvPay;
        private TextView mTvNumber;

        public ViewHolder(View convertView) {
            this.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            this.mTvStart = (TextView) convertView.findViewById(R.id.tv_start_address);
            this.mTvEnd = (TextView) convertView.findViewById(R.id.tv_end_address);
            this.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            this.mTvCarType = (TextView) convertView.findViewById(R.id.tv_car_type);
            this.mTvServerType = (TextView) convertView.findViewById(R.id.tv_server_type);
            this.mTvDetails = (TextView) convertView.findViewById(R.id.tv_details);
            this.mTvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
            this.mTvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            this.mTvPay = (TextView) convertView.findViewById(R.id.tv_pay);
            this.mTvNumber = (TextView) convertView.findViewById(R.id.tv_trip_num);
        }
    }
}
