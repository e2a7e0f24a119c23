// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapTrafficStatus.
package com.amap.api.navi.model;

/** One stretch of the route: length in metres and status (0 unknown, 1 smooth .. 4 heavily jammed). */
public class AMapTrafficStatus {
    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() {
        return length;
    }

    public int getStatus() {
        return status;
    }
}
