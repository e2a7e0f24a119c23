// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapLaneInfo.
package com.amap.api.navi.model;

public class AMapLaneInfo {
    public int laneCount;
    public int[] backgroundLane = new int[0];
    public int[] frontLane = new int[0];
}
