// Stand-in for AMap search's BusPath: the type maptool.AMapUtil reads; the app asks for no bus route.
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
    private List<BusStep> mSteps;

    public List<BusStep> getSteps() {
        return mSteps;
    }
}
