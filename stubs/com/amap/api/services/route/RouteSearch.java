// Stand-in for AMap search's RouteSearch: drive and walk routes as straight lines through the given
// points, with durations from a fixed speed per mode.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    /** Meters a second: 30 km/h by car in town, 5 km/h on foot. */
    static final double DRIVE_SPEED = 30 / 3.6;
    static final double WALK_SPEED = 5 / 3.6;
    private OnRouteSearchListener mListener;

    /**
     * Declared to throw AMapException, as AMap's own constructor is, but this stub ignores the
     * context and never throws.
     */
    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    /** From the start through the pass-by points to the end; a missing start or end is AMap's 1901. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo ft = query.mFromAndTo;
        final DriveRouteResult result;
        if (ft == null || ft.mFrom == null || ft.mTo == null) {
            result = null;
        } else {
            List<LatLonPoint> points = new ArrayList<>();
            points.add(ft.mFrom);
            if (query.mPassedByPoints != null) {
                points.addAll(query.mPassedByPoints);
            }
            points.add(ft.mTo);
            // The duration is the straight-line length over DRIVE_SPEED, not AMap's road and
            // traffic estimate: 1000 m at 30/3.6 m/s gives round(120.0) = 120 s.
            result = new DriveRouteResult(ft.mFrom, ft.mTo, new DrivePath(points));
        }
        final OnRouteSearchListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, result == null
                            ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo ft = query.mFromAndTo;
        final WalkRouteResult result = ft == null || ft.mFrom == null || ft.mTo == null ? null
                : new WalkRouteResult(ft.mFrom, ft.mTo, new WalkPath(ft.mFrom, ft.mTo));
        final OnRouteSearchListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, result == null
                            ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** Meters along the points, straight from each to the next. */
    static double length(List<LatLonPoint> points) {
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1), b = points.get(i);
            meters += Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }
        return meters;
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;
        private final List<LatLonPoint> mPassedByPoints;

        /** mode, avoidpolygons and avoidRoad shape real roads, which the stand-in has none of. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
            mPassedByPoints = passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo mFromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
        }
    }
}
