// Stand-in for AMap location's AMapLocationClientOption: one fix or a fix every interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    private boolean mGpsFirst;
    private boolean mOnceLocation;
    private boolean mOnceLocationLatest;
    private boolean mNeedAddress = true;
    private boolean mWifiActiveScan = true;
    private long mInterval = 2000;

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    /** The stand-in asks every provider of LocationManager whatever the mode. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    /** With it, a GPS fix is taken before a newer one of another provider. */
    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        mGpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        mOnceLocationLatest = latest;
        return this;
    }

    /** With it, each fix carries the city, district, province and address of the place data. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public void setWifiActiveScan(boolean activeScan) {
        mWifiActiveScan = activeScan;
    }

    /** Milliseconds between fixes when not once. */
    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    boolean isGpsFirst() {
        return mGpsFirst;
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }

    boolean isNeedAddress() {
        return mNeedAddress;
    }

    long getInterval() {
        return mInterval;
    }
}
