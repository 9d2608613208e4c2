// Stand-in for AMap search's RouteRailwayItem: the train of a bus step.
package com.amap.api.services.route;

public class RouteRailwayItem {
    private String mTrip;
    private RailwayStationItem mDeparturestop;
    private RailwayStationItem mArrivalstop;

    public String getTrip() {
        return mTrip;
    }

    public RailwayStationItem getDeparturestop() {
        return mDeparturestop;
    }

    public RailwayStationItem getArrivalstop() {
        return mArrivalstop;
    }
}
