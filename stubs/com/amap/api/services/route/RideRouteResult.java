// Stand-in for AMap search's RideRouteResult: a type of the route listener; the app asks for no such route.
package com.amap.api.services.route;

public class RideRouteResult {
}
