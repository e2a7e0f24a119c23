// Stand-in for the vendor's map SDK type com.amap.api.navi.AMapNaviView.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A plain navigation surface: no map is drawn; it holds the exit view (id 2147479582). */
public class AMapNaviView extends FrameLayout {

    public static final int CAR_UP_MODE = 0;
    public static final int NORTH_UP_MODE = 1;

    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private int naviMode = CAR_UP_MODE;

    /**
     * This view draws no map, only a dark background with a 48 dp exit text view in the
     * bottom-start corner, unlike the SDK's AMapNaviView, which shows the navigation map and its
     * guidance.
     */
    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x30, 0x34, 0x3C));
        TextView exit = new TextView(context);
        exit.setId(2147479582);
        exit.setText("退出");
        exit.setTextColor(Color.WHITE);
        exit.setBackgroundColor(Color.GRAY);
        exit.setGravity(Gravity.CENTER);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(exit, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.START));
    }

    /**
     * The lifecycle methods do nothing in this stub, unlike the SDK's view, whose map depends on
     * these calls.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * The listener is dropped in this stub, so no AMapNaviViewListener callback is ever made,
     * unlike the SDK, which reports taps such as cancel and back through it.
     */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
    }

    public void setCarOverlayVisible(boolean visible) {
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    /**
     * The mode is only stored in this stub, while in the SDK it turns the map between car-up and
     * north-up.
     */
    public void setNaviMode(int mode) {
        naviMode = mode;
    }

    public int getNaviMode() {
        return naviMode;
    }
}
