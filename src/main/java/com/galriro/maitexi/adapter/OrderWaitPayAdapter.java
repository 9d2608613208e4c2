/*
 * Fills item_order_wait_pay rows from orders awaiting payment. Each getView call reuses or
 * inflates a row and takes its views from a ViewHolder cached in the row's tag. It fills the views
 * from the order at that position, then hands the delete and pay views to the listener. Unlike the
 * other order adapters, it also enables or greys out the pay view by comparing the current time
 * with the order's latest pay time.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderWaitPayAdapter extends MyBaseAdapter {

    private List<OrderBean> mOrders;
    /**
     * Scratch field that each getView call overwrites; it only holds the most recently bound
     * order.
     */
    private OrderBean mOrder;
    private OnClickListener callback;
    private Context mContext;

    public OrderWaitPayAdapter(Context context, List<OrderBean> orders, OnClickListener callback) {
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
            convertView = View.inflate(parent.getContext(), R.layout.item_order_wait_pay, null);
        }
        // The holder is cached in the row's tag, so view lookups happen once per inflated row.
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
        // of 2 gives home_menu_half + "2" + days.
        viewHolder.mTvEnd.setText(TextUtil.isEmpty(mOrder.getEnd()) ? (mContext.getString(R.string.home_menu_half) + mOrder.getDays()) + mContext.getString(R.string.days) : mOrder.getEnd());
        viewHolder.mTvPrice.setText(mContext.getString(R.string.meijin_fuhao) + mOrder.getPrice());
        // The details line shows the order state text here, not the car detail.
        viewHolder.mTvDetails.setText(mOrder.getOrderStateText());
        viewHolder.mTvPlate.setText(mOrder.getPlate());

        // The deadline string must match the pattern yyyy-MM-dd HH:mm:ss. The check runs only when
        // a row is bound, so an open pay button changes state only after the row is rebound past
        // the deadline.
        Date latestTime = DateUtil.parse(mOrder.getLatest_pay_time(), "yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date(System.currentTimeMillis());

        // Server type "5" can always be paid; others only until the latest pay time
        if (!"5".equals(mOrder.getServerType())) {
            // The comparison is strict, so a current time exactly equal to the deadline already
            // disables payment. Enabled state and colour are set in every branch because a
            // recycled row still carries the previous order's settings.
            if (currentTime.before(latestTime)) {
                viewHolder.mTvPay.setEnabled(true);
                viewHolder.mTvPay.setTextColor(Color.parseColor("#e60012"));
            } else {
                viewHolder.mTvPay.setEnabled(false);
                viewHolder.mTvPay.setTextColor(Color.GRAY);
            }
        }else {
            viewHolder.mTvPay.setEnabled(true);
            viewHolder.mTvPay.setTextColor(Color.parseColor("#e60012"));
        }

        // Both action views go to the listener on every bind, with the boxed position and the
        // current order; type_1 marks delete and type_2 pay.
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
