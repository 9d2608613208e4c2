// Stand-in for AMap search's RailwayStationItem: a station of a railway step.
package com.amap.api.services.route;

public class RailwayStationItem {
    private String mName;

    public String getName() {
        return mName;
    }
}
