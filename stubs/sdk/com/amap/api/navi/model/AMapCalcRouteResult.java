// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapCalcRouteResult.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int calcRouteType;
    private final int errorCode;

    public AMapCalcRouteResult(int calcRouteType, int errorCode) {
        this.calcRouteType = calcRouteType;
        this.errorCode = errorCode;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
