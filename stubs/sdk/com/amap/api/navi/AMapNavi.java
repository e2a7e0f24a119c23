// Stand-in for the vendor's map SDK type com.amap.api.navi.AMapNavi.
package com.amap.api.navi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.DataFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One navigator for the whole app. Routes are straight lines from the first start to the first
 * end point; navigation moves along them (emulator, once a second) or follows GPS fixes. Cruise
 * mode and GPS navigation report the cameras of amap/cameras.json near each fix; the congestion
 * areas of amap/traffic.json colour the route; road names are the Geocoder's thoroughfares.
 */
public class AMapNavi {

    private static final int GPS = 1;
    private static final int EMULATOR = 2;
    /** Fixed speed for route times and the emulator, m/s (60 km/h). */
    private static final double SPEED = 60 / 3.6;
    private static final int ICON_STRAIGHT = 9;
    private static final int ROUTE_ID = 12;
    private static final int ARRIVE_RADIUS = 30;
    private static final int ERROR_START = 3;
    private static final int ERROR_END = 6;
    private static final int CAMERA_RADIUS = 500;
    /** The route's traffic is judged in this many equal pieces. */
    private static final int PIECES = 100;
    private static final int SMOOTH = 1;

    private static AMapNavi instance;

    private final Context context;
    private final LocationManager locationManager;
    private final JSONArray listedCameras = DataFiles.load("cameras.json");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
    private AMapNaviPath path;
    private int naviType;
    private double travelled;
    private int broadcastMode = 2;
    private AMapCarInfo carInfo;

