/*
 * Shows KfSjBean titles as selectable text chips in a ListView, styling checked items differently
 * from unchecked ones. On each bind the chip goes to the caller's callback along with the item's
 * code, a type constant chosen from the constructor's type, and the item, so the caller can attach
 * behaviour. Rows reuse a ViewHolder held in the tag. A null data list is replaced by an empty
 * one.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.KfSjBean;

import java.util.ArrayList;
import java.util.List;

public class KfSjAdapter extends MyBaseAdapter {
    private Context         mContext;
    /**
     * Accepts a list of any KfSjBean subtype. Items are only read here.
     */
    private List<? extends KfSjBean> mMsgs;
    private KfSjBean        mMessage;
    private int             type;
    private OnClickListener callback;

    public KfSjAdapter(Context context, List<? extends KfSjBean> data, int type, OnClickListener callback) {
        mContext = context;
        if (data != null) {
            mMsgs = data;
        } else {
            mMsgs = new ArrayList<>();
        }

        this.type = type;
        this.callback = callback;
    }

    @Override
    public int getCount() {

        return mMsgs == null ? 0 : mMsgs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_kfsj_text, null);
        }
        ViewHolder viewHolder = getViewHolder(convertView);
        mMessage = mMsgs.get(position);
        viewHolder.mTvContent.setText(mMessage.getTitle());
        // Both branches set the colour and the background, so a recycled chip never keeps the
        // previous item's style.
        if (mMessage.isCheck()) {
            viewHolder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.text_check_color));
            viewHolder.mTvContent.setBackgroundResource(R.drawable.text_check_bg);
        } else {
            viewHolder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.mTvContent.setBackgroundResource(R.drawable.text_check_bg_normal);
        }
        // A type of 1 maps to Type.type_1, and any other value, such as 0 or 2, maps to
        // Type.type_2. Unlike the position-based adapters, the second argument here is the item's
        // code, not the row position.
        if (type == 1) {
            callback.callback(viewHolder.mTvContent, mMessage.getCode(), OnClickListener.Type.type_1, mMessage);
        } else {
            callback.callback(viewHolder.mTvContent, mMessage.getCode(), OnClickListener.Type.type_2, mMessage);
        }
        return convertView;
    }


    /**
     * Creates the holder once per inflated row and caches it in the tag.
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
        private TextView mTvContent;

        public ViewHolder(View view) {
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }

}
