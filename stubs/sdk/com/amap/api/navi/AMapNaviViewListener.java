// Stand-in for the vendor's map SDK type com.amap.api.navi.AMapNaviViewListener.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviMapMode(int mode);

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviViewLoaded();

    void onNaviViewShowMode(int mode);

    void onLockMap(boolean locked);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onMapTypeChanged(int type);
}
