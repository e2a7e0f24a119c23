/*
 * Drives the main tile screen: it starts the navigation and app services, binds the tiles, asks
 * for permissions and then reacts to each grant by starting location, Bluetooth or the music list.
 * A location fix updates the city label and, at most once per two minutes of fix time, an
 * asynchronous live-weather query whose callback fills the weather views. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy keeps the turn icon, music labels and
 * connection icon current. Update checks show a dialog whose buttons share the screen's click
 * listener, and a double back press stops the services and ends the process.
 */
package com.cyvitro.hudlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.service.BaseAccessibilityService;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.AutoInstall;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.CollectionUtil;
import com.cyvitro.hudlite.util.FileLog;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Receives AMap location fixes, AMap weather results and permission results through the three
 * interfaces it implements, all on this one activity instance.
 */
public class Main extends BaseActivity implements AMapLocationListener, WeatherSearch.OnWeatherSearchListener, ActivityCompat.OnRequestPermissionsResultCallback {

    ImageView ivVoice, ivNav, ivMy, ivConnect;
    TextView tvNavInfo, tvMusicTitle, tvMusicName, tvCity, tvTemp, tvWeather, tvDay;
    RelativeLayout rlNav, rlFavorite, rlPlay;
    /**
     * Stays null until location permission is granted; onRequestPermissionsResult tests for null
     * before creating one, and onDestroy releases it only when set.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * updateDialog is created only by parseUpdate, and the update buttons and downloadApp dismiss
     * it, so they rely on parseUpdate having run first. alertDialog is never reset after creation,
     * so showMapDownloadDialog shows its dialog at most once per activity instance.
     */
    Dialog updateDialog, alertDialog;
    /**
     * Belongs to the update dialog; its checked state decides whether "next time" saves the
     * offered version as skipped.
     */
    CheckBox cBox;
    /**
     * Both are filled by parseUpdate from the server reply; downloadUrl feeds the update button
     * and downloadApp, and needUpdateCode feeds the skip preference.
     */
    String downloadUrl;
    int needUpdateCode;
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;

    /**
     * Created by showDownloadNotification and then used by the download callbacks to update and
     * cancel notification id 1.
     */
    NotificationCompat.Builder builder;
    NotificationManager manager;
    /**
     * Used only by buildNotification, where the flag keeps the channel from being created again on
     * later calls from the same instance.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;

    /**
     * Indexed directly by the turn code from navigation broadcasts: code 0 shows the plain
     * location image and codes 1 to 15 show the matching homepage icon, while codes 51, 52 and 53
     * reuse entries 4, 5 and 9.
     */
    int[] navImages = {R.mipmap.main_location, R.mipmap.homepage_icon_1, R.mipmap.homepage_icon_2,
            R.mipmap.homepage_icon_3, R.mipmap.homepage_icon_4, R.mipmap.homepage_icon_5, R.mipmap.homepage_icon_6, R.mipmap.homepage_icon_7,
            R.mipmap.homepage_icon_8, R.mipmap.homepage_icon_9, R.mipmap.homepage_icon_10, R.mipmap.homepage_icon_11,
            R.mipmap.homepage_icon_12, R.mipmap.homepage_icon_13, R.mipmap.homepage_icon_14, R.mipmap.homepage_icon_15};
    /**
     * Divider shown while a route is active and hidden again when navigation stops.
     */
    View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NaviService runs apart from this screen's lifecycle; only the exit path in onBackPressed
        // stops it.
        startService(new Intent(getApplicationContext(), NaviService.class));
        ((MyApplication) getApplication()).startService();
        // Android requires window features to be requested before setContentView, so these two
        // calls cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main2);

