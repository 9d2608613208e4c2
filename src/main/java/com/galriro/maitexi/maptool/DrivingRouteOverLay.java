/*
 * Draws a driving path on the map. steps() turns each DriveStep into its point list, RouteOverlay
 * draws the line and the start and end markers from those lists, and addToMap then adds an orange
 * marker at the first point of each step after the first.
 */
package com.galriro.maitexi.maptool;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层: the path as a blue line, a green start and a red end marker, and an orange node marker
 * where each further step begins.
 */
public class DrivingRouteOverLay extends RouteOverlay {
    private DrivePath mDrivePath;
    private List<Marker> mNodeMarkers = new ArrayList<>();
    /**
     * Remembered so that markers made by a later addToMap take the last visibility that was set.
     */
    private boolean mNodeIconVisible = true;

    public DrivingRouteOverLay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end, Color.parseColor("#537EDC"));
        mDrivePath = path;
    }

    @Override
    protected List<List<LatLonPoint>> steps() {
        List<List<LatLonPoint>> steps = new ArrayList<>();
        for (DriveStep step : mDrivePath.getSteps()) {
            steps.add(step.getPolyline());
        }
        return steps;
    }

    @Override
    public void addToMap() {
        super.addToMap();
        List<List<LatLonPoint>> steps = steps();
        // The loop starts at 1, so the first step gets no node: three steps give two orange nodes,
        // and a step with no points is skipped.
        for (int i = 1; i < steps.size(); i++) {
            if (!steps.get(i).isEmpty()) {
                Marker node = marker(latLng(steps.get(i).get(0)), BitmapDescriptorFactory.HUE_ORANGE);
                node.setVisible(mNodeIconVisible);
                mNodeMarkers.add(node);
                // Also kept in mMarkers so that the base removeFromMap takes node markers off the
                // map.
                mMarkers.add(node);
            }
        }
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        // The base call already removed these markers; clearing the list stops
        // setNodeIconVisibility from touching them afterward.
        mNodeMarkers.clear();
    }

    /** 是否将节点显示在地图上 */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
        for (Marker marker : mNodeMarkers) {
            marker.setVisible(visible);
        }
    }
}
