// Stand-in for AMap search's DriveStep: one leg of a driving path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> mPolyline;

    DriveStep(List<LatLonPoint> polyline) {
        mPolyline = new ArrayList<>(polyline);
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
