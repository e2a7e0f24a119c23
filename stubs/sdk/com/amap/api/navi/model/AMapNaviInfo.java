// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapNaviInfo.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
