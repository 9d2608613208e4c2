// Stand-in for AMap search's GeocodeSearch: geocode and reverse geocode over the stand-in's place data.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** The address parts of the place nearest to the query's point; only the city's where it has no place near. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        boolean en = Places.english();
        LatLonPoint p = query.getPoint();
        Places.Place place = Places.nearest(p.getLatitude(), p.getLongitude());
        final RegeocodeAddress address = place == null
                ? new RegeocodeAddress(Places.nearestCity(p.getLatitude(), p.getLongitude()), en)
                : new RegeocodeAddress(place, en,
                place.distanceTo(p.getLatitude(), p.getLongitude()) <= query.getRadius());
        final OnGeocodeSearchListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /**
     * A name that is a city gives the city centre; else the places of the query's city whose name holds
     * the name (or is held in it); else, as AMap falls back to the city level, the query city's centre.
     */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        boolean en = Places.english();
        String name = query.getLocationName().trim();
        Places.City city = Places.city(query.getCity());
        final List<GeocodeAddress> found = new ArrayList<>();
        Places.City named = Places.city(name);
        if (named != null) {
            found.add(new GeocodeAddress(named.formatAddress(en), new LatLonPoint(named.lat, named.lng)));
        } else {
            for (Places.Place p : Places.places()) {
                if ((city == null || p.city == city) && !name.isEmpty() && (p.matches(name)
                        || name.contains(p.nameZh) || name.toLowerCase().contains(p.nameEn.toLowerCase()))) {
                    found.add(new GeocodeAddress(p.formatAddress(en, true), new LatLonPoint(p.lat, p.lng)));
                }
            }
            if (found.isEmpty() && city != null) {
                found.add(new GeocodeAddress(city.formatAddress(en), new LatLonPoint(city.lat, city.lng)));
            }
        }
        final OnGeocodeSearchListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(query, found), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
