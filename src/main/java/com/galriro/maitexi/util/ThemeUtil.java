package com.galriro.maitexi.util;

import android.app.Activity;
import android.view.WindowManager;

public class ThemeUtil {

    /**
     * Hides the status bar for the activity's window.
     */
    public static void setFullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
