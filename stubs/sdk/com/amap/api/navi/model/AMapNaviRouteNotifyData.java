// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapNaviRouteNotifyData.
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
