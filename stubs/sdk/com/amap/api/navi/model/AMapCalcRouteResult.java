// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapCalcRouteResult.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int calcRouteType;
    private final int errorCode;
    private final int[] routeid;

    public AMapCalcRouteResult(int calcRouteType, int errorCode, int[] routeid) {
        this.calcRouteType = calcRouteType;
        this.errorCode = errorCode;
        this.routeid = routeid;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeid;
    }
}
