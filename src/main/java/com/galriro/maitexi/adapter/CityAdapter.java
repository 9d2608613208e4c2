package com.galriro.maitexi.adapter;

import android.content.Context;

import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.util.SystemUtil;

import java.util.List;

/**
 * City list with a letter header over each group, keyed on the pinyin. A row shows the city name
 * on a Chinese locale and its pinyin otherwise, as HotCityAdapter does.
 */
public class CityAdapter extends SectionAdapter<CityBean> {
    private Context mContext;

    public CityAdapter(Context context, List<CityBean> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    protected String getKey(CityBean item) {
        return item.getPinyin();
    }

    @Override
    protected String getLabel(CityBean item) {
        return SystemUtil.isZh(mContext) ? item.getName() : item.getPinyin();
    }
}
