// Stand-in for the vendor's map SDK type com.amap.api.services.route.WalkRouteResult.
package com.amap.api.services.route;

public class WalkRouteResult {
}
