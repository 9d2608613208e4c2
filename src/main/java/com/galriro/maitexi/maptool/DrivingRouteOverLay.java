package com.galriro.maitexi.maptool;

import android.content.Context;
import android.graphics.Color;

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
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层: the path as a line, a green start and a red end marker, and an orange node marker where
 * each further step begins.
 */
public class DrivingRouteOverLay {
    private AMap mAMap;
    private DrivePath mDrivePath;
    private LatLng mStart;
    private LatLng mEnd;
    private List<Marker> mMarkers = new ArrayList<>();
    private List<Marker> mNodeMarkers = new ArrayList<>();
    private Polyline mPolyline;
    private boolean mNodeIconVisible = true;

    public DrivingRouteOverLay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        mAMap = aMap;
        mDrivePath = path;
        mStart = latLng(start);
        mEnd = latLng(end);
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        List<DriveStep> steps = mDrivePath.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            List<LatLonPoint> line = steps.get(i).getPolyline();
            if (i > 0 && !line.isEmpty()) {
                Marker node = mAMap.addMarker(new MarkerOptions().position(latLng(line.get(0)))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                node.setVisible(mNodeIconVisible);
                mNodeMarkers.add(node);
            }
            for (LatLonPoint p : line) {
                points.add(latLng(p));
            }
        }
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(points).color(Color.parseColor("#537EDC")).width(18));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mStart)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mEnd)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        for (Marker marker : mNodeMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        mNodeMarkers.clear();
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    /** 地图以可以显示整条路线的状态显示 */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(mStart).include(mEnd);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                builder.include(latLng(p));
            }
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /** 是否将节点显示在地图上 */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
        for (Marker marker : mNodeMarkers) {
            marker.setVisible(visible);
        }
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
