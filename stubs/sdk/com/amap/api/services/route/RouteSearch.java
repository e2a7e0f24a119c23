// Stand-in for the vendor's map SDK type com.amap.api.services.route.RouteSearch.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Drive routes as a straight line at a fixed speed, answered on the main looper. */
public class RouteSearch {

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }

        public LatLonPoint getTo() { return to; }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * The mode, waypoints, avoid areas and avoided road are ignored in this stub, unlike the
         * SDK, which plans the route around them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }
    }

    private static final double SPEED = 60 / 3.6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The route is a straight line at a fixed 60 km/h rather than the SDK's road route: a 6000 m
     * gap gives 6000 / 16.67 = 360 s, and a missing endpoint gives a null result with code 1901.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener l = listener;
        FromAndTo ft = query == null ? null : query.getFromAndTo();
        final DriveRouteResult result;
        if (ft == null || ft.getFrom() == null || ft.getTo() == null) {
            result = null;
        } else {
            float d = ft.getFrom().distanceTo(ft.getTo());
            List<DrivePath> paths = Collections.singletonList(
                    new DrivePath(d, Math.round(d / SPEED), Arrays.asList(ft.getFrom(), ft.getTo())));
            result = new DriveRouteResult(paths);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onDriveRouteSearched(result, result != null ? 1000 : 1901);
                }
            }
        });
    }
}
