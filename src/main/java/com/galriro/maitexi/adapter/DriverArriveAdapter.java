/*
 * Renders OrderBean orders as ListView rows, filling a ViewHolder cached in each row's tag.
 * getView reuses a recycled row and takes the order at that position. It formats the order number,
 * route, price and vehicle details. It then hands the row's delete text view, the position and the
 * order to the caller's callback, which wires the action. A null list given to the constructor is
 * replaced by an empty one, so getCount returns 0 instead of failing.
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

public class DriverArriveAdapter extends MyBaseAdapter {
    private Context		mContext;
    private List<OrderBean> mOrders;
    /**
     * Holds whichever order was bound last. It is overwritten on each getView and only used within
     * that call.
     */
    private OrderBean       mOrder;
    private OnClickListener callback;

    public DriverArriveAdapter(Context context, List<OrderBean> data, OnClickListener callback) {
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
            convertView = View.inflate(parent.getContext(), R.layout.item_order_driver, null);
        }
        ViewHolder viewHolder = getViewHolder(convertView);
        mOrder = mOrders.get(position);
        // The order number gets a fixed text label only when SystemUtil.isZh is true. Otherwise
        // the bare order number is shown.
        if (SystemUtil.isZh(mContext)) {
            viewHolder.mTvNumber.setText("订单号：" + mOrder.getOrderNum());
        } else {
            viewHolder.mTvNumber.setText(mOrder.getOrderNum());
        }
        viewHolder.mTvCarType.setText(mOrder.getCarType());
        viewHolder.mTvDate.setText(mOrder.getDate());

        viewHolder.mTvServerType.setText(mOrder.getServerTypeText());
        viewHolder.mTvStart.setText(mOrder.getStart());
        // With no end address, the row shows the R.string.home_menu_half text, then the day count,
        // then R.string.days. For example, with getDays of 3 the text is that first string, 3, and
        // the days string.
        if (TextUtil.isEmpty(mOrder.getEnd())) {
            viewHolder.mTvEnd.setText(mContext.getString(R.string.home_menu_half) + mOrder.getDays() + mContext.getString(R.string.days));
        } else {
            viewHolder.mTvEnd.setText(mOrder.getEnd());

        }
        viewHolder.mTvPrice.setText(mContext.getString(R.string.meijin_fuhao) + mOrder.getPrice());
        viewHolder.mTvDetails.setText(mOrder.getColor() + "·" + mOrder.getBrand());
        viewHolder.mTvPlate.setText(mOrder.getPlate());
        // Runs on every bind, including for recycled rows, so the callback always receives the
        // position and order now shown in this row.
        callback.callback(viewHolder.mTvDelete, position, OnClickListener.Type.type_1, mOrder);
        return convertView;
    }


    /**
     * Creates the holder only the first time a row view is seen and caches it in the tag, so the
     * findViewById lookups run once per inflated row.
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

        private TextView mTvDate, mTvStart, mTvEnd, mTvPrice, mTvCarType, mTvServerType;
        private TextView mTvDetails, mTvPlate;
        private TextView mTvDelete;
        private TextView mTvNumber;

        public ViewHolder(View view) {
            mTvDate = (TextView) view.findViewById(R.id.tv_date);
            mTvStart = (TextView) view.findViewById(R.id.tv_start_address);
            mTvEnd = (TextView) view.findViewById(R.id.tv_end_address);
            mTvPrice = (TextView) view.findViewById(R.id.tv_price);
            mTvCarType = (TextView) view.findViewById(R.id.tv_car_type);
            mTvServerType = (TextView) view.findViewById(R.id.tv_server_type);

            mTvDetails = (TextView) view.findViewById(R.id.tv_details);
            mTvPlate = (TextView) view.findViewById(R.id.tv_plate);

            mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
            mTvNumber = (TextView) view.findViewById(R.id.tv_trip_num);
        }
    }

}
