/*
 * Gives the screen width and height as the x and y of SystemUtil.getScreenSize.
 */
package com.galriro.maitexi.util;

import android.content.Context;

public class Common {

    public static int getDeviceWidth(Context context) {
        return SystemUtil.getScreenSize(context).x;
    }

    public static int getDeviceHeight(Context context) {
        return SystemUtil.getScreenSize(context).y;
    }
}