    private final Runnable emulatorStep = new Runnable() {
        @Override
        public void run() {
            // The emulator always moves at 60 km/h, about 16.7 m per tick, whereas the SDK lets
            // the speed be set. A 1000 m route takes 60 ticks, and the last tick is clamped to the
            // full length.
            travelled = Math.min(path.getAllLength(), travelled + SPEED);
            step(along(travelled / path.getAllLength()), (int) Math.round(SPEED * 3.6),
                    (int) Math.round(path.getAllLength() - travelled));
            if (naviType == EMULATOR) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            NaviLatLng pos = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
            reportCameras(pos);
            if (naviType == GPS) {
                step(pos, Math.round(fix.getSpeed() * 3.6f), Math.round(distance(pos, path.getEndPoint())));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private AMapNavi(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AMapNavi(app != null ? app : context);
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean setBroadcastMode(int mode) {
        broadcastMode = mode;
        return true;
    }

    public int getBroadcastMode() {
        return broadcastMode;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        // Only stored: routes here ignore the car, while the SDK plans around its restrictions.
        this.carInfo = carInfo;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        // The five flags are packed into bits here, so congestion plus avoidHighway gives 3.
        // calculateDriveRoute ignores the value, while the SDK picks routes by strategy.
        return (congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /**
     * Makes a straight route from the first start (or the last known fix when none is given) to
     * the first end point. The answer is posted: both success callbacks, or both failure ones.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        // Only the first start and end points count. wayPoints and strategy are ignored, whereas
        // the SDK plans a road route through the waypoints by strategy.
        NaviLatLng start = from != null && !from.isEmpty() ? from.get(0) : lastKnown();
        NaviLatLng end = to != null && !to.isEmpty() ? to.get(0) : null;
        if (start == null || end == null) {
            final int code = start == null ? ERROR_START : ERROR_END;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : copy()) {
                        l.onCalculateRouteFailure(code);
                        l.onCalculateRouteFailure(new AMapCalcRouteResult(0, code));
                    }
                }
            });
            return false;
        }
        int length = Math.max(1, Math.round(distance(start, end)));
        // One straight route, timed at 60 km/h: 1000 m gives 60 s. The length is at least 1 m, so
        // the emulator's fraction never divides by zero.
        path = new AMapNaviPath(Arrays.asList(start, end), length, (int) Math.round(length / SPEED));
        paths.clear();
        paths.put(ROUTE_ID, path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copy()) {
                    l.onCalculateRouteSuccess(new int[]{ROUTE_ID});
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, 0));
                }
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return new HashMap<Integer, AMapNaviPath>(paths);
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        path = paths.get(id);
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    /**
     * The route in PIECES equal pieces, each with the status of the congestion area of
     * amap/traffic.json around its middle, smooth outside them; neighbours of one status make one stretch.
     */
    public List<AMapTrafficStatus> getTrafficStatuses(int start, int length) {
        // start and length are ignored: the whole route is always described from a fixed file,
        // whereas the SDK gives live statuses for the asked stretch. Stretch ends are
        // all*i/PIECES, so on 1234 m a cut after piece 37 falls at 456 m, and the parts sum to
        // 1234.
        List<AMapTrafficStatus> list = new ArrayList<AMapTrafficStatus>();
        if (path == null) {
            return list;
        }
        JSONArray areas = DataFiles.load("traffic.json");
        int[] status = new int[PIECES];
        for (int i = 0; i < PIECES; i++) {
            status[i] = statusAt(along((i + 0.5) / PIECES), areas);
        }
        int all = path.getAllLength();
        for (int from = 0, i = 1; i <= PIECES; i++) {
            if (i == PIECES || status[i] != status[from]) {
                list.add(new AMapTrafficStatus(all * i / PIECES - all * from / PIECES, status[from]));
                from = i;
            }
        }
        return list;
    }

    /** 1 = GPS (follows LocationManager fixes), 2 = emulator (moves once a second). */
    public boolean startNavi(final int type) {
        if (path == null || (type != GPS && type != EMULATOR)) {
            return false;
        }
        stopNavi();
        naviType = type;
        travelled = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copy()) {
                    l.onStartNavi(type);
                }
            }
        });
        if (type == EMULATOR) {
            handler.postDelayed(emulatorStep, 1000);
        } else {
            followFixes();
        }
        return true;
    }

    public void stopNavi() {
        naviType = 0;
        handler.removeCallbacks(emulatorStep);
        locationManager.removeUpdates(gpsListener);
    }

    public int getNaviType() {
        return naviType;
    }

    /** Cruise: follows GPS fixes for the cameras near them, until stopNavi. */
    public void startAimlessMode(int mode) {
        // The mode is ignored, and cruising ends with stopNavi here rather than with the SDK's
        // stopAimlessMode.
        followFixes();
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void step(NaviLatLng pos, int speedKmh, int remaining) {
        int type = naviType;
        remaining = Math.max(0, remaining);
        boolean arrived = type == EMULATOR ? remaining == 0 : remaining <= ARRIVE_RADIUS;
        int time = (int) Math.round(remaining / SPEED);
        NaviInfo info = new NaviInfo();
        // Every update shows the straight-ahead icon, whereas the SDK gives the icon of the coming
        // turn.
        info.setIconType(ICON_STRAIGHT);
        info.setCurrentSpeed(speedKmh);
        info.setPathRetainDistance(remaining);
        info.setPathRetainTime(time);
        info.setCurStepRetainDistance(remaining);
        info.setCurStepRetainTime(time);
        info.setCurrentRoadName(road(pos));
        // A straight route is one step, so the next road is the destination's.
        info.setNextRoadName(road(path.getEndPoint()));
        AMapNaviLocation location = new AMapNaviLocation(pos, speedKmh);
        for (AMapNaviListener l : copy()) {
            l.onLocationChange(location);
            l.onNaviInfoUpdate(info);
        }
        if (arrived && naviType == type) {
            stopNavi();
            for (AMapNaviListener l : copy()) {
                l.onArriveDestination();
            }
            if (type == EMULATOR) {
                for (AMapNaviListener l : copy()) {
                    l.onEndEmulatorNavi();
                }
            }
        }
    }

    private void followFixes() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener,
                    Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Reports the cameras of amap/cameras.json within CAMERA_RADIUS of pos, when there are any. */
    private void reportCameras(NaviLatLng pos) {
        List<AMapNaviCameraInfo> cameras = new ArrayList<AMapNaviCameraInfo>();
        List<AMapNaviTrafficFacilityInfo> facilities = new ArrayList<AMapNaviTrafficFacilityInfo>();
        for (int i = 0; i < listedCameras.length(); i++) {
            JSONObject o = listedCameras.optJSONObject(i);
            int d = Math.round(distance(pos, at(o)));
            // Only distance counts, so a camera behind the car or off the road is reported too if
            // it lies within 500 m, unlike the SDK's cameras ahead on the route.
            if (d <= CAMERA_RADIUS) {
                cameras.add(new AMapNaviCameraInfo(o.optInt("limit")));
                facilities.add(new AMapNaviTrafficFacilityInfo(o.optInt("limit"), o.optInt("type"), d));
            }
        }
        if (cameras.isEmpty()) {
            return;
        }
        for (AMapNaviListener l : copy()) {
            l.updateCameraInfo(cameras.toArray(new AMapNaviCameraInfo[0]));
            l.OnUpdateTrafficFacility(facilities.toArray(new AMapNaviTrafficFacilityInfo[0]));
        }
    }

    /** The Geocoder's thoroughfare at pos; empty when it does not answer. */
    private String road(NaviLatLng pos) {
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(pos.getLatitude(), pos.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getThoroughfare() != null) {
                return list.get(0).getThoroughfare();
            }
        } catch (Exception e) {
            // no geocoder answer: no road name
        }
        return "";
    }

    /** The point a fraction f of the way along the (straight) route. */
    private NaviLatLng along(double f) {
        NaviLatLng a = path.getStartPoint(), b = path.getEndPoint();
        return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
    }

    private static int statusAt(NaviLatLng pos, JSONArray areas) {
        for (int i = 0; i < areas.length(); i++) {
            JSONObject o = areas.optJSONObject(i);
            if (distance(pos, at(o)) <= o.optDouble("radius")) {
                return o.optInt("status");
            }
        }
        return SMOOTH;
    }

    private static NaviLatLng at(JSONObject o) {
        return new NaviLatLng(o.optDouble("lat"), o.optDouble("lng"));
    }

    private List<AMapNaviListener> copy() {
        return new ArrayList<AMapNaviListener>(listeners);
    }

    private NaviLatLng lastKnown() {
        try {
            Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l == null ? null : new NaviLatLng(l.getLatitude(), l.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
