/*
 * Fills item_order_complete rows from a list of finished orders. Each getView call reuses or
 * inflates a row and takes its views from a ViewHolder cached in the row's tag. It then fills the
 * views from the order at that position and passes the delete and review views to the listener
 * given at construction. The list is kept by reference, not copied.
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

public class OrderCompleteAdapter extends MyBaseAdapter {

    private List<OrderBean> mOrders;
    /**
     * Scratch field that each getView call overwrites; it only holds the most recently bound
     * order.
     */
    private OrderBean mOrder;
    private OnClickListener callback;
    private Context mContext;

    public OrderCompleteAdapter(Context context, List<OrderBean> orders, OnClickListener callback) {
        this.callback = callback;
        this.mContext = context;
        // A null list is replaced by an empty one, so get(position) in getView never has to check
        // for null.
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
            convertView = View.inflate(parent.getContext(), R.layout.item_order_complete, null);
        }
        // Because the holder lives in the row's tag, findViewById runs once per inflated row
        // rather than on every bind.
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
        // An empty end address is replaced by the home_menu_half text, the day count and the days
        // text; for example, getDays() of 3 gives home_menu_half + "3" + days.
        viewHolder.mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? (mContext.getString(R.string.home_menu_half) + mOrder.getDays()) + mContext.getString(R.string.days) : mOrder.getEnd());
        viewHolder.mTvPrice.setText(mContext.getString(R.string.meijin_fuhao) + mOrder.getPrice());
        viewHolder.mTvDetails.setText(mOrder.getCarDetail());
        viewHolder.mTvPlate.setText(mOrder.getPlate());
        viewHolder.mTvReview.setText(mContext.getString(R.string.text_review));

        // Both action views go to the listener on every bind, with the boxed position and the
        // current order, so a recycled row always reports the order it now shows; type_1 marks
        // delete and type_2 review.
        callback.callback(viewHolder.mTvDelete, position, OnClickListener.Type.type_1, mOrder);
        callback.callback(viewHolder.mTvReview, position, OnClickListener.Type.type_2, mOrder);
        return convertView;
    }

    /**
     * Returns the row's cached holder, creating and tagging one the first time a view is seen.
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
        private TextView mTvDate;
        private TextView mTvStart;
        private TextView mTvEnd;
        private TextView mTvPrice;
        private TextView mTvCarType;
        private TextView mTvServerType;
        private TextView mTvDetails;
        private TextView mTvPlate;
        private TextView mTvDelete;
        private TextView mTvNumber;
        private TextView mTvReview;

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
            this.mTvNumber = (TextView) convertView.findViewById(R.id.tv_trip_num);
            this.mTvReview = (TextView) convertView.findViewById(R.id.tv_review);
        }
    }
}
