// Stand-in for AMap search's DriveRouteResult: the driving paths found, one here.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult extends RouteResult {
    private final List<DrivePath> mPaths;

    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, DrivePath path) {
        super(startPos, targetPos);
        mPaths = Collections.singletonList(path);
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
