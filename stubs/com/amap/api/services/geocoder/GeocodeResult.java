// Stand-in for AMap search's GeocodeResult: the addresses a geocode found, best first.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> mGeocodeAddressList;

    GeocodeResult(List<GeocodeAddress> addresses) {
        mGeocodeAddressList = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mGeocodeAddressList;
    }
}
