package com.galriro.maitexi.util;

public class TextUtil {

    /**
     * True for null or "", as android.text.TextUtils.isEmpty; blank text is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
