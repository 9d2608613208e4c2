package com.galriro.maitexi.adapter;

import com.galriro.maitexi.bean.PhoneAreaBean;

/**
 * Orders phone areas by name, as AreaAdapter groups them.
 */
public class AreaPinyinComparator extends SectionComparator<PhoneAreaBean> {

    @Override
    protected String getKey(PhoneAreaBean item) {
        return item.getName();
    }
}
