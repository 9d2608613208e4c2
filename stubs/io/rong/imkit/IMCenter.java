// Stand-in for RongCloud IMKit 5's IMCenter: init and the receive listeners, handed on to RongIM.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.InitOption;

public class IMCenter {
    private static final IMCenter sInstance = new IMCenter();
    private static Context sApplication;

    public static void init(Context context, String appKey, InitOption option) {
        if (sApplication != context.getApplicationContext()) {
            // A new application (each Robolectric test runs one in the same JVM) starts a fresh client.
            sApplication = context.getApplicationContext();
            RongIM.getInstance().reset();
        }
        RongCoreClient.init(context, appKey, option);
    }

    public static IMCenter getInstance() {
        return sInstance;
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIM.getInstance().addOnReceiveMessageListener(listener);
    }
}
