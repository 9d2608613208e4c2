// Stand-in for AMap search's RegeocodeAddress: the address parts of a reverse-geocoded point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;

public class RegeocodeAddress {
    private final String mFormatAddress, mCity, mDistrict;
    private final StreetNumber mStreetNumber;

    /** The city alone, or empty parts without one, as AMap answers for a point outside the cities it knows. */
    RegeocodeAddress(Places.City city, boolean en) {
        mFormatAddress = city == null ? "" : city.formatAddress(en);
        mCity = city == null ? "" : city.name(en);
        mDistrict = "";
        mStreetNumber = new StreetNumber("", "");
    }

    /** The parts of the nearest place; its name ends the address line when it lies within the radius. */
    RegeocodeAddress(Places.Place place, boolean en, boolean withName) {
        mFormatAddress = place.formatAddress(en, withName);
        mCity = place.city.name(en);
        mDistrict = place.district(en);
        mStreetNumber = new StreetNumber(place.street(en), place.number(en));
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public StreetNumber getStreetNumber() {
        return mStreetNumber;
    }
}
