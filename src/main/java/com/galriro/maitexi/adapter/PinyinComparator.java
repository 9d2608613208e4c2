package com.galriro.maitexi.adapter;

import com.galriro.maitexi.bean.CityBean;

/**
 * Description: 比较类-拼音匹配; orders cities by getPinyin(), as CityAdapter groups them.
 */
public class PinyinComparator extends SectionComparator<CityBean> {

    @Override
    protected String getKey(CityBean item) {
        return item.getPinyin();
    }
}
