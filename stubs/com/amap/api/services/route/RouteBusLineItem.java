// Stand-in for AMap search's RouteBusLineItem: a bus line of a bus step.
package com.amap.api.services.route;

public class RouteBusLineItem {
    private String mBusLineName;

    public String getBusLineName() {
        return mBusLineName;
    }
}
