/*
 * Lists MessageBean messages in a ListView, with a title, time, text and an unread marker on each
 * row. getView recycles rows through a ViewHolder held in the tag and toggles the marker from
 * getIsRead. A null list passed to the constructor is replaced by an empty one, so getCount
 * returns 0.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends MyBaseAdapter {
    private Context            mContext;
    private List<MessageBean> mMsgs;
    /**
     * Holds the message bound last. It is overwritten on each getView and only used within that
     * call.
     */
    private MessageBean       mMessage;

    public MessageAdapter(Context context, List<MessageBean> data) {
        mContext = context;
        if (data != null) {
            mMsgs = data;
        } else {
            mMsgs = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {

        return mMsgs == null ? 0 : mMsgs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_message, null);
        }
        ViewHolder viewHolder = getViewHolder(convertView);
        mMessage = mMsgs.get(position);
        viewHolder.mTvTitle.setText(mMessage.getTitle());
        viewHolder.mTvTime.setText(mMessage.getAddTime());
        viewHolder.mTvContent.setText(mMessage.getMsg());
        // Read messages hide the marker with INVISIBLE, which keeps its layout space, unlike GONE.
        // Unread messages show it. Both branches run, so recycled rows are always reset.
        if(mMessage.getIsRead()){
            viewHolder.mTip.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.mTip.setVisibility(View.VISIBLE);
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
        private TextView mTvTime;
        private TextView mTvContent;
        private TextView mTvTitle;
        private ImageView mTip;

        public ViewHolder(View view) {
            mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTip = (ImageView) view.findViewById(R.id.tip);
        }
    }

}
