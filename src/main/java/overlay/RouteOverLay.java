/*
 * Draws one navigation path on the map as a polyline, with start and end markers. addToMap turns
 * the path's NaviLatLng points into map LatLngs, adds the line, and applies the transparency and
 * z-index stored so far. The two setters store their value and also update the line once it
 * exists, so they work both before and after addToMap.
 */
package overlay;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.cyvitro.H4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one calculated route on the map: a line through the path's points with start and end
 * markers. Transparency and z-index apply to the line, also after it is drawn.
 */
public class RouteOverLay {
    private AMap aMap;
    private AMapNaviPath path;
    private Context context;
    private Polyline polyline;
    private float transparency = 1f;
    private int zindex = 0;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
        this.context = context;
    }

    public void setTrafficLine(boolean trafficLine) {
    }

    public void addToMap() {
        List<NaviLatLng> coords = path.getCoordList();
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng p : coords) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        polyline = aMap.addPolyline(new PolylineOptions().add(points.toArray(new LatLng[0])));
        polyline.setTransparency(transparency);
        polyline.setZIndex(zindex);
        // An empty path still adds an empty line, but it gets no markers, because there is no
        // first or last point.
        if (points.isEmpty()) {
            return;
        }
        // The markers use the start and end images at the first and last points. They are not kept
        // in fields, so the setters never change them.
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.start)))).setPosition(points.get(0));
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.end)))).setPosition(points.get(points.size() - 1));
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        if (polyline != null) {
            polyline.setTransparency(transparency);
        }
    }

    public void setZindex(int zindex) {
        this.zindex = zindex;
        if (polyline != null) {
            polyline.setZIndex(zindex);
        }
    }
}
