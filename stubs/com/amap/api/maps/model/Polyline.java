// Stand-in for AMap's Polyline: a line on the map.
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions mOptions;
    private final Runnable mOnChange;
    private boolean mRemoved;

    /** onChange redraws the map that holds the line. */
    public Polyline(PolylineOptions options, Runnable onChange) {
        mOptions = options;
        mOnChange = onChange;
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    public PolylineOptions getOptions() {
        return mOptions;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
