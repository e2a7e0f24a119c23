// Stand-in for the vendor's map SDK type com.amap.api.navi.AMapNaviViewOptions.
package com.amap.api.navi;

/**
 * Every setter here ignores its argument in this stub, unlike the SDK, where these options change
 * the navigation view, such as hiding its guidance layout.
 */
public class AMapNaviViewOptions {
    public void setAutoNaviViewNightMode(boolean on) { }

    public void setLayoutVisible(boolean visible) { }

    public void setAfterRouteAutoGray(boolean on) { }
}
