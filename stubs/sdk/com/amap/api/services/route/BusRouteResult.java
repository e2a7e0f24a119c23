// Stand-in for the vendor's map SDK type com.amap.api.services.route.BusRouteResult.
package com.amap.api.services.route;

public class BusRouteResult {
}
