/*
 * Displays CarBean items in a RecyclerView, with each row showing an optional bitmap and a name,
 * and can highlight one chosen row. onCreateViewHolder inflates a row and attaches its click
 * listener once. onBindViewHolder fills the row and stores its position in the row's tag so that
 * listener can report it. setDefSelect records which row to highlight and rebinds every row to
 * repaint the backgrounds.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.CarBean;

import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Position of the highlighted row. While it is -1 no highlight has been set, and
     * onBindViewHolder leaves row backgrounds as they are.
     */
    private int defItem = -1;

    private List<CarBean> mDatas;

    /**
     * Optional. Clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView     item_image;
        TextView      item_name;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Keeps the caller's list by reference. getItemCount reads it directly, so it must not be
     * null.
     */
    public CarAdapter(Context context, List<CarBean> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_car_type, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.item_image = (ImageView) view
                .findViewById(R.id.image);
        viewHolder.item_name = (TextView) view.findViewById(R.id.name);
        viewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.car_type_lay);
        // The listener is created once per inflated row and reads the position from the tag at
        // click time, so it still reports the right position after the row is rebound to another
        // item.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取数据
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (defItem != -1) {
            if (defItem == position) {
                holder.relativeLayout.setBackgroundResource(R.color.btn_img_pressed);
            } else {
                holder.relativeLayout.setBackgroundResource(R.color.white);
            }
        }

        Bitmap bitmap = mDatas.get(position).getBitmap();
        if (bitmap != null) {
            holder.item_image.setImageBitmap(bitmap);
        }
        holder.item_name.setText(mDatas.get(position).getName());
        // Written on every bind. The click listener casts this tag to int, so it must be set
        // before a click can arrive.
        holder.itemView.setTag(position);

    }

    public void setDefSelect(int position) {
        this.defItem = position;
        // Rebinds all rows, so both the old and the new highlighted rows repaint. For example,
        // moving from 1 to 3 turns row 1 white and row 3 pressed.
        this.notifyDataSetChanged();
    }

}
