// Stand-in for AMap search's PoiSearch: keyword and nearby search over the stand-in's place data.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This stub searches only the place data read from places.txt and never contacts AMap's servers.
 */
public class PoiSearch {
    private Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored; this stub needs only the query.
     */
    public PoiSearch(Context context, Query query) throws AMapException {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Places matching the keyword (name or street) and type, within the query's city when the city
     * is limited, and within the bound's radius, nearest first, when a bound is set; one page of them.
     */
    public void searchPOIAsyn() {
        final boolean en = Places.english();
        Places.City city = Places.city(mQuery.mCity);
        boolean cityLimit = mQuery.mCityLimit && !mQuery.mCity.trim().isEmpty();
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place p : Places.places()) {
            if (cityLimit && p.city != city) {
                continue;
            }
            if (mBound != null && p.distanceTo(mBound.mCenter.getLatitude(), mBound.mCenter.getLongitude())
                    > mBound.mRadius) {
                continue;
            }
            if (p.matches(mQuery.mQueryString) && p.hasType(mQuery.mCategory)) {
                found.add(p);
            }
        }
        if (mBound != null) {
            final LatLonPoint c = mBound.mCenter;
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Double.compare(a.distanceTo(c.getLatitude(), c.getLongitude()),
                            b.distanceTo(c.getLatitude(), c.getLongitude()));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        int first = Math.max(0, mQuery.mPageNum - 1) * mQuery.mPageSize;
        for (int i = first; i < found.size() && i < first + mQuery.mPageSize; i++) {
            page.add(new PoiItem(found.get(i), en));
        }
        final OnPoiSearchListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every search reports CODE_AMAP_SUCCESS here, even when no place matched,
                    // unlike AMap, which passes an error code when a request fails.
                    listener.onPoiSearched(new PoiResult(page), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub never calls this method: it has no search by POI ID, which is what triggers
         * this callback in AMap.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;
        private boolean mCityLimit;

        /** Keyword, type codes ("|"-separated) and city (code, adcode or name; "" for everywhere). */
        public Query(String query, String ctgr, String city) {
            mQueryString = query == null ? "" : query;
            mCategory = ctgr == null ? "" : ctgr;
            mCity = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            mPageSize = size;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public void setCityLimit(boolean isLimit) {
            mCityLimit = isLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;

        /** A circle of radiusInMeters around center; the stand-in always sorts by distance. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            mCenter = center;
            mRadius = radiusInMeters;
        }
    }
}
