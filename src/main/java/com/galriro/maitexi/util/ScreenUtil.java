/*
 * Creates one shared instance on first request and keeps it; that instance reports the screen
 * width through SystemUtil.getScreenSize.
 */
package com.galriro.maitexi.util;

import android.content.Context;

public class ScreenUtil {

    private static ScreenUtil instance;

    private Context mContext;

    private ScreenUtil(Context context) {
        // Storing the application context rather than the caller's means the long-lived instance
        // never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return SystemUtil.getScreenSize(mContext).x;
    }
}
