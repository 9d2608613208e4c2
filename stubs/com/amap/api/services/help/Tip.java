// Stand-in for AMap search's Tip: one suggestion of an input-tips query.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class Tip {
    private final LatLonPoint mPoint;
    private final String mName, mAddress, mAdcode, mDistrict;

    Tip(Places.Place place, boolean en) {
        mPoint = new LatLonPoint(place.lat, place.lng);
        mName = place.name(en);
        mAddress = place.address(en);
        mAdcode = place.adCode;
        // AMap's tip district names the province and city too.
        mDistrict = en ? place.district(true) + ", " + place.city.formatAddress(true)
                : place.city.formatAddress(false) + place.district(false);
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAdcode() {
        return mAdcode;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
