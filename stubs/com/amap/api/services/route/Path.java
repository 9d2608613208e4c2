// Stand-in for AMap search's Path: a route's length in meters and its duration in seconds.
package com.amap.api.services.route;

public class Path {
    private final float mDistance;
    private final long mDuration;

    Path(double meters, double speed) {
        mDistance = (float) meters;
        mDuration = Math.round(meters / speed);
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }
}
