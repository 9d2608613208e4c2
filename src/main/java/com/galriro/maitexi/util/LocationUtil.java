package com.galriro.maitexi.util;

public class LocationUtil {

    /**
     * A bus line name without its parenthesised terminus part: "Line 1(North Station--Airport)"
     * gives "Line 1".
     */
    public static String getSimpleBusLineName(String busLineName) {
        int i = busLineName.indexOf('(');
        return i < 0 ? busLineName : busLineName.substring(0, i);
    }
}
