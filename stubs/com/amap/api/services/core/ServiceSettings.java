// Stand-in for AMap search's ServiceSettings: the answer language and the privacy consent calls.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    public static final String CHINESE = "zh-CN";
    public static final String ENGLISH = "en";
    private static ServiceSettings sInstance;
    private String mLanguage = CHINESE;

    public static synchronized ServiceSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceSettings();
        }
        return sInstance;
    }

    /** "en" gives English names and addresses, anything else Chinese. */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    String getLanguage() {
        return mLanguage;
    }

    /** The stand-in reaches no server, so the consent is only taken; nothing waits on it. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
