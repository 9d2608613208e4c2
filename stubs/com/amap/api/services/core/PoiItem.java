// Stand-in for AMap search's PoiItem: one place of a POI search answer.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint mPoint;
    private final String mTitle, mSnippet, mAdCode, mAdName, mTypeCode;

    /** The POI item of a place of the stand-in's data, in English or Chinese. */
    public PoiItem(Places.Place place, boolean en) {
        mPoint = new LatLonPoint(place.lat, place.lng);
        mTitle = place.name(en);
        mSnippet = place.address(en);
        mAdCode = place.adCode;
        mAdName = place.district(en);
        mTypeCode = place.typeCode;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public String getAdName() {
        return mAdName;
    }

    public String getTypeCode() {
        return mTypeCode;
    }
}
