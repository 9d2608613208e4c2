/*
 * Supplies SectionComparator with each nationality's getN() value as its ordering key, the same
 * key NationAdapter groups by.
 */
package com.galriro.maitexi.adapter;

import com.galriro.maitexi.bean.NationalityBean;

/**
 * Description: 比较类-拼音匹配; orders nationalities by getN().
 */
public class NationPinyinComparator extends SectionComparator<NationalityBean> {

    @Override
    protected String getKey(NationalityBean item) {
        return item.getN();
    }
}
