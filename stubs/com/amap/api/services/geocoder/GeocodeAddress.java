// Stand-in for AMap search's GeocodeAddress: one answer of a geocode.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds only the address line and point, while AMap's class also gives the province, city and
 * district.
 */
public class GeocodeAddress {
    private final String mFormatAddress;
    private final LatLonPoint mLatLonPoint;

    GeocodeAddress(String formatAddress, LatLonPoint latLonPoint) {
        mFormatAddress = formatAddress;
        mLatLonPoint = latLonPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }
}
