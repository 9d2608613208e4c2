// Stand-in for AMap location's AMapLocation: a fix with its address parts, or an error code and text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider has a fix (AMap: no Wi-Fi list, no cell, no GPS). */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    int mErrorCode = LOCATION_SUCCESS;
    String mErrorInfo = "success";
    String mProvince = "", mCity = "", mCityCode = "", mDistrict = "", mAdCode = "", mAddress = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#province=" + mProvince
                + "#city=" + mCity + "#district=" + mDistrict + "#cityCode=" + mCityCode + "#adCode=" + mAdCode
                + "#address=" + mAddress + "#errorCode=" + mErrorCode + "#errorInfo=" + mErrorInfo;
    }
}
