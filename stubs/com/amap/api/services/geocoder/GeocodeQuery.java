// Stand-in for AMap search's GeocodeQuery: a place name and the city to look for it in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String mLocationName;
    private final String mCity;

    /** city: city code, adcode or name; "" or null for everywhere. */
    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName == null ? "" : locationName;
        mCity = city == null ? "" : city;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public String getCity() {
        return mCity;
    }
}
