/*
 * Draws a walking path on the map: steps() gives RouteOverlay each WalkStep's points in path
 * order, and the base class draws the green line and the start and end markers.
 */
package com.galriro.maitexi.maptool;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层: the path as a green line with a green start and a red end marker.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private WalkPath mWalkPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end, Color.parseColor("#6DB74D"));
        mWalkPath = path;
    }

    @Override
    protected List<List<LatLonPoint>> steps() {
        List<List<LatLonPoint>> steps = new ArrayList<>();
        // One list per step, left unflattened; RouteOverlay joins them into a single line.
        for (WalkStep step : mWalkPath.getSteps()) {
            steps.add(step.getPolyline());
        }
        return steps;
    }
}
