package com.galriro.maitexi.adapter;

import com.galriro.maitexi.bean.NationalityBean;

import java.util.Comparator;

/**
 * Description: 比较类-拼音匹配
 */
public class NationPinyinComparator implements Comparator<NationalityBean> {
    /**
     * Orders by the upper-cased first character of getN() only. "@" goes before everything and "#"
     * after, and other characters follow their UTF-16 code order.
     */
    @Override
    public int compare(NationalityBean lhs, NationalityBean rhs) {
        String lhsStr = lhs.getN().substring(0, 1).toUpperCase();
        String rhsStr = rhs.getN().substring(0, 1).toUpperCase();
        if (lhsStr.equals("@")|| rhsStr.equals("#")) {
            return -1;
        } else if (lhsStr.equals("#") || rhsStr.equals("@")) {
            return 1;
        } else {
            //根据字母表顺序比较,依次是 数字，英文字母，汉字
            return lhsStr.compareTo(rhsStr);
        }
    }
}
