// Stand-in for AMap's Marker: a marker on the map, at a place or pinned to a screen pixel.
package com.amap.api.maps.model;

import android.graphics.Point;

public final class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mOnChange;
    private Point mPixel;
    private boolean mVisible = true;
    private float mRotateAngle;
    private boolean mRemoved;

    /** onChange redraws the map that holds the marker. */
    public Marker(MarkerOptions options, Runnable onChange) {
        mOptions = options;
        mOnChange = onChange;
    }

    /** Pins the marker to a screen pixel of the map, where it stays while the map moves. */
    public void setPositionByPixels(int x, int y) {
        mPixel = new Point(x, y);
        mOnChange.run();
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mOnChange.run();
    }

    /** Degrees, counter-clockwise as AMap turns markers. */
    public void setRotateAngle(float rotate) {
        mRotateAngle = rotate;
        mOnChange.run();
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    /** The pixel set by setPositionByPixels, or null when the marker stands at its position. */
    public Point getPixel() {
        return mPixel;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