        Log.i("hud", "main onCreate");
        // Null on hardware without Bluetooth; run and setBluetoothEnabled test for that, and
        // getBtConnect ends in its catch.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 初始化
        initView();
        // Permission answers arrive through onRequestPermissionsResult, so location and the music
        // list start only once the user responds, not here.
        requestPermissions();
        CollectionUtil.getCollection();
        // All four actions are handled by receiver; any action added here needs a matching branch
        // there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvitro.H4.naviInfo");
        filter.addAction("com.cyvitro.H4.playMusic");
        filter.addAction("action.connected.one.device");
        filter.addAction("action.stop.connect");
        registerReceiver(receiver, filter);
        // The stored voice-broadcast choice is honoured only while the accessibility service is
        // enabled; otherwise the app flag is forced off and false is written back, so the next
        // start reads false even if the service has been enabled since.
        SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean wxqqBroadcast = sharedPreferences.getBoolean("wxqqBroadcast", false);
        if (BaseAccessibilityService.getInstance().checkAccessibilityEnabled()) {
            MyApplication.getInstance().voiceBroadcast = wxqqBroadcast;
            if (wxqqBroadcast)
                BaseAccessibilityService.getInstance().goAccess();
        } else {
            MyApplication.getInstance().voiceBroadcast = false;
            editor.putBoolean("wxqqBroadcast", false);
            editor.commit();
        }

        // Posted once, one second after creation, so Bluetooth enabling and BLE connection start
        // after the layout and receiver are in place; nothing reposts it.
        handler.postDelayed(run, 1 * 1000);
        initService();
        // Checks once, asynchronously, whether a matching headset-profile device is connected.
        getBtConnect();
        getUser_2();
        // This second call runs only when the app's collection list is still empty after the
        // earlier call.
        if (MyApplication.getInstance().collections.size() == 0)
            CollectionUtil.getCollection();
        FileLog.clearLogFile();


