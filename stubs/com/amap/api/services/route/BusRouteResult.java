// Stand-in for AMap search's BusRouteResult: a type of the route listener; the app asks for no such route.
package com.amap.api.services.route;

public class BusRouteResult {
}
