// Stand-in for RongCloud IMLib 5's RongCoreClient: init keeps the context and app key.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.InitOption;

public class RongCoreClient {
    private static Context sContext;
    private static String sAppKey;

    public static void init(Context context, String appKey, InitOption option) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
    }
}
