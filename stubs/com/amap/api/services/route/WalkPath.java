// Stand-in for AMap search's WalkPath: a walking path of one straight step.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WalkPath extends Path {
    private final List<WalkStep> mSteps;

    WalkPath(LatLonPoint from, LatLonPoint to) {
        super(RouteSearch.length(Arrays.asList(from, to)), RouteSearch.WALK_SPEED);
        mSteps = Collections.singletonList(new WalkStep(Arrays.asList(from, to)));
    }

    public List<WalkStep> getSteps() {
        return mSteps;
    }
}
