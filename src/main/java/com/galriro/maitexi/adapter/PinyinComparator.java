package com.galriro.maitexi.adapter;

import com.galriro.maitexi.bean.CityBean;

import java.util.Comparator;

/**
 * Description: 比较类-拼音匹配
 */
public class PinyinComparator implements Comparator<CityBean> {
    /**
     * Orders by the upper-cased first letter of getPinyin(), which must be non-empty. "@" sorts
     * first, "#" last, and the rest by character code.
     */
    @Override
    public int compare(CityBean lhs, CityBean rhs) {
        String lhsStr = lhs.getPinyin().substring(0, 1).toUpperCase();
        String rhsStr = rhs.getPinyin().substring(0, 1).toUpperCase();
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
