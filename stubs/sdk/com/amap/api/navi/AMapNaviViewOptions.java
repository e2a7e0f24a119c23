// Stand-in for the vendor's map SDK type com.amap.api.navi.AMapNaviViewOptions.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean autoNaviViewNightMode;
    private boolean layoutVisible = true;
    private boolean afterRouteAutoGray;

    public void setAutoNaviViewNightMode(boolean on) { autoNaviViewNightMode = on; }

    public void setLayoutVisible(boolean visible) { layoutVisible = visible; }

    public void setAfterRouteAutoGray(boolean on) { afterRouteAutoGray = on; }
}
