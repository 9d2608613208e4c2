/*
 * Lists CityBean entries in a ListView, with each row showing one city label. updateListView swaps
 * in a new list and refreshes the view. getView recycles rows through a ViewHolder held in the
 * tag. It shows either the name or the pinyin, depending on SystemUtil.isZh.
 */
package com.galriro.maitexi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.util.SystemUtil;

import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private List<CityBean> list   = null;
    private Context          mContext;

    public HotCityAdapter(Context mContext, List<CityBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<CityBean> list) {
        // Replaces the reference rather than copying the list, so later changes to the passed list
        // show on the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        // Expects a non-null list from the constructor or from updateListView.
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        CityBean mContent = list.get(position);
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_remen_city, null);
            holder.id_tv_cityname = (TextView) view.findViewById(R.id.id_tv_cityname);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Shows getName when SystemUtil.isZh is true, and getPinyin otherwise.
        if(SystemUtil.isZh(mContext)) {
            holder.id_tv_cityname.setText(this.list.get(position).getName());
        }else{
            holder.id_tv_cityname.setText(this.list.get(position).getPinyin());
        }
        return view;

    }

    final static class ViewHolder {

        TextView id_tv_cityname;

    }


}
