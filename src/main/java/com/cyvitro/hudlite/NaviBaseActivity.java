/*
 * Runs a turn-by-turn navigation screen on the AMap navigation SDK. onCreate sets up the
 * AMapNaviView, wires the speech, map-orientation and exit controls, then reads the "roateType"
 * intent extra: it either starts navigation on a route AMapNavi already holds, or asks init() to
 * calculate a route from the application's last location to its stored end points. The activity
 * listens to both the shared AMapNavi instance and the view. Most callbacks are empty, route
 * callbacks toggle the progress bar, and arrival, emulator end and cancel close the screen.
 * Settings live in the "setting" SharedPreferences, and the flags isNavSpeech, naving and simulate
 * live on MyApplication.
 */
package com.cyvitro.hudlite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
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
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.util.TTSController;

public class NaviBaseActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener {
    /**
     * Visible while a route is being calculated or recalculated; the route callbacks or init()
     * hide it.
     */
    ProgressBar progressBar1;
    /**
     * Obtained with the application context in onCreate. The listener added there is removed again
     * in onDestroy.
     */
    protected AMapNavi mAMapNavi;
    protected AMapNaviView mAMapNaviView;
    AMapNaviViewOptions options;
    CheckBox mCheckBox;
    ImageView mic;
    /**
     * In init(), "1000", "0100" and "0010" select the first, second or third strategyConvert flag;
     * any other non-null value selects the fourth.
     */
    String roateType = "1000";
    Time timeH;
    /**
     * Its text is set to the current hour by the time receiver; its own click listener does
     * nothing.
     */
    Button btn;
    byte[] bytes;
    RelativeLayout lin_gps;
    boolean b;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().PoiList.clear();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so each creation registers exactly once.
        registerReceiver(receiver, filter);
        setContentView(R.layout.activity_basic_navi);
        progressBar1 = this.findViewById(R.id.progressBar1);
        mAMapNaviView = findViewById(R.id.navi_view);
        // Forwards the activity's lifecycle to the SDK view. onResume, onPause and onDestroy below
        // do the same for the later stages.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.setCarOverlayVisible(true);
        // The options object is changed and then written back with setViewOptions, which is what
        // applies these settings to the view.
        options = mAMapNaviView.getViewOptions();


        options.setAutoNaviViewNightMode(true);
        options.setLayoutVisible(true);
        options.setAfterRouteAutoGray(true);


        mAMapNaviView.setViewOptions(options);

        mCheckBox = findViewById(R.id.checkBox);
        mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        mic = findViewById(R.id.imageView3);

        // The icon mirrors the in-memory flag on MyApplication, not the stored preference;
        // updateMic keeps the two in step.
        if (MyApplication.getInstance().isNavSpeech) {
            mic.setImageResource(R.mipmap.nav_speech);
        } else {
            mic.setImageResource(R.mipmap.nav_mute);
        }
        mic.setOnClickListener(clickListener);


        // Looks up a child of the SDK view by a fixed numeric id. If no such child exists, no exit
        // dialog is wired and the null check skips it.
        View v = mAMapNaviView.findViewById(2147479582);

