// Stand-in for AMap's BitmapDescriptor: a marker's image, a drawable resource or the default pin.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final int mColor;

    BitmapDescriptor(int resourceId, int color) {
        mResourceId = resourceId;
        mColor = color;
    }

    /** The drawable resource, or 0 for a plain pin of getColor(). */
    public int getResourceId() {
        return mResourceId;
    }

    public int getColor() {
        return mColor;
    }
}
