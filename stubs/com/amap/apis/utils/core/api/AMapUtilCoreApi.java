// Stand-in for AMap's AMapUtilCoreApi: the stand-in collects nothing, so the setting is only taken.
package com.amap.apis.utils.core.api;

public class AMapUtilCoreApi {
    public static void setCollectInfoEnable(boolean enable) {
    }
}