        if (v != null) {

            v.setOnClickListener(listener);
        }


        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);

        // A missing key reads as 1, so broadcast mode 2 is the default.
        int mode = sp.getInt("speech_mode", 1);
        // 2 = 详细播报, 1 = 简洁播报
        if (mode == 1) {
            mAMapNavi.setBroadcastMode(2);
        } else {
            mAMapNavi.setBroadcastMode(1);
        }

        lin_gps = findViewById(R.id.lin_gps);
        lin_gps.setVisibility(View.INVISIBLE);

        // GPS is checked only once, at creation; showGPS shows the banner for five seconds.
        LocationManager locationManager = ((LocationManager) getSystemService(LOCATION_SERVICE));
        // GPS未开启时显示提示
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPS();
        }

        // getNum returns "" when no number is stored, and then no car info is set. Any exception
        // from these SDK calls is printed and creation continues. init() may later replace this
        // car info with one built from the "car" preferences.
        try {
            if (!"".equals(getNum())) {
                AMapCarInfo carInfo = new AMapCarInfo();
                carInfo.setCarNumber(getNum());
                mAMapNavi.setCarInfo(carInfo);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        bytes = new byte[14];
        // The field default is replaced by the intent extra and becomes null when the extra is
        // absent. Null only hides the progress bar and neither starts navigation nor calculates a
        // route. "-1" starts navigation on the route already held by AMapNavi. Any other value
        // calculates a new route in init(), and the progress bar stays visible until a
        // calculate-route callback hides it, or init() finds no location.
        roateType = getIntent().getStringExtra("roateType");

        if (roateType != null) {
            if (roateType.equals("-1")) {
                progressBar1.setVisibility(View.GONE);
                // 2 = 模拟导航, 1 = GPS导航
                if (MyApplication.getInstance().simulate == 1) {
                    AMapNavi.getInstance(MyApplication.getInstance()).startNavi(2);
                } else {
                    AMapNavi.getInstance(MyApplication.getInstance()).startNavi(1);
                }


            } else {

                init();


            }

        } else {
            progressBar1.setVisibility(View.GONE);
        }
        timeH = new Time();
        timeH.setToNow();

        btn = findViewById(R.id.button1);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs after mCheckBox and the view exist. If setChecked changes the box's state, the
        // checked-change listener fires and writes the same value back to the preferences.
        setNav_mode();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imageView3) {
                updateMic();
            }
        }
    };


    /**
     * Flips the shared speech flag, swaps the icon, and persists the new value under "nav_speech"
     * with a synchronous commit.
     */
    public void updateMic() {
        MyApplication.getInstance().isNavSpeech = !MyApplication.getInstance().isNavSpeech;

        if (MyApplication.getInstance().isNavSpeech) {
            mic.setImageResource(R.mipmap.nav_speech);
        } else {
            mic.setImageResource(R.mipmap.nav_mute);
        }

        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);

        sp.edit().putBoolean("nav_speech", MyApplication.getInstance().isNavSpeech).commit();

    }

    /**
     * The stored value defaults to true when unset, so car-up mode is chosen until the user
     * unchecks the box.
     */
    public void setNav_mode() {
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        boolean car_mode = sp.getBoolean("nav_car_mode", true);
        if (car_mode) {
            mCheckBox.setChecked(true);
            mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
        } else {
            mCheckBox.setChecked(false);
            mAMapNaviView.setNaviMode(AMapNaviView.NORTH_UP_MODE);
        }
    }

    /**
     * Persists the choice and applies the matching orientation immediately, so the next
     * setNav_mode restores it.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
            if (isChecked) {
                sp.edit().putBoolean("nav_car_mode", true).commit();
                mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
            } else {
                sp.edit().putBoolean("nav_car_mode", false).commit();
                mAMapNaviView.setNaviMode(AMapNaviView.NORTH_UP_MODE);
            }
        }
    };

    /**
     * Reacts only to clicks on the view found by the numeric id in onCreate.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 2147479582) {//退出导航view

                Log.i("hud", "xxx clicked");
                showNormalDialog();
            }
        }
    };

    /**
     * Both buttons close the screen. Only the confirm button goes through onNaviCancel, which
     * stops navigation, broadcasts, and stops speech. The other button just finishes without
     * calling stopNavi.
     */
    private void showNormalDialog() {

        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(NaviBaseActivity.this);
        normalDialog.setTitle("警告");
        normalDialog.setMessage("确定要退出导航吗?");
        normalDialog.setPositiveButton("确认退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNaviCancel();
                    }
                });
        normalDialog.setNegativeButton("仅返回首页",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // 显示
        normalDialog.show();
    }


    /**
     * Reads "num" from the "userInfo" preferences, returning "" when unset; onCreate calls it
     * twice.
     */
    private String getNum() {
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);

        return sp.getString("num", "");

    }



    /**
     * The delayed hide runs on hand; this works because field initializers, including hand, have
     * already run before onCreate calls this method.
     */
    private void showGPS() {
        lin_gps.setVisibility(View.VISIBLE);
        hand.postDelayed(gpsRun, 1000 * 5);
    }


    Runnable gpsRun = new Runnable() {
        @Override
        public void run() {
            lin_gps.setVisibility(View.INVISIBLE);
        }
    };


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the hour is shown, without padding: 9:05 shows "9". The first update comes at
            // the next minute tick or clock change, so until then the button keeps its layout text.
            if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED") || intent.getAction().equals("android.intent.action.TIME_TICK")
                    || intent.getAction().equals("android.intent.action.TIME_SET")) {
                timeH = new Time();
                timeH.setToNow();
                int hour = timeH.hour;
                // Concatenating with "" turns the int hour into the button text.
                btn.setText(hour + "");

            }
        }
    };

    /**
     * The Handler is created with the activity on the main thread, so gpsRun touches the view on
     * that thread.
     */
    Handler hand = new Handler();


    /**
     * Builds a route from the last known location to the end points held in MyApplication. With no
     * location it shows a toast, hides the progress bar and returns without calculating anything.
     */
    private void init() {
        if (MyApplication.getInstance().amapLocation == null) {
            Toast.makeText(this, "未定位成功", Toast.LENGTH_SHORT).show();
            progressBar1.setVisibility(View.GONE);
            return;
        }
        int strategy;
        // Takes the last known location as the only start point. Clearing the list first keeps
        // repeated calls from stacking old starts.
        NaviLatLng car_naviLatLng = (new NaviLatLng(MyApplication.getInstance().amapLocation.getLatitude(), MyApplication.getInstance().amapLocation.getLongitude()));

        MyApplication.getInstance().mStartList.clear();
        MyApplication.getInstance().mStartList.add(car_naviLatLng);


        // Stops any running navigation before a new route is requested. The naving flag is left
        // unchanged here.
        if (MyApplication.getInstance().naving) {
            AMapNavi.getInstance(getApplicationContext()).stopNavi();

        }
        //根据所选算路方式，设置算路参数
        if ("1000".equals(roateType)) {
            // If strategyConvert throws, strategy falls back to 0. For example, roateType "0100"
            // takes the second branch and calls strategyConvert(false, true, false, false, false).
            try {
                strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                strategy = 0;
            }
            Log.i("mylog", "==========:::");

        } else if ("0100".equals(roateType)) {
            try {
                strategy = mAMapNavi.strategyConvert(false, true, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                strategy = 0;
            }
        } else if ("0010".equals(roateType)) {
            try {
                strategy = mAMapNavi.strategyConvert(false, false, true, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                strategy = 0;
            }
        } else {
            try {
                strategy = mAMapNavi.strategyConvert(false, false, false, true, false);
            } catch (Exception e) {
                e.printStackTrace();
                strategy = 0;
            }
        }

        // A stored "car_num" replaces the car info set in onCreate, now with type "0" and
        // restriction on. With the null default nothing is replaced.
        SharedPreferences sp = this.getSharedPreferences("car", MODE_PRIVATE);
        String car_num = sp.getString("car_num", null);
        if (car_num != null) {
            AMapCarInfo aMapCarInfo = new AMapCarInfo();

            aMapCarInfo.setCarType("0");
            aMapCarInfo.setCarNumber(car_num);
            aMapCarInfo.setRestriction(true);
            AMapNavi.getInstance(this).setCarInfo(aMapCarInfo);
        }
        // No waypoints are passed. The result arrives later through onCalculateRouteSuccess or
        // onCalculateRouteFailure, which hide the progress bar.
        mAMapNavi.calculateDriveRoute(MyApplication.getInstance().mStartList, MyApplication.getInstance().mEndList, null, strategy);
        // Clears the simulate flag as soon as the route request is sent.
        MyApplication.getInstance().simulate = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("yjynavi", "NaviBaseActivity   onDestroy...");
        // Unregisters the time receiver and detaches this activity from the view and from the
        // shared AMapNavi instance.
        unregisterReceiver(receiver);
        mAMapNaviView.setAMapNaviViewListener(null);
        mAMapNaviView.onDestroy();
        mAMapNavi.removeAMapNaviListener(this);
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
        // Resetting here means a simulate value of 1 is used for one start at most.
        MyApplication.getInstance().simulate = 0;
    }

    /**
     * The screen closes when emulated navigation ends, and also on arrival below.
     */
    @Override
    public void onEndEmulatorNavi() {
        finish();
    }

    @Override
    public void onArriveDestination() {
        finish();
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {

    }

    @Override
    public void showCross(AMapNaviCross arg0) {

    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross arg0) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo arg0) {
    }

    @Override
    public void hideLaneInfo() {
    }

    /**
     * This int[] variant is the only success callback that hides the progress bar; the
     * AMapCalcRouteResult variant below is empty.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        progressBar1.setVisibility(View.GONE);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    /**
     * A recalculation after leaving the route shows the progress bar again, and a success or
     * failure callback hides it.
     */
    @Override
    public void onReCalculateRouteForYaw() {
        progressBar1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        // Same as the off-route case, but for a recalculation caused by a traffic jam.
        progressBar1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviMapMode(int isLock) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * The order is: clear the shared naving flag, stop the SDK, broadcast the type-2 notice,
     * silence speech, then close. The dialog's confirm button also comes here.
     */
    @Override
    public void onNaviCancel() {
        MyApplication.getInstance().naving = false;
        mAMapNavi.stopNavi();
        notifyNaviInfo();
        TTSController.getInstance(getApplicationContext()).stopSpeaking();
        finish();

    }

    private void notifyNaviInfo() {
        // Sent through the application context with extra "type" = 2; whatever listens for this
        // action is outside this activity.
        Intent intent = new Intent("com.cyvitro.H4.naviInfo");
        intent.putExtra("type", 2);
        MyApplication.getInstance().sendBroadcast(intent);
    }


    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {


        // Joins the route-type text and the error text. For example, type 1 with code 2 gives
        // "偏航重算失败,网络超时或网络失败". An unmapped type leaves the message starting with "失败,".
        String errorInfo = getCalculateRouteType(aMapCalcRouteResult.getCalcRouteType()) + "失败," + getErrorCodeDecl(aMapCalcRouteResult.getErrorCode());
        progressBar1.setVisibility(View.GONE);
        Toast.makeText(this, errorInfo, Toast.LENGTH_LONG).show();

    }

    /**
     * 算路类型
     */
    private String getCalculateRouteType(int type) {
        // Types 5 and 8, and any value outside 0–12, fall through to "".
        switch (type) {
            case 0: {
                return "直接算路";
            }
            case 1: {
                return "偏航重算";
            }
            case 2: {
                return "拥堵重算";
            }
            case 3: {
                return "更改算路策略";
            }
            case 4: {
                return "平行路切换引起的重算";
            }
            case 6: {
                return "道路限行引起的重算(车牌限行)";
            }
            case 7: {
                return "道路关闭引起的重算";
            }
            case 9: {
                return "行程点改变引起的重算";
            }
            case 10: {
                return "城市数据更新引起的重算";
            }
            case 11: {
                return "限时禁行引起的重算";
            }
            case 12: {
                return "主动刷新引起的重算";
            }
        }
        return "";
    }

    /**
     * 根据错误码，转换错误说明。
     */
    private String getErrorCodeDecl(int errorCode) {
        // Codes 0, 1, 5 and anything above 28 are unmapped and yield "", so the toast then ends
        // after the comma.
        switch (errorCode) {
            case 2: {
                return "网络超时或网络失败";
            }
            case 3: {
                return "起点错误";
            }
            case 4: {
                return "请求协议非法";
            }
            case 8: {
                return "路径数据缺乏预览数据";
            }
            case 9: {
                return "Buf数据格式错误";
            }
            case 10: {
                return "起点没有找到道路";
            }
            case 6: {
                return "终点错误";
            }
            case 11: {
                return "终点没有找到道路";
            }
            case 12: {
                return "途径点没有找到道路";
            }
            case 7: {
                return "算路服务端编码失败";
            }
            case 13: {
                return "用户key非法或过期（请检查key是否正确）";
            }
            case 14: {
                return "请求服务不存在";
            }
            case 15: {
                return "请求服务响应错误";
            }
            case 16: {
                return "无权限访问此服务";
            }
            case 17: {
                return "请求超出配额";
            }
            case 18: {
                return "请求参数非法";
            }
            case 19: {
                return "未知错误(可能是由于连接的网络无法访问外网)";
            }
            case 20: {
                return "起点/终点/途经点的距离太长(步行距离>100km，骑行距离>1200km)";
            }
            case 21: {
                return "途经点错误";
            }
            case 22: {
                return "MD5安全码未通过验证,需要开发者判定key绑定的SHA1,package是否与sdk包里的一致.";
            }
            case 23: {
                return "单位时间内访问过于频繁";
            }
            case 24: {
                return "请求中使用的key与绑定平台不符，例如：开发者申请的是js api的key，却用来调web服务接口";
            }
            case 25: {
                return "使用路径规划服务接口时可能出现该问题，规划点（包括起点、终点、途经点）不在中国陆地范围内";
            }
            case 26: {
                return "使用路径规划服务接口时可能出现该问题，路线计算失败，通常是由于道路起点和终点距离过长导致";
            }
            case 27: {
                return "无法躲避限行区域";
            }
            case 28: {
                return "调用直接导航 没有算路 参数错误，缺失有效的导航路径，无法开始导航";
            }
        }
        return "";
    }

    /**
     * This and the remaining view and SDK callbacks have empty bodies, so parallel-road, lock-map,
     * show-mode, button and aimless-mode events leave this screen unchanged.
     */
    @Override
    public void notifyParallelRoad(int state) {

    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

}
