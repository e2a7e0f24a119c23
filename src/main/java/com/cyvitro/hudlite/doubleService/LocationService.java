/*
 * Runs a sticky background service that keeps a continuous AMap location stream going and posts
 * update notifications. onCreate checks the server once for a newer app build, and onStartCommand
 * applies the inherited notification keep-alive, optionally arms the Wi-Fi delegate, and
 * (re)starts location. Each fix goes to locationListener, which updates the shared speed and
 * location fields, the application's city and the log, and feeds the Wi-Fi delegate when it is
 * armed. onDestroy undoes these in reverse: keep-alive off, updates stopped, then the client is
 * destroyed.
 */
package com.cyvitro.hudlite.doubleService;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.HudManageActivity;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.util.FileLog;
import com.cyvitro.hudlite.util.HTTPUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends NotificationService {
    /**
     * Both channel constants hold the same IDs that buildNotification and buildNotification2 type
     * out as literals, so a change must be made in both places.
     */
    private static final String PRIMARY_CHANNEL = "update";
    private static final String PRIMARY_CHANNEL2 = "update2";
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last fix speed in km/h, truncated to an int; stays 0 until a non-null fix arrives.
     */
    protected int speed = 0;
    /**
     * Most recent non-null fix, written from the listener; null until the first callback.
     */
    protected AMapLocation location = null;
    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    /**
     * Set only in onStartCommand, and only when the delegate reports itself useful; the listener
     * skips every delegate call while this is false.
     */
    private boolean mIsWifiCloseable = false;

    String newHudVersion = "";
    String hudDownloadUrl = "";
    String updateMessage = "";

    /**
     * Starts at -1 so that the first fix always counts as a change and its error code gets logged.
     */
    int error_code = -1;

    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, because onCreate is not called again for later start
        // commands.
        askForAppUpdate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.i("hud", "locationService onStartCommand");

        // Called on every start command, so a restart re-applies it; onDestroy is where it is
        // removed.
        applyNotiKeepMech();

        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }

        startLocation();
        // START_STICKY asks the system to recreate the service after it is killed, so
        // startLocation must cope with being entered again; it does this by stopping first.
        return Service.START_STICKY;
    }

    /**
     * Returns the integer versionCode as a decimal string, which askForAppUpdate sends as
     * version_code.
     */
    public String getAppVersion() {
        int versionCode = 0;

        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback value sent to the server when the app's own package cannot be found.
            return "20180101";
        }
        return versionCode + "";
    }

    private void askForAppUpdate() {
        String v = getAppVersion();

        FinalHttp http = new FinalHttp();
        String url = HTTPUtil.getServer() + "/check_update.php";
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("app_name", "h4_android");
        ajaxParams.put("version_code", v);
        Log.i("yjylog-url",FinalHttp.getUrlWithQueryString(url, ajaxParams));

        // Asynchronous GET; a notification is raised only if the reply parses as JSON with a true
        // "update" key, while a missing key or bad JSON is caught and ignores the reply.
        http.get(url, ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String s = t.toString();
                Log.i("yjylog", "json::" + s);
                try {
                    JSONObject root = new JSONObject(s);
                    if (root.getBoolean("update")) {
                        buildNotification(getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    public static Notification buildNotification(Context context) {
        // Both notification builders post under this same ID, so the HUD notice and the app notice
        // replace each other instead of stacking.
        int ID = 10010;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        Intent intent  = new Intent();
        intent.setData(Uri.parse("http://www.hud-vendor.example/h4_app_dowload/h4_dowload.html"));
        intent.setAction(Intent.ACTION_VIEW);
        // Request code 0 and flags 0; the tap opens the download page in whatever app handles
        // ACTION_VIEW for that URI.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // From Android O a channel is needed; creating one whose ID already exists changes no
        // settings apart from its name and description, so calling this on every notification is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            String CHANNEL_ID = "update";
            mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("车视达更新").setContentText("该APP有新版本，请尽快更新").setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.hudlite_app_icon)
                    .build();

        } else {

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.hudlite_app_icon);
            builder.setContentTitle("车视达更新")
                    .setContentText("该APP有新版本，请尽快更新")
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();

        }

        // The default sound is added to the built object just before it is posted.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(ID, notification);
        Log.i("hud", "json notifation");
        return notification;
    }

    /**
     * Same flow as buildNotification, but the tap opens HudManageActivity and carries the current
     * newHudVersion, updateMessage and hudDownloadUrl values as extras, on its own channel.
     */
    public Notification buildNotification2(Context context) {
        int ID = 10010;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        Intent intent  = new Intent(context, HudManageActivity.class);
        intent.putExtra("newHudVersion", newHudVersion);
        intent.putExtra("updateMessage", updateMessage);
        intent.putExtra("hudDownloadUrl", hudDownloadUrl);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            String CHANNEL_ID = "update2";
            mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("HUD更新").setContentText("HUD有新版本，请尽快更新").setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.hudlite_app_icon)
                    .build();

        } else {

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.hudlite_app_icon);
            builder.setContentTitle("HUD更新")
                    .setContentText("HUD有新版本，请尽快更新")
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();

        }

        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(ID, notification);
        Log.i("hud", "json notifation");
        return notification;
    }

    @Override
    public void onDestroy() {
        unApplyNotiKeepMech();
        // Stop before onDestroy so no further callbacks reach the listener while the client is
        // being torn down.
        stopLocation();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    void startLocation() {
        // Halts any running client so that a repeated start does not leave two request loops; the
        // client object itself is reused and only the options are rebuilt.
        stopLocation();
        //初始化client
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置是否使用传感器
        //设置定位模式为高精度模式
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setSensorEnable(true);
        // Continuous mode with a 2000 ms interval and caching off, so each callback is a fresh fix
        // about every two seconds.
        mLocationOption.setInterval(2 * 1000);

        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(locationListener);
        //启动定位
        mLocationClient.startLocation();
    }

    void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * All callbacks land here; state is updated only for a non-null fix, and the Wi-Fi delegate is
     * fed only when it is armed.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {

            if (null != loc) {
                location = loc;
                //解析定位结果
                speed = (int) (loc.getSpeed() * 3.6);
            FileLog.writeData("location222:" + loc + ">>>>>>>>>:" + loc.getSpeed());
            // An empty or null city keeps the previous value on the application object.
            if(loc.getCity()!=null && loc.getCity().length()>0){
                MyApplication.getInstance().locationCity = loc.getCity();
            }

            // Logs only transitions, e.g. the codes 0, 0, 12, 12, 0 produce three entries.
            if(loc.getErrorCode() != error_code){
                FileLog.writeData("location:" + loc.getErrorCode());
                error_code = loc.getErrorCode();
            }

            // Fires once per service instance, on the first fix with a positive latitude; a
            // latitude of zero or below never sets the flag.
            if(!isUp && loc.getLatitude() > 0){
                isUp = true;
                upLoadUser();
            }
        }

        if (!mIsWifiCloseable || loc == null) return;
        // Error code 0 counts as success; success passes mobile-data availability while failure
        // passes the error code and Wi-Fi connection state, with screen-on state sent in both
        // cases.
        if (loc.getErrorCode() == 0) {
            mWifiAutoCloseDelegate.onLocateSuccess(getApplicationContext(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), NetUtil.getInstance().isMobileAva(getApplicationContext()));
        } else {
            mWifiAutoCloseDelegate.onLocateFail(getApplicationContext(), loc.getErrorCode(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), NetUtil.getInstance().isWifiCon(getApplicationContext()));
        }
    }

    // Appends a timestamped record to light_data.txt at the external storage root; any I/O failure
    // is printed and dropped.
    public void saveData(String string){
        String path = Environment.getExternalStorageDirectory().getPath();
        try {
            File targetFile = new File(path + "/light_data.txt");
            if(!targetFile.exists()){
                targetFile.createNewFile();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String time = formatter.format(date);
            // Opening in "rw" mode and seeking to the length appends; a new, empty file needs no
            // seek.
            RandomAccessFile raf = new RandomAccessFile(path + "/light_data.txt", "rw");
            long fileLength = raf.length();
            //将写文件指针移到文件尾。
            if(fileLength > 0){
                raf.seek(fileLength);
            }
            // writeUTF puts a two-byte length before the modified-UTF-8 bytes, so the file is a
            // series of length-prefixed records rather than plain text lines.
            raf.writeUTF(time + ":" + string + "\n");
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Broadcasts the fix under action "location_in_background" with the fix in "location_data",
    // then saves a "millis,lat,lon" line to backlocation.txt; a null fix does nothing.
    private void sendLocationBroadcast(AMapLocation loc) {
        if(loc != null){
            Intent locationBroadcastIntent = new Intent("location_in_background");
            locationBroadcastIntent.putExtra("location_data", loc);
            sendBroadcast(locationBroadcastIntent);
            Utils.saveFile(System.currentTimeMillis()+","+loc.getLatitude()+","+loc.getLongitude(),"backlocation.txt",true);
        }
    }
};

    /**
     * Set by the listener before upLoadUser runs, so the call happens at most once per service
     * instance.
     */
    boolean isUp = false;
    public void upLoadUser(){

    }

    /**
     * Checks READ_CALL_LOG before querying and returns "" without it; with it, only the first row
     * is logged, read by its column index: 0 name, 1 number, 2 type, 3 date.
     */
    public String getCallLog (Context context){

        try{
            ContentResolver cr = context.getContentResolver();
            Uri callUri = CallLog.Calls.CONTENT_URI;

            String[] columns = { CallLog.Calls.CACHED_NAME    // 通话记录的联系人
            ,CallLog.Calls.NUMBER    // 通话记录的电话号码
            ,CallLog.Calls.TYPE    // 通话类型
            ,CallLog.Calls.DATE    // 通话时间
            ,CallLog.Calls.DURATION   // 通话时长
            };

            Log.i("hud", "call log11111:");

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            Log.i("hud", "call log22222:");

            Cursor cursor = cr.query(callUri, columns, null, null, null);
            if (cursor.moveToNext()) {
                Log.i("hud", "call log:"+cursor.getString(0)+",num:"+cursor.getString(1)+",date:"+cursor.getLong(3)+",type:"+cursor.getInt(2));
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();;
        }

        // Every path returns an empty string; the query result is seen only in the log.
        return "";
    }
};
