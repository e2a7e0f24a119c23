/*
 * Shows the HUD settings screen and routes taps on its rows to sub-screens, most of which need the
 * app's Bluetooth link to the HUD. A broadcast receiver, registered in initData and removed in
 * onDestroy, delivers the HUD and MCU version strings and HUD state changes. The HUD version is
 * kept in a field and in the "setting" preferences. Tapping the HUD update row sends that version
 * to the update server, and a main-thread Handler acts on the parsed reply. The app update check
 * sends the package versionCode the same way, and small Bluetooth commands are framed with a
 * header and a checksum.
 */
package com.cyvitro.hudlite;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.service.BaseAccessibilityService;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.ToastUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMoreActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    LinearLayout llLightAdjust;
    LinearLayout mcuLayout;
    LinearLayout llHudUpdate;
    LinearLayout llAppUpdate;
    ImageView ivBack;

    LinearLayout obd_mod_layout;

    TextView tvTitle;
    TextView tvHudVersion, tvAppVersion, mcuVersion;
    private String hudCurrentVersion = null;
    SharedPreferences.Editor editor;
    SharedPreferences sp;

    /**
     * A HUD version is accepted only at exactly 10 characters and is shown as char, dot, char,
     * dot, last eight, so "1234567890" becomes "1.2.34567890" and is saved under "hudVersion". An
     * MCU string needs at least 10 characters, only its first ten are shown in the same form, and
     * its row is revealed only then. A hud_state action toasts its text and calls reSet.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvitro.H4.hudVersion")) {
                String hudVersion = intent.getStringExtra("hudVersion");
                String mcuVision = intent.getStringExtra("mcuVersion");
                Log.i("yjylog", "onReceive  hudVersion=" + hudVersion);
                if(hudVersion!=null) {
                    if (hudVersion.length() == 10) {
                        hudCurrentVersion = hudVersion;
                        tvHudVersion.setText(hudCurrentVersion.substring(0, 1) + "." + hudCurrentVersion.substring(1, 2) + "." + hudCurrentVersion.substring(2, 10));
                        editor.putString("hudVersion", hudCurrentVersion);
                        editor.commit();
                    }
                }
                if(mcuVision!=null && mcuVision.length() >= 10){
                    mcuLayout.setVisibility(View.VISIBLE);
                    mcuVersion.setText(mcuVision.substring(0,1)+"."+mcuVision.substring(1,2)+"."+mcuVision.substring(2,10));
                }
            }else if (intent.getAction().equals("com.cyvitro.hud_state")){
                if (intent.hasExtra("hud_state")){
                    String state = intent.getStringExtra("hud_state");
                    Toast.makeText(SettingsMoreActivity.this,state,Toast.LENGTH_SHORT).show();
                    reSet();
                }
            }
        }
    };
    /**
     * These are written by the HUD update callback before it posts message 1, and the handler
     * reads them, so they always hold the latest parsed reply.
     */
    boolean updatable = false;
    String newHudVersion="";
    String hudDownloadUrl="";
    String updateMessage="";
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, which
     * is the main thread. Message 1 opens the HUD management screen only when the link is up and
     * an update exists. No update gives the "already latest" toast, and an update without a link
     * asks the user to turn on Bluetooth.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (MyApplication.getInstance().bleConnected && updatable) {
                    Log.i("hud","curent:"+hudCurrentVersion);
                    Intent intent = new Intent(SettingsMoreActivity.this, HudManageActivity.class);
                    intent.putExtra("newHudVersion",newHudVersion);
                    intent.putExtra("currentHudVersion",hudCurrentVersion);
                    intent.putExtra("updateMessage",updateMessage);
                    intent.putExtra("hudDownloadUrl",hudDownloadUrl);
                    startActivity(intent);
                } else if (!updatable) {
                    ToastUtil.showShort(SettingsMoreActivity.this, "已是最新！");
                } else {
                    ToastUtil.showShort(SettingsMoreActivity.this, "请打开蓝牙连接HUD");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView so the preferences editor exists when initView reads saved
        // flags. The version request is sent only while connected, and its answer comes back
        // through the receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_more);
        initData();
        initView();
        if (MyApplication.getInstance().bleConnected) {
            BluetoothController.getInstance().requireHudVersion();
        }
    }

    private void initData() {
        // Both actions share one filter, so a single receiver handles them. It stays registered
        // until onDestroy.
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sp.edit();
        IntentFilter filter = new IntentFilter("com.cyvitro.H4.hudVersion");
        filter.addAction("com.cyvitro.hud_state");
        registerReceiver(receiver, filter);
    }

    Dialog updateDialog;

    /**
     * Sends app_name, the current HUD version and, only when READ_PHONE_STATE is granted and a
     * non-empty id comes back, the device id as query parameters. Any exception while reading the
     * id is swallowed and the id is left out.
     */
    private void askForHudUpdate(String hudVersion) {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("app_name", "h4_hud_px3se");
        params.put("version_code", hudVersion);
        String deviceId="";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = tm.getDeviceId();
            }
        }catch (Exception e){

        }

        // getDeviceId may return null, so null and empty both skip the parameter.
        if(deviceId!=null&&deviceId.length()>0){
            params.put("device_id",deviceId);
        }


        // The query holds the device id, so only the address is logged.
        Log.i("yjylog-url", HTTPUtil.getServer() + "/check_update.php");
        // The reply must contain "update", and when it is true it must also contain the three
        // string fields. A missing key throws JSONException, shows the check-failed toast and
        // posts no message. A failed request does nothing visible.
        fh.get(HTTPUtil.getServer() + "/check_update.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("yjylog", "json::" + o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());

                    updatable = json.getBoolean("update");

                    if(updatable){
                        newHudVersion = json.getString("app_version_name");
                        hudDownloadUrl = json.getString("app_download_url");
                        updateMessage = json.getString("app_update_msg");
                    }
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(SettingsMoreActivity.this, "检查更新失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    /**
     * Each row's click goes to onClick in this activity, except the speed checkbox, which uses
     * onCheckedChanged.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        tvTitle.setOnClickListener(this);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        llLightAdjust = findViewById(R.id.llLightAdjust);
        llLightAdjust.setOnClickListener(this);
        obd_mod_layout = findViewById(R.id.obd_mod_layout);
        obd_mod_layout.setOnClickListener(this);
        obdmode2 = findViewById(R.id.obd_mode2);
        llHudUpdate = findViewById(R.id.llHudUpdate);
        llHudUpdate.setOnClickListener(this);

        tvHudVersion = findViewById(R.id.tvHudVersion);

        llAppUpdate = findViewById(R.id.llAppUpdate);
        llAppUpdate.setOnClickListener(this);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        Log.e("hud","version "+tvAppVersion);
        tvAppVersion.setText(getAppVersion());

        mcuLayout= findViewById(R.id.llMcuUpdate);
        mcuVersion= findViewById(R.id.tvmcuVersion);

        findViewById(R.id.llOBDChoose).setOnClickListener(this);
        findViewById(R.id.llSpeedCheck2).setOnClickListener(this);
        findViewById(R.id.navTraffic).setOnClickListener(this);

        cxOBDChoose = findViewById(R.id.cxOBDChoose);
        // "obdChoose" defaults to true, the same default reSet uses, so the checkbox and the row
        // visibility agree when nothing is saved.
        choose = sp.getBoolean("obdChoose", true);
        cxOBDChoose.setChecked(choose);
        cxOBDChoose.setOnClickListener(this);

        cxSpeedCheck = findViewById(R.id.cxSpeedCheck);
        // The saved speed state is applied before the change listener is attached, so opening the
        // screen does not launch SpeedModeActivity.
        cxSpeedCheck.setChecked(sp.getBoolean("speed_mode",false));

        cxSpeedCheck.setOnCheckedChangeListener(this);
        cxWXQQBroadcast = findViewById(R.id.cxWXQQBroadcast);
        cxWXQQBroadcast.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Re-reading the flag on every resume makes a change saved on another screen show up on
        // return.
        super.onResume();
        reSet();
    }

    boolean choose;
    CheckBox cxOBDChoose,cxSpeedCheck,cxWXQQBroadcast;
    View obdmode2;
    /**
     * The OBD mode row and obdmode2 both follow "obdChoose": visible when true (the default), gone
     * when false.
     */
    public void reSet(){

        choose = sp.getBoolean("obdChoose", true);
        if (!choose) {
            obd_mod_layout.setVisibility(View.GONE);
            obdmode2.setVisibility(View.GONE);
        } else {
            obd_mod_layout.setVisibility(View.VISIBLE);
            obdmode2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns versionCode as a decimal string, falling back to a fixed string if the package
     * lookup fails.
     */
    public String getAppVersionCode() {

        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "20180101";
    }

    /**
     * Returns versionName, or an empty string if the package lookup fails.
     */
    public String getAppVersion() {

        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sp =MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (BaseAccessibilityService.getInstance().checkAccessibilityEnabled()){
            boolean state = sp.getBoolean("wxqqBroadcast",false);
            MyApplication.getInstance().voiceBroadcast = state;
            cxWXQQBroadcast.setChecked(state);
            if (state){
                BaseAccessibilityService.getInstance().goAccess();
            }

        }else {
            MyApplication.getInstance().voiceBroadcast = false;
            cxWXQQBroadcast.setChecked(false);
            editor.putBoolean("wxqqBroadcast",false);
            editor.commit();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.cxSpeedCheck:
                if (MyApplication.getInstance().bleConnected){
                    startActivity(new Intent(this, SpeedModeActivity.class));
                }else {
                    Toast.makeText(this,"请先连接HUD",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvTitle:
                // clickNum lives as long as the activity and is never reset, so only the exact
                // third tap sends and later taps do not.
                clickNum++;
                // a third tap on the title sends command 0x49 to the HUD
                if (clickNum == 3) {

                    // This builds a 7-byte frame: 5 header bytes, the single data byte and the
                    // checksum.
                    BluetoothController.getInstance().writeData(getApplicationContext(), getBytes(0x49, new byte[]{0x00}));
                }
                break;
            case R.id.llLightAdjust:
                // Light, OBD mode, OBD type, speed and HUD update all need bleConnected. Traffic
                // settings and the app update check do not.
                if (MyApplication.getInstance().bleConnected) {
                    startActivity(new Intent(this, LightAdjustActivity.class));
                } else {
                    Toast.makeText(this, "请先连接HUD", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.obd_mod_layout:
                if (MyApplication.getInstance().bleConnected) {
                    startActivity(new Intent(this, OBDModeActivity.class));
                } else {
                    Toast.makeText(this, "请先连接HUD", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llOBDChoose:
                if (MyApplication.getInstance().bleConnected) {
                    startActivity(new Intent(this, OBDTypeActivity.class));
                } else {
                    Toast.makeText(this, "请先连接HUD", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llSpeedCheck2:
                Log.i("hud","clicked test:");
                if (MyApplication.getInstance().bleConnected) {
                    startActivity(new Intent(this, SpeedModeActivity.class));

                } else {
                    Toast.makeText(this, "请先连接HUD", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.navTraffic:
                startActivity(new Intent(this, TrafficSettingActivity.class));
                break;
            case R.id.llHudUpdate:
                Log.d("yjy-tts-SettingsMore","llHUDUpdate");
                if (MyApplication.getInstance().bleConnected) {
                    // hudCurrentVersion stays null until the receiver accepts a 10-character
                    // version, so a tap before the HUD answers only toasts "no update".
                    if (hudCurrentVersion != null) {
                        askForHudUpdate(hudCurrentVersion);
                    } else {
                        Toast.makeText(this, "暂无更新", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请先连接HUD", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llAppUpdate:
                askForAppUpdate();
                break;
            case R.id.btn_next_time:
                updateDialog.dismiss();
                break;
            case R.id.cxWXQQBroadcast:

                // A click listener fires after the checkbox has toggled, so isChecked is the new
                // state. Turning it on also engages the accessibility service, while turning it
                // off only clears the flags.
                boolean isChecked = cxWXQQBroadcast.isChecked();
                editor.putBoolean("wxqqBroadcast",isChecked);
                editor.commit();
                MyApplication.getInstance().voiceBroadcast = isChecked;
                if (isChecked){
                    BaseAccessibilityService.getInstance().goAccess();
                }
                break;
            default:
                break;
        }
    }

    int clickNum = 0;

    // builds a frame: header(5 bytes) + data + checksum byte
    private byte[] getBytes(int command, byte[] datas) {
        // Null data returns null instead of a frame. The header comes from setByteArray, data
        // starts at index 5, and checkSum fills the last byte.
        if (datas == null) {
            return null;
        }
        // Example: command 0x49 with data {0x00} gives length 7, so the frame is ee bb 07 01 49 00
        // plus a checksum of 7+1+73+0 = 81 (0x51).
        byte[] rs = setByteArray(datas.length + 6,command);
        for (int i = 0; i < datas.length; i++) {
            rs[i + 5] = datas[i];
        }
        checkSum(rs);
        return rs;
    }

    // last byte = low byte of the unsigned sum from index 2 up to the byte before it
    private void checkSum(byte[] frame) {
        // Each byte is read as 0..255 so high bytes are not added as negatives. The cast keeps
        // only the low 8 bits, and indices 0 and 1 are left out while the length byte is included.
        int sum = 0;
        for (int i = 2; i <= frame.length - 2; i++) {
            sum += (frame[i] >= 0 ? frame[i] : 256 + frame[i]);
        }
        frame[frame.length - 1] = (byte) sum;
    }

    /**
     * The byte at index 2 holds the total frame length, header and checksum included, cast to a
     * byte so a length over 255 wraps. The caller fills the data and checksum slots.
     */
    public byte[] setByteArray(int length,int cmdId) {
        byte[] rs = new byte[length];
        rs[0] = (byte) 0xee;
        rs[1] = (byte) 0xbb;
        rs[2] = (byte) length;
        rs[3] = 0x01;
        rs[4] = (byte) cmdId;

        return rs;
    }

    /**
     * Sends the package versionCode with a fixed app_name. A true "update" opens the download page
     * through ACTION_VIEW, false toasts "no update", and parse errors are only logged.
     */
    private void askForAppUpdate(){
        String version = getAppVersionCode();
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("app_name", "h4_android");
        params.put("version_code",version);

        fh.get(HTTPUtil.getServer() + "/check_update.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("yjylog", "json::" + o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if(json.getBoolean("update")){
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("http://www.vendor-site.example/h4_app_dowload/h4_dowload.html"));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    }else {
                        ToastUtil.showShort(SettingsMoreActivity.this,"没有更新");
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

    FinalHttp fh = new FinalHttp();
    /**
     * Download target: a fixed file name at the external storage root, also the location openApk
     * reads from.
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hudLite.apk";

    /**
     * Dismisses the dialog before the empty-URL check, so a null or empty downloadUrl still closes
     * it and returns without starting anything.
     */
    protected void downloadApp() {
        updateDialog.dismiss();
        if (downloadUrl == null || "".equals(downloadUrl)) {
            return;
        }
        // The notification must exist first, because the download callbacks update builder and
        // manager.
        showDownloadNotification();
        ToastUtil.showShort(this, "开始更新下载");
        fh.download(downloadUrl, path, new AjaxCallBack<File>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("mylog", "下载失败：" + errorNo + strMsg);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                Log.i("mylog", "下载成功");
                // Cancelling id 1 removes the progress notification created in
                // showDownloadNotification.
                manager.cancel(1);

            }

            @Override
            public AjaxCallBack<File> progress(boolean progress, int rate) {
                Log.i("mylog", "rate:" + rate);
                return super.progress(progress, rate);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // The byte counts are cast to int for the progress bar, with count as the maximum.
                builder.setProgress((int) count, (int) current, false);
                manager.notify(1, builder.build());
                // Example: 512 of 2048 bytes gives 512*100/2048 = 25, so the text reads 25%.
                int progress = (int) (current * 100 / count);
                builder.setContentText("下载"+progress+"%");
            }
        });
    }

    String downloadUrl;
    NotificationCompat.Builder builder;
    NotificationManager manager;

    /**
     * builder and manager are kept in fields with a fixed id 1, so every progress update replaces
     * the same notification.
     */
    public void showDownloadNotification() {
        builder = new NotificationCompat.Builder(this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        builder.setSmallIcon(R.mipmap.hudlite_app_icon);

        builder.setContentTitle("更新下载");
        builder.setContentText("正在下载");

        manager.notify(1, builder.build());

        builder.setProgress(100, 0, false);
    }

    private void openApk(Context context, String path) {

        PackageManager pm = context.getPackageManager();

        // Reads package info from the archive at the storage root plus the file name, and launches
        // that package's launcher intent only when the archive parses.
        PackageInfo pinfo = pm.getPackageArchiveInfo(Environment.getExternalStorageDirectory().getAbsolutePath() + getFilePath(path), PackageManager.GET_ACTIVITIES);

        if (pinfo != null) {

            Intent it = pm.getLaunchIntentForPackage(pinfo.applicationInfo.packageName);
            startActivity(it);
        }
    }

    private String getFilePath(String path) {
        // Keeps the last slash, so ".../hudLite.apk" becomes "/hudLite.apk". A path without a
        // slash gives index -1 and substring throws.
        return path.substring(path.lastIndexOf("/"), path.length());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initData registered, so broadcasts stop once the screen is
        // gone.
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
