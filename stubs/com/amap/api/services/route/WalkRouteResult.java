// Stand-in for AMap search's WalkRouteResult: the walking paths found, one here.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> mPaths;

    WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, WalkPath path) {
        super(startPos, targetPos);
        mPaths = Collections.singletonList(path);
    }

    public List<WalkPath> getPaths() {
        return mPaths;
    }
}