        // Absent keys default to true, so navigation speech, traffic and edog start enabled when
        // nothing has been saved yet.
        MyApplication.getInstance().isNavSpeech = sharedPreferences.getBoolean("nav_speech", true);
        MyApplication.getInstance().isTraffic = sharedPreferences.getBoolean("traffic", true);
        MyApplication.getInstance().isedog = sharedPreferences.getBoolean("edog", true);

    }

    /**
     * Builds a "locating" notification: on Android O and later it first creates a
     * default-importance channel whose id is the package name, and before Jelly Bean it falls back
     * to the older getNotification call.
     */
    private Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.setLightColor(Color.BLUE);//指示灯颜色
                notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.hudlite_app_icon)
                .setContentText("定位中...")
                .setContentTitle("车视达")
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            return builder.getNotification();
        }
        return notification;

    }

    /**
     * Copies the stored user name and id into the application object, with empty strings when
     * nothing is stored; the favorites tile treats an empty id as logged out.
     */
    private void getUser_2() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        MyApplication.getInstance().userName = sp.getString("userName", "");
        MyApplication.getInstance().userID = sp.getString("userId", "");
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    };

    /**
     * Reposts itself every second for as long as checkIgnor returns false, and each of those
     * checks reopens the battery exemption request.
     */
    private Runnable getBleControl = new Runnable() {

        @Override
        public void run() {
            if (!checkIgnor())
                handler.postDelayed(this, 1 * 1000);
        }
    };

    private void initService() {

        SharedPreferences address = getSharedPreferences(
                "ble_address", MODE_PRIVATE);
        String address_str = address.getString("address", null);
        String name_string = address.getString("name", null);
        Log.i("devble", "initService:" + address_str + name_string);
        if (address_str != null && !address_str.equals("")) {
        } else {
        }
    }

    Handler handler = new Handler();
    Runnable run = new Runnable() {

        @Override
        public void run() {
            // A true result from enable() is taken as the adapter being usable and goes straight
            // to connectBle; a null adapter or a false result goes through setBluetoothEnabled,
            // which shows a toast on failure.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.enable()) {
                setBluetoothEnabled();
            } else {
                connectBle();
            }
        }
    };

    /**
     * Starts a BLE scan only when the application reports no connected device and an address was
     * saved earlier under "ble_address"; with a null or empty address nothing happens.
     */
    private void connectBle() {
        if (MyApplication.getInstance().bleConnected)
            return;
        SharedPreferences sp = getApplication().getSharedPreferences(
                "ble_address", MODE_PRIVATE);
        address = sp.getString("address", null);
        Log.i("devbleMain", "即将连接蓝牙");
        if (address != null && !address.equals("")) {
            Log.i("devble-connectBle", "正在连接蓝牙==========connectBle:" + address);
            BluetoothController.getInstance().startScanBLE2();
        }
    }

    BluetoothAdapter mBluetoothAdapter;

    /**
     * Does nothing when the adapter is already on; when it is off, a successful enable() call
     * leads straight into connectBle, and a null adapter or failed enable only shows a toast.
     */
    public void setBluetoothEnabled() {
        if (mBluetoothAdapter == null){
            ToastUtil.showShort(Main.this,"请先打开蓝牙");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable())
                ToastUtil.showShort(Main.this,"打开蓝牙失败");
            else {
                connectBle();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, before the superclass teardown runs.
        unregisterReceiver(receiver);
        super.onDestroy();
        if (mlocationClient != null)
            mlocationClient.onDestroy();
        // Releases the AMapNavi instance obtained through the application context when this screen
        // is destroyed.
        AMapNavi.getInstance(getApplicationContext()).destroy();
        Log.i("hud", "main onDestroy");
    }

    /**
     * Builds the header date in the GMT+8 zone whatever the device zone is. Calendar.MONTH counts
     * from 0, hence the +1, and DAY_OF_WEEK runs from 1 for Sunday, mapped to 天, up to 7 for
     * Saturday; a day value of 4, for example, becomes 三, giving text of the form "M月D日   星期三".
     */
    public static String StringData() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return mMonth + "月" + mDay + "日" + "   星期" + mWay;
    }

    /**
     * Binds the views and wires the clickable ones to the shared click listener. The date is
     * written once here, so it does not change while the screen stays open, and the connection
     * icon starts from the application's current BLE flag before the receiver switches it.
     */
    private void initView() {
        tvCity = findViewById(R.id.tvCity);
        rlNav = findViewById(R.id.rlNavi);
        rlFavorite = findViewById(R.id.rlFavorite);
        rlPlay = findViewById(R.id.rlPlay);
        rlNav.setOnClickListener(click);
        rlPlay.setOnClickListener(click);
        ivVoice = findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(click);
        tvTemp = findViewById(R.id.tvTemp);
        tvWeather = findViewById(R.id.tvWeather);

        tvDay = findViewById(R.id.tvDay);
        tvDay.setText(StringData());
        rlFavorite.setOnClickListener(click);
        ivMy = findViewById(R.id.ivMy);
        ivMy.setOnClickListener(click);

        ivNav = findViewById(R.id.ivLoc);
        tvNavInfo = findViewById(R.id.navInfo);

        tvMusicTitle = findViewById(R.id.tvplay);
        tvMusicName = findViewById(R.id.playInfo);
        view = findViewById(R.id.view2);
        ivConnect = findViewById(R.id.ivConnect);
        ivConnect.setOnClickListener(click);
        if (MyApplication.getInstance().bleConnected)
            ivConnect.setImageResource(R.mipmap.setup_connect);
        else
            ivConnect.setImageResource(R.mipmap.setup_noconnect);


    }

    /**
     * Every request uses code 1, the only code onRequestPermissionsResult acts on. On Android M
     * and later a second request for the two location permissions follows, so the callback can run
     * more than once and may report location as granted twice.
     */
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<String>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissionList.add(Manifest.permission.READ_CONTACTS);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.CALL_PHONE);
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        permissionList.add(Manifest.permission.BLUETOOTH);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_SETTINGS);
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * Only result code 1000 is processed and other codes are just logged. On success the weather
     * text gets three leading spaces, the temperature gets a ℃ suffix, and the live result is kept
     * in weatherlive.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult,
                                      int rCode) {
        Log.i("mylog", "onWeatherLiveSearched:" + weatherLiveResult + rCode);
        if (rCode == 1000) {
            Log.i("mylog", "weatherLiveResult.getLiveResult():" + weatherLiveResult.getLiveResult());
            if (weatherLiveResult != null && weatherLiveResult.getLiveResult() != null) {
                weatherlive = weatherLiveResult.getLiveResult();
                String weather = weatherlive.getWeather();
                tvWeather.setText("   " + weather);
                tvTemp.setText(weatherlive.getTemperature() + "℃");

            }
        }
    }

    @Override
    public void onWeatherForecastSearched(
            LocalWeatherForecastResult weatherForecastResult, int rCode) {

    }

    private LocalWeatherLive weatherlive;

    /**
     * Returns whether the app is exempt from battery optimization. On Android M and later a
     * missing exemption opens the system request screen for this package every time it is called;
     * on older versions, or if any call throws, it returns false.
     */
    public boolean checkIgnor() {
        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                Log.i("hud", "isIgnor:" + isIgnoringBatteryOptimizations);
                if (!isIgnoringBatteryOptimizations) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
                return isIgnoringBatteryOptimizations;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    //1.获取权限
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1 it walks permissions and grantResults in parallel; only granted
        // entries trigger work, denials are ignored, and any other code goes to the superclass.
        Log.d("devpms", "onRequestPermissionsResult   length:" +
                permissions.length + ",requestCode:" + requestCode);
        // Runs on every callback before the loop, so the battery exemption prompt follows each
        // permission answer.
        checkIgnor();
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; i++) {
                    Log.i("hud", "onRequestPermissionsResult:" + permissions[i] + "," + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // 权限被用户同意，可以去放肆了。
                            Log.i("devpms", "ACCESS_FINE_LOCATION:::");
                            // Starts a location client only when this screen has none yet, so
                            // location reported granted twice does not start a second client.
                            if (mlocationClient == null)
                                setLocation();
                        } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                            // 权限被用户同意，可以去放肆了。
                            Log.i("devpms", "READ_CONTACTS:::");
                        } else if (permissions[i].equals(Manifest.permission.BLUETOOTH)) {
                            // 权限被用户同意，可以去放肆了。
                            Log.d("devblepms", "onRequestPermissionsResult    BLUETOOTH");
                            // A Bluetooth grant tries to switch the adapter on and, when that
                            // succeeds, starts the BLE connection.
                            setBluetoothEnabled();
                        } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // 权限被用户同意，可以去放肆了。
                            Log.i("devpms", "READ_EXTERNAL_STORAGE:::");
                            // Asks MusicService for its list only when the service has no instance
                            // or its list is empty, so a repeated grant with a filled list sends
                            // nothing.
                            if (MusicService.instance() == null || MusicService.list.size() == 0) {
                                Intent intent = new Intent(this, MusicService.class);
                                intent.putExtra("state", "getList");
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * Requests a high-accuracy fix every 60000 ms with sensors enabled; the listener is this
     * activity, attached before startLocation so onLocationChanged receives fixes from the start.
     */
    private void setLocation() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);

        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(60000);
        mLocationOption.setSensorEnable(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * Queries live weather for the city that onLocationChanged stored just before calling; the
     * result arrives asynchronously in onWeatherLiveSearched, and each call builds a fresh query
     * and search object.
     */
    private void searchliveweather() {
        mquery = new WeatherSearchQuery(MyApplication.getInstance().locationCity,
                WeatherSearchQuery.WEATHER_TYPE_LIVE);
        mweathersearch = new WeatherSearch(this);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); // 异步搜索
    }

    /**
     * Fix time of the last fix that started a weather query; starting at 0 makes the first
     * successful fix always query.
     */
    private long ltime = 0;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i("mylog", "amaplocation::" + amapLocation + ">>>>" + amapLocation.getGpsAccuracyStatus());
        if (amapLocation != null) {
            // Only error code 0 counts as a fix; failures are logged and leave the city label,
            // weather and stored location as they were.
            if (amapLocation.getErrorCode() == 0) {
                MyApplication.getInstance().amapLocation = amapLocation;
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                if (amapLocation.getAddress() != null && !"".equals(amapLocation.getAddress())) {
                }
                tvCity.setText(amapLocation.getCity());
                MyApplication.getInstance().locationCity = amapLocation.getCity();
                // Weather is refreshed by fix time, not on every fix: with the one-minute
                // interval, fixes at T+60000 and T+120000 ms give differences of 60000 and 120000
                // from a query at T, neither above 120000, so the next query comes at T+180000,
                // every third fix.
                if (amapLocation.getTime() - ltime > 1000 * 60 * 2) {
                    Log.i("mylog", "searchliveweather..:");
                    searchliveweather();
                    ltime = amapLocation.getTime();
                }
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * One FinalHttp client serves both the update check and the APK download.
     */
    FinalHttp fh = new FinalHttp();
    /**
     * The same path is handed to the download and to AutoInstall, so the installer reads the file
     * the download wrote.
     */
    final String path = Environment.DIRECTORY_DOWNLOADS + "/hudLite.apk";
    BluetoothHeadset mBluetoothHeadset = null;

    /**
     * Requests the headset profile proxy; its callback clears the app's btConnected flag, sets it
     * again only if a connected device's upper-cased name contains "LITE" (a name such as
     * "my-lite" becomes "MY-LITE" and matches), then closes the proxy, so the flag reflects only
     * this one check. A null adapter throws inside the try and ends in the catch.
     */
    public void getBtConnect() {
        try {
            BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;
                        List<BluetoothDevice> deviceList = mBluetoothHeadset.getConnectedDevices();
                        MyApplication.getInstance().btConnected = false;
                        for (BluetoothDevice device : deviceList) {
                            if (device.getName() != null && device.getName().toUpperCase().contains("LITE")) {
                                MyApplication.getInstance().btConnected = true;
                                break;
                            }
                        }
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);

                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;
                    }
                }
            };
            mBluetoothAdapter.getProfileProxy(Main.this, mProfileListener, BluetoothProfile.HEADSET);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the app name and installed versionCode to the update endpoint; if the own package
     * lookup fails the version is simply left out. A reply whose HTTPUtil error code is 0 goes to
     * parseUpdate, and network failures are only logged.
     */
    private void checkAppUpdate() {
        String url = HTTPUtil.getServer() + "/check_update.php";
        AjaxParams params = new AjaxParams();
        PackageManager manager = getPackageManager();

        params.put("app_name", "h4_app");
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            params.put("version_code", info.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("dev-url", FinalHttp.getUrlWithQueryString(url, params));
        fh.get(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("devlog", ":::::::" + t.toString());
                if (HTTPUtil.getErrorCode(t.toString()) == 0) {
                    Log.i("devlog", t.toString());
                    parseUpdate(t.toString());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("devlog", ":::::::" + strMsg);
            }

        });
    }

    /**
     * Shows the update dialog when the reply has code 0 and update true, unless the offered
     * version equals the one saved as skipped: with 12 saved, an offer of 12 stays silent while 13
     * shows the dialog. Missing or mistyped JSON fields throw into the catch and no dialog
     * appears.
     */
    private void parseUpdate(String mes) {
        try {
            JSONObject ob = new JSONObject(mes);
            int code = ob.getInt("code");
            if (code == 0) {
                boolean update = ob.getBoolean("update");
                if (update) {
                    Log.i("devlog", "有更新::");
                    //弹出对话框
                    needUpdateCode = ob.getInt("app_version_code");
                    SharedPreferences sharedPreferences = getSharedPreferences("checkUpdate", MODE_PRIVATE);
                    int skippedVersion = sharedPreferences.getInt("version", 0);
                    if (skippedVersion == needUpdateCode) {
                        return;
                    }
                    downloadUrl = ob.getString("app_download_url");
                    String message = ob.getString("app_update_msg");
                    updateDialog = new Dialog(this);
                    updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View view = LayoutInflater.from(this).inflate(R.layout.updateapp_dialog, null);
                    TextView tvVersionCode = view.findViewById(R.id.tv_version_code);
                    TextView tvVersionInfo = view.findViewById(R.id.tv_version_info);
                    Button btnUpdate = view.findViewById(R.id.btn_update);
                    Button btnNextTime = view.findViewById(R.id.btn_next_time);
                    cBox = view.findViewById(R.id.checkBox1);
                    // Both buttons go to the shared click listener, which reads downloadUrl,
                    // needUpdateCode and cBox as set above.
                    btnUpdate.setOnClickListener(click);
                    btnNextTime.setOnClickListener(click);
                    tvVersionCode.setText(needUpdateCode + "");
                    tvVersionInfo.setText(message);
                    updateDialog.setContentView(view);
                    updateDialog.setCanceledOnTouchOutside(true);
                    updateDialog.show();
                } else {
                    Log.i("mylog", "else::");
                }
            } else {
                Log.i("mylog", "检查升级失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One try covers every branch, so an intent with no action, which throws on equals, or
            // any view error is logged and dropped instead of crashing the receiver.
            try {
                if (intent.getAction().equals("action.connected.one.device")) {
                    ivConnect.setImageResource(R.mipmap.setup_connect);
                    //导航蓝牙连接
                    Intent intent_localresp = new Intent(
                            "com.cyvitro.H4.traffic");
                    // Once the device connects, listeners of com.cyvitro.H4.traffic are notified.
                    sendBroadcast(intent_localresp);
                } else if (intent.getAction().equals("action.stop.connect")) {
                    ivConnect.setImageResource(R.mipmap.setup_noconnect);
                } else if (intent.getAction().equals("com.cyvitro.H4.naviInfo")) {
                    // Type 1 carries a turn code and road name and type 2 ends guidance; a missing
                    // type defaults to 0 and, like any other value, changes nothing.
                    switch (intent.getIntExtra("type", 0)) {
                        case 1:
                            int icon = intent.getIntExtra("icon", 0);
                            String roadName = intent.getStringExtra("road");
                            //显示导航转向图标
                            if (icon < navImages.length) {
                                ivNav.setImageResource(navImages[icon]);
                            } else if (icon == 51) {
                                ivNav.setImageResource(navImages[4]);
                            } else if (icon == 52) {
                                ivNav.setImageResource(navImages[5]);
                            } else if (icon == 53) {
                                ivNav.setImageResource(navImages[9]);
                            }
                            view.setVisibility(View.VISIBLE);
                            tvNavInfo.setText(roadName);
                            break;
                        case 2:
                            //停止导航
                            ivNav.setImageResource(R.mipmap.main_location);
                            tvNavInfo.setText("NAVIGATION");
                            view.setVisibility(View.INVISIBLE);
                            break;
                    }
                } else if (intent.getAction().equals("com.cyvitro.H4.playMusic")) {
                    // A true state shows the album and title of MusicService's current bean,
                    // leaving the labels unchanged when it is null; false restores the idle play
                    // labels.
                    if (intent.getBooleanExtra("state", false)) {
                        if (MusicService.bean != null) {
                            tvMusicTitle.setText(MusicService.bean.getAlum());
                            tvMusicName.setText(MusicService.bean.getTitle());

                        }
                    } else {
                        tvMusicTitle.setText("播放");
                        tvMusicName.setText("PLAY");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One listener serves the home tiles and the two update-dialog buttons, dispatching on the
     * view id.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rlFavorite:
                    // An empty user id, as getUser_2 loads when no login is stored, sends the user
                    // to login instead of favorites.
                    if ("".equals(MyApplication.getInstance().userID)) {
                        ToastUtil.showShort(Main.this, "请先登录");
                        Intent intent_login = new Intent(Main.this, LoginActivity.class);
                        startActivity(intent_login);
                        return;
                    }
                    intent = new Intent(Main.this, CollectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rlPlay:
                    intent = new Intent(Main.this, MusicActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ivConnect:
                    intent = new Intent(Main.this, ConnectActivirt.class);
                    startActivity(intent);
                    break;
                case R.id.ivMy:
                    intent = new Intent(Main.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rlNavi:
                    Log.i("h4", "navi type:" + AMapNavi.getInstance(getApplicationContext()).getNaviType());
                    // The application's naving flag picks the target: the guidance screen during
                    // an active route, otherwise MainActivity.
                    if (MyApplication.getInstance().naving) {
                        //导航中
                        intent = new Intent(Main.this, NaviBaseActivity.class);
                        startActivity(intent);
                    } else {
                        //未在导航
                        intent = new Intent(Main.this, MainActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ivVoice:
                    startActivity(new Intent(Main.this, MicStartActivity.class));
                    break;
                // Opens downloadUrl with a VIEW intent, handing the download to whichever app
                // handles the link rather than to downloadApp.
                case R.id.btn_update:
                    updateDialog.dismiss();
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(downloadUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                // A checked box saves the offered version as skipped and an unchecked one saves 0,
                // clearing an earlier skip; commit writes synchronously before parseUpdate can
                // read it again.
                case R.id.btn_next_time:
                    updateDialog.dismiss();
                    SharedPreferences sharedPreferences = getSharedPreferences("checkUpdate", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (cBox.isChecked()) {
                        edit.putInt("version", needUpdateCode);
                    } else {
                        edit.putInt("version", 0);
                    }
                    edit.commit();
                    break;
            }
        }
    };

    /**
     * Opens url with a VIEW intent started from this activity.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Dismisses the update dialog, then either reports an empty link or downloads the APK to path
     * while showing progress in notification id 1.
     */
    protected void downloadApp() {
        updateDialog.dismiss();

        if (downloadUrl == null || "".equals(downloadUrl)) {
            ToastUtil.showShort(Main.this, "更新下载失败");
        } else {
            // showDownloadNotification must run before the download starts, because it creates
            // the builder and manager that onLoading and onSuccess use. Notification id 1 is
            // shared across all three.
            showDownloadNotification();
            ToastUtil.showShort(Main.this, "开始更新下载");
            fh.download(downloadUrl, path, new AjaxCallBack<File>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("mylog", "下载失败：" + errorNo + strMsg);
                    ToastUtil.showShort(Main.this, "更新下载失败");
                }

                @Override
                public void onSuccess(final File t) {
                    super.onSuccess(t);
                    Log.i("mylog", "下载成功");
                    // Installs only when a file came back and passes isSignedLikeThisApp;
                    // otherwise a failure toast is shown and the progress notification is removed.
                    if (t == null || !isSignedLikeThisApp(t)) {
                        ToastUtil.showShort(Main.this, "更新下载失败");
                        manager.cancel(1);
                        return;
                    }
                    AutoInstall.setUrl(path);
                    AutoInstall.install(Main.this);
                    manager.cancel(1);
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    // Progress is pushed before the text changes, so each notification shows the
                    // percentage from the previous callback. The percentage is current*100/count,
                    // so 500000 of 2000000 bytes gives 25.
                    builder.setProgress((int) count, (int) current, false);
                    manager.notify(1, builder.build());
                    Log.i("mylog", "current::" + current);
                    Log.i("mylog", "count::" + count);
                    long i = current * 100 / count;
                    Log.i("mylog", "i::" + i);
                    builder.setContentText("下载" + i + "%");
                }
            });
        }
    }

    /**
     * Accepts the archive only if it parses, carries signatures, declares this app's package name,
     * and its signature array equals the installed app's element by element and in order; any
     * parse or lookup exception yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts notification id 1 with the start text, then sets a 0-of-100 progress bar that becomes
     * visible at the next notify from onLoading.
     */
    public void showDownloadNotification() {
        builder = new NotificationCompat.Builder(this);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(R.mipmap.hudlite_app_icon);
        builder.setContentTitle("更新下载");
        builder.setContentText("正在下载");
        manager.notify(1, builder.build());
        builder.setProgress(100, 0, false);
    }

    /**
     * Looks for the APK at the external storage root joined with the last path segment of apkName
     * and, if that archive parses, starts the package's launch activity.
     */
    private void openApk(Context context, String apkName) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(Environment.getExternalStorageDirectory().getAbsolutePath() + getFilePath(apkName), PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = info.applicationInfo.packageName;
            //启动apk
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            startActivity(intent);
        }
    }

    /**
     * Keeps the slash: "a/b/x.apk" gives "/x.apk", which the caller appends straight to the
     * storage root. The input must contain a slash, since lastIndexOf returns -1 otherwise and
     * substring(-1) throws.
     */
    private String getFilePath(String url) {
        //文件名
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    /**
     * Last saved BLE address, read by connectBle.
     */
    String address;

    /**
     * Asks the user to install the AMap car app; the positive button opens its download page with
     * a VIEW intent and the negative one only dismisses. Returns at once if a dialog was already
     * built.
     */
    private void showMapDownloadDialog() {
        if (alertDialog != null)
            return;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请先安装高德地图车机版")
                .setPositiveButton("现在下载",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("http://auto.amap.com/download#auto");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Starts another app by package name: an unknown package shows the map download dialog;
     * otherwise the first launcher activity found for that package is started through an explicit
     * component.
     */
    private void doStartApplicationWithPackageName(final String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            showMapDownloadDialog();
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * Time of the last back press that showed the exit hint.
     */
    long firstime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit: a press at t shows the hint, one at t+2000 exits, and
        // one at t+4000 only shows the hint again and resets the timer. Exit stops the
        // application's service and NaviService, finishes the screen and kills the process.
        if (System.currentTimeMillis() - firstime > 3000) {
            ToastUtil.showShort(this, "再按一次退出");
            firstime = System.currentTimeMillis();
        } else {
            ((MyApplication) getApplication()).stopService();
            stopService(new Intent(this, NaviService.class));
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
