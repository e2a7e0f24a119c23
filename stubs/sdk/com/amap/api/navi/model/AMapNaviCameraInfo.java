// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapNaviCameraInfo.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraSpeed;

    public AMapNaviCameraInfo(int cameraSpeed) {
        this.cameraSpeed = cameraSpeed;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }
}
