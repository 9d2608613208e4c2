// Stand-in for AMap's CameraUpdate: a camera move (new centre, new zoom, or a box to show whole).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this move, on a map of width x height pixels showing tileSize pixels a tile. */
    CameraPosition apply(CameraPosition camera, int width, int height, double tileSize) {
        LatLng target = mTarget != null ? mTarget : camera.target;
        float zoom = mZoom != null ? mZoom : camera.zoom;
        if (mBounds != null) {
            double x1 = worldX(mBounds.southwest.longitude), x2 = worldX(mBounds.northeast.longitude);
            double y1 = worldY(mBounds.northeast.latitude), y2 = worldY(mBounds.southwest.latitude);
            target = new LatLng(latitude((y1 + y2) / 2), longitude((x1 + x2) / 2));
            if (width > 2 * mPadding && height > 2 * mPadding) {
                double scale = Math.min((width - 2 * mPadding) / Math.max(x2 - x1, 1e-9),
                        (height - 2 * mPadding) / Math.max(y2 - y1, 1e-9));
                zoom = (float) (Math.log(scale / tileSize) / Math.log(2));
            }
        }
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
    }

    /** Web Mercator: the longitude's share of the world's width, 0 to 1 from west to east. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator: the latitude's share of the world's height, 0 to 1 from north to south. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
