/*
 * Draws a route on an AMap. A subclass supplies the path as per-step point lists, addToMap
 * flattens them into one polyline and adds start and end markers, removeFromMap takes the tracked
 * markers and the line off again, and zoomToSpan fits the camera to them.
 */
package com.galriro.maitexi.maptool;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * What the walking and driving route overlays share: the path as a line with a green start and a
 * red end marker.
 */
abstract class RouteOverlay {
    protected AMap mAMap;
    /**
     * Every marker put on the map goes here, including subclass ones, so removeFromMap can remove
     * them all.
     */
    protected List<Marker> mMarkers = new ArrayList<>();
    private LatLng mStart;
    private LatLng mEnd;
    private int mColor;
    private Polyline mPolyline;

    RouteOverlay(AMap aMap, LatLonPoint start, LatLonPoint end, int color) {
        mAMap = aMap;
        mStart = latLng(start);
        mEnd = latLng(end);
        mColor = color;
    }

    /** The path's points, a list for each step. */
    protected abstract List<List<LatLonPoint>> steps();

    public void addToMap() {
        // Each call appends two markers and replaces mPolyline, so call removeFromMap before
        // adding the route again.
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(points()).color(mColor).width(18));
        mMarkers.add(marker(mStart, BitmapDescriptorFactory.HUE_GREEN));
        mMarkers.add(marker(mEnd, BitmapDescriptorFactory.HUE_RED));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        // mPolyline is null before addToMap and after a removal, so a second removal does nothing.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    /** 地图以可以显示整条路线的状态显示 */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(mStart).include(mEnd);
        for (LatLng p : points()) {
            builder.include(p);
        }
        // The 100 is padding in pixels around the bounds; start and end are included even when the
        // path holds no points.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    protected Marker marker(LatLng position, float hue) {
        return mAMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }

    private List<LatLng> points() {
        List<LatLng> points = new ArrayList<>();
        // steps() is called anew each time, so the points follow whatever path the subclass holds
        // now.
        for (List<LatLonPoint> step : steps()) {
            for (LatLonPoint p : step) {
                points.add(latLng(p));
            }
        }
        return points;
    }

    static LatLng latLng(LatLonPoint point) {
        // LatLonPoint gives latitude and longitude separately, and this puts latitude first, as
        // LatLng's constructor expects.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
