/*
 * Defines the shared activity base for every screen. One AMapNaviListener instance, which
 * subclasses register with the navigation engine, passes route-calculation outcomes to two
 * overridable hooks and ignores every other navigation event. The speech-result and microphone
 * hooks are also empty here, so a subclass sees nothing until it overrides them. routeOverlays,
 * isRoute and calculateSuccess are public mutable state that subclasses share through this base;
 * the base itself never reads or changes them after they are initialised.
 */
package com.cyvitro.hudlite;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.cyvitro.hudlite.bean.SpeechBean;

import overlay.RouteOverLay;

/**
 * Base of every screen: route-calculation hooks fed by mAMapNaviListener, the drawn route
 * overlays, and the voice-result hooks that MicStartActivity overrides.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Maps int keys to drawn route overlays. It starts empty, and nothing in this class adds to it
     * or clears it.
     */
    public SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();
    /**
     * Both flags start false, and only subclasses change them.
     */
    public boolean isRoute = false;
    public boolean calculateSuccess = false;

    /**
     * Empty by default. It is reached only through
     * mAMapNaviListener.onCalculateRouteSuccess(AMapCalcRouteResult), which passes the result
     * object on unchanged.
     */
    public void onCalculateRouteSuccess2(AMapCalcRouteResult result) {
    }

    /**
     * Receives only the error code, taken from the failed AMapCalcRouteResult, not the whole
     * result object.
     */
    public void onCalculateRouteFailure2(int routeError) {
    }

    /** An empty error means no speech was heard. */
    public void setError(String error) {
    }

    /** The bean may be null. */
    public void resovleResult(SpeechBean bean) {
    }

    /**
     * A no-op hook that nothing in the base calls.
     */
    public void StartAllMic() {
    }

    /**
     * Only the AMapCalcRouteResult overloads forward, so each calculation reaches the hooks once.
     */
    public AMapNaviListener mAMapNaviListener = new AMapNaviListener() {
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            onCalculateRouteSuccess2(result);
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            // Unwraps the result before forwarding, so the result must not be null here.
            onCalculateRouteFailure2(result.getErrorCode());
        }

        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
        }

        // All callbacks from here on are empty, so guidance text, camera, lane, cross,
        // traffic-facility and location updates are dropped unless this listener is replaced.
        @Override
        public void onInitNaviFailure() {
        }

        @Override
        public void onInitNaviSuccess() {
        }

        @Override
        public void onStartNavi(int type) {
        }

        @Override
        public void onTrafficStatusUpdate() {
        }

        @Override
        public void onGetNavigationText(String text) {
        }

        @Override
        public void onGetNavigationText(int type, String text) {
        }

        @Override
        public void onEndEmulatorNavi() {
        }

        @Override
        public void onArriveDestination() {
        }

        @Override
        public void onReCalculateRouteForYaw() {
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
        }

        @Override
        public void onArrivedWayPoint(int wayID) {
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
        }

        @Override
        public void showCross(AMapNaviCross cross) {
        }

        @Override
        public void hideCross() {
        }

        @Override
        public void showModeCross(AMapModelCross cross) {
        }

        @Override
        public void hideModeCross() {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] infos, byte[] background, byte[] recommend) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo info) {
        }

        @Override
        public void hideLaneInfo() {
        }

        @Override
        public void notifyParallelRoad(int type) {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat stat) {
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
        }

        @Override
        public void onPlayRing(int type) {
        }

        @Override
        public void onLocationChange(AMapNaviLocation location) {
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {
        }
    };
}
