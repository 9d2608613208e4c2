package com.galriro.maitexi.adapter;

import java.util.Comparator;

/**
 * Description: 比较类-拼音匹配
 */
public abstract class SectionComparator<T> implements Comparator<T> {
    /**
     * Orders by the upper-cased first character of getKey only. "@" goes before everything and "#"
     * after, and other characters follow their UTF-16 code order.
     */
    @Override
    public int compare(T lhs, T rhs) {
        String lhsStr = getKey(lhs).substring(0, 1).toUpperCase();
        String rhsStr = getKey(rhs).substring(0, 1).toUpperCase();
        if (lhsStr.equals("@")|| rhsStr.equals("#")) {
            return -1;
        } else if (lhsStr.equals("#") || rhsStr.equals("@")) {
            return 1;
        } else {
            //根据字母表顺序比较,依次是 数字，英文字母，汉字
            return lhsStr.compareTo(rhsStr);
        }
    }

    /**
     * The text to sort by; it must be non-empty.
     */
    protected abstract String getKey(T item);
}
