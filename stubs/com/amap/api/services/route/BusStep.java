// Stand-in for AMap search's BusStep: one step of a bus path, by bus lines or by railway.
package com.amap.api.services.route;

import java.util.List;

public class BusStep {
    private List<RouteBusLineItem> mBusLines;
    private RouteRailwayItem mRailway;

    public List<RouteBusLineItem> getBusLines() {
        return mBusLines;
    }

    public RouteRailwayItem getRailway() {
        return mRailway;
    }
}
