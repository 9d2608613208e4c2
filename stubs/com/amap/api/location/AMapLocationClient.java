// Stand-in for AMap location's AMapLocationClient: reports the fix Android's LocationManager has
// (its GPS, network and passive providers), with the address parts of the place data's nearest place.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    /** How long a single locate waits for a first fix before it reports failure. */
    private static final long TIMEOUT = 30000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    /** A single locate waits for the providers' next update. */
    private boolean mWaiting;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            report(noFix());
        }
    };
    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mWaiting) {
                return;
            }
            stopLocation();
            report(fix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    /** Reports on the main looper: once, or every interval until stopLocation. */
    public void startLocation() {
        stopLocation();
        mHandler.post(mLocate);
    }

    public void stopLocation() {
        mWaiting = false;
        mHandler.removeCallbacks(mLocate);
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(mUpdates);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * The newest last known fix (GPS's first with gpsFirst). A single locate without one waits for
     * the providers' next update until TIMEOUT; an interval locate reports the failure and tries again.
     */
    private void locate() {
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                if (!mLocationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                if (best != null && mOption.isGpsFirst() && LocationManager.GPS_PROVIDER.equals(provider)) {
                    break;
                }
            }
            if (best == null && mOption.isOnceLocation()) {
                for (String provider : PROVIDERS) {
                    if (mLocationManager.getAllProviders().contains(provider)) {
                        mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
                    }
                }
                mWaiting = true;
                mHandler.postDelayed(mTimeout, TIMEOUT);
                return;
            }
        } catch (SecurityException e) {
            report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        report(best == null ? noFix() : fix(best));
        if (!mOption.isOnceLocation()) {
            mHandler.postDelayed(mLocate, mOption.getInterval());
        }
    }

    private static AMapLocation noFix() {
        return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP,
                "定位失败，由于未获得WIFI列表和可用的基站信息，且GPS当前不可用");
    }

    /** The fix with the Chinese address parts of the nearest place, or of the nearest city where no place is near. */
    private AMapLocation fix(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (!mOption.isNeedAddress()) {
            return result;
        }
        Places.Place place = Places.nearest(location.getLatitude(), location.getLongitude());
        Places.City city = place != null ? place.city : Places.nearestCity(location.getLatitude(), location.getLongitude());
        if (city != null) {
            result.mProvince = city.provinceZh;
            result.mCity = city.nameZh;
            result.mCityCode = city.cityCode;
            result.mAdCode = city.adCode;
            result.mAddress = city.formatAddress(false);
        }
        if (place != null) {
            result.mDistrict = place.districtZh;
            result.mAdCode = place.adCode;
            result.mAddress = place.formatAddress(false, true);
        }
        return result;
    }

    private void report(AMapLocation location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
