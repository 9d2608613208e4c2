// Stand-in for AMap search's GeocodeResult: the query and the addresses a geocode found, best first.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final GeocodeQuery mGeocodeQuery;
    private final List<GeocodeAddress> mGeocodeAddressList;

    GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addresses) {
        mGeocodeQuery = query;
        mGeocodeAddressList = addresses;
    }

    /** The query this result answers. */
    public GeocodeQuery getGeocodeQuery() {
        return mGeocodeQuery;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mGeocodeAddressList;
    }
}
