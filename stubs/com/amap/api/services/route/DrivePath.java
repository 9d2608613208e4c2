// Stand-in for AMap search's DrivePath: a driving path, one step per leg between its points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DrivePath extends Path {
    private final List<DriveStep> mSteps = new ArrayList<>();

    DrivePath(List<LatLonPoint> points) {
        super(RouteSearch.length(points), RouteSearch.DRIVE_SPEED);
        for (int i = 1; i < points.size(); i++) {
            mSteps.add(new DriveStep(points.subList(i - 1, i + 1)));
        }
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }
}
