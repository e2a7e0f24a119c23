/*
 * Runs as a background service that turns navigation callbacks, call-state and music events and
 * app broadcasts into byte frames for a Bluetooth LE head-up display. setByteArray, getByte,
 * getBytes and checkSum build each frame. The frame is parked in one nullable field per command.
 * The sendBleData loop writes one pending frame every 150 ms in a fixed priority order and clears
 * it, and it sends a speed/status frame when nothing is pending. Every timer, retry and reset runs
 * as a Runnable on the Handler hand. onCreate wires up the navigation, Bluetooth, telephony and
 * broadcast sources, and onDestroy removes them. upLoadUser separately reports device, version,
 * user and location details to the server.
 */
package com.cyvitro.hudlite.service;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.doubleService.LocationService;
import com.cyvitro.hudlite.interfaces.NaviInterface;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.ConstanUtil;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.TTSController;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NaviService extends LocationService implements NaviInterface {
    /**
     * Reused on every status frame to read the current local hour and minute, instead of creating
     * a Calendar per tick.
     */
    Calendar calendar;
    BluetoothController controller;

    TTSController mTtsManager;
    /**
     * 发送系列号
     */
    int transationId = 0;
    /**
     * Each command_* field holds one complete frame waiting to be written, or null. A newer frame
     * for the same slot overwrites an unsent one, and sendBleData sets the slot back to null once
     * the frame is written.
     */
    byte[] command_0x02 = null;
    //限速
    byte[] command_0x10 = null;
    //超速
    byte[] command_0x11 = null;
    //巡航
    byte[] command_0x13 = null;
    byte[] command_0x14 = null;
    //TTS
    byte[] command_0x142 = null;
    /**
     * Both 0x16 slots carry command 0x16 but are filled from different callback types (22 and
     * 354), so one frame of each kind can be pending at the same time.
     */
    byte[] command_0x16 = null;
    byte[] command_0x162 = null;
    //电话状态
    byte[] command_0xB0 = null;
    //来电显示
    byte[] command_0xB1 = null;
    //来电显示2
    byte[] command_0xB2 = null;
    //音乐
    byte[] command_0x41 = null;
    /**
     * Built from a "com.cyvitro.H4.send" broadcast whose "type" extra defaults to 1. For 0x44 the
     * default is 2.
     */
    byte[] command_0x42 = null;
    //全亮全灭
    byte[] command_0x43 = null;
    byte[] command_0x44 = null;
    //音乐名第二段
    byte[] command_0x45 = null;

    /**
     * Carries a single payload byte, taken from the low 8 bits of the broadcast's "state" extra.
     */
    byte[] command_0x31 = null;
    /*
    * 音乐名
    * */
    String music = "";

    /**
     * Caller bytes for the 0xB1 frame. They come from the call-state broadcast, cut to 15
     * characters, or from a 0xB1 send broadcast, and they are reused by sendPhoneName and by the
     * reconnect branch.
     */
    byte[] callname = null;
    byte[] callname2 = null;

    /**
     * Last call state, using ConstanUtil values or the broadcast's type. It goes into byte 4 of
     * every status frame, and any non-idle value makes a reconnect resend the caller name.
     */
    int phoneState = 0;

    /**
     * Set to 1 when the music_state extra is true and 0 otherwise. It fills the first payload byte
     * of the 0x41 frame and byte 5 of the status frame.
     */
    int musicState = 0;

    /**
     * Only logs call changes. All call-state handling goes through the receiver's
     * ACTION_PHONE_STATE_CHANGED branch.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        /**
         * Callback invoked when device call state changes.
         *
         * @param state          call state
         * @param incomingNumber incoming call phone number. If application does not have
         *                       {@link android.Manifest.permission#READ_PHONE_STATE READ_PHONE_STATE} permission, an empty
         *                       string will be passed as an argument.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.i("hud", "calling num:" + incomingNumber);
        }
    };

    /**
     * Retry counter for sendMusic. The runnable rebuilds the music frames while the incremented
     * count is at most 3.
     */
    private int sendMusicCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        calendar = Calendar.getInstance();

        controller = BluetoothController.getInstance();
        // The controller is initialised with the application context and given this service as
        // listener; onDestroy passes null to it.
        controller.initBLE(getApplicationContext());
        controller.addListener(this);

        mTtsManager = TTSController.getInstance(getApplicationContext());
        // Navigation events reach listener, and addNavListener(this) below lets it call back into
        // updateNaviCallBack, EndNav and speekText.
        AMapNavi.getInstance(getApplicationContext()).addAMapNaviListener(listener);

        Log.i("yjynavi", "导航状态= 开启巡航模式");
        // Starts aimless navigation (the cruise mode named in the log) at creation. A naviInfo
        // broadcast with state 2 restarts it.
        AMapNavi.getInstance(MyApplication.getInstance()).startAimlessMode(3);

        Log.w("h4", "xunhang>>>>>>>>>>>>>>>>>");

        listener.addNavListener(this);
        Log.w("h4", "naviService onCreate");


        IntentFilter filter = new IntentFilter();
        filter.addAction("action.receive.message");
        filter.addAction("action.connected.one.device");
        filter.addAction("com.cyvitro.H4.send");
        filter.addAction("com.cyvitro.H4.stop");
        filter.addAction("com.cyvitro.H4.naviInfo");
        filter.addAction("com.cyvitro.H4.traffic");
        // The app's own actions come only from senders that hold the app's signature permission.
        registerReceiver(receiver, filter, MyApplication.PERMISSION_HUD, null);
        // The Bluetooth and call-state actions are system broadcasts, so they get a separate
        // registration without the app permission that guards the app's own actions.
        IntentFilter systemFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        systemFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, systemFilter);

        // Starts the frame-writing loop. Its first tick runs 300 ms later and then reschedules
        // itself every 150 ms.
        hand.postDelayed(sendBleData, 300);

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);


    }

    @Override
    public void upLoadUser() {
        super.upLoadUser();
        // device_info has the form MANUFACTURER;RELEASE;MODEL;DISPLAY, joined with semicolons.
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        String VERSION = android.os.Build.VERSION.RELEASE;
        String MODEL = android.os.Build.MODEL;
        String DISPLAY = android.os.Build.DISPLAY;

        String display = MANUFACTURER + ";" + VERSION + ";" + MODEL + ";" + DISPLAY;
        Log.i("hud", "display:" + display);
        PackageManager pm = getApplication().getPackageManager();
        String deviceId = "";
        // If the permission is missing or the lookup throws, deviceId stays empty (or null from
        // the call) and the device_id parameter is left out.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {

                deviceId = telephonyManager.getDeviceId();

            }
        } catch (Exception e) {
        }


        //upload
        try {
            AjaxParams params = new AjaxParams();
            if (deviceId != null && deviceId.length() > 0) {
                params.put("device_id", deviceId);
            }

            // The default is "", so hud_ver and mcu_ver are always sent, possibly as empty values.
            String hudVer = MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hud_ver", "");
            if (hudVer != null) {
                params.put("hud_ver", hudVer);
            }

            String mcuVer = MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("mcu_ver", "");
            if (mcuVer != null) {
                params.put("mcu_ver", mcuVer);
            }


            // A NameNotFoundException here skips the whole upload, because the request is built
            // and sent inside this same try.
            PackageInfo info = pm.getPackageInfo(getApplication().getPackageName(), 0);

            //下面两个就是对应版本号
            int versionCode = info.versionCode;
            String version_name = info.versionName;

            FinalHttp fh = new FinalHttp();
            params.put("app_name", "h4");
            params.put("device_info", display);
            params.put("from_type", "android");
            params.put("app_version", "version_name:" + version_name + "," + "version_code:" + versionCode);

            // The user id is read from this service's own "user" preferences file, not from the
            // application's "setting" file.
            String userId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null);
            if (userId != null) {
                params.put("user_id", userId);
            }

            String mac = MyApplication.getInstance().getSharedPreferences("ble_address", Context.MODE_PRIVATE).getString("address", null);
            if (mac != null) {
                params.put("mac", mac);
            }

            // location is inherited from LocationService, so coordinates and location type are
            // sent only once a fix exists.
            if (location != null) {
                params.put("lat", location.getLatitude() + "");
                params.put("lng", location.getLongitude() + "");

                params.put("location_type", location.getLocationType() + "");
            }
            // The query holds the device, user, MAC and location, so only the address is logged.
            Log.i("yjy-url", HTTPUtil.getServer() + "/user/update_user_info.php");
            // Asynchronous GET whose result, success or failure, is only logged. Nothing else
            // depends on it.
            fh.get(HTTPUtil.getServer() + "/user/update_user_info.php", params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("hud", "onFailure");
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i("hud", "onSuccess：" + t);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single call removes both registrations of receiver, the permission-guarded one and the
        // system one.
        unregisterReceiver(receiver);

        AMapNavi.getInstance(getApplicationContext()).removeAMapNaviListener(listener);
        AMapNavi.getInstance(getApplicationContext()).destroy();
        // Drops every pending runnable on hand, which includes the write loop, the caller-name and
        // music retries and the cruise reset.
        hand.removeCallbacksAndMessages(null);
        controller.addListener(null);
        Log.i("hud", "nav service onDestroy");

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // LISTEN_NONE detaches phoneStateListener from the telephony service.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }


    /**
     * 广播接收器
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Dispatches on the intent's action. Each branch updates command slots or counters
            // that the Handler runnables later read.
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                //暂时只获取电话状态
                String state = intent.getStringExtra(
                        TelephonyManager.EXTRA_STATE);

                if (intent.getExtras() != null) {
                    String name = intent.getStringExtra("incoming_number");
                    Log.e("yjyphone", "calling" + "通话详细信息：" + intent.getExtras().toString());

                    if (name != null) {
                        // For example, a 20-character number keeps its first 15 characters, which
                        // are then encoded with the platform default charset.
                        if (name.length() > 15) {
                            name = name.substring(0, 15);
                        }
                        callname = name.getBytes();
                        // Any second name part left from an earlier call is cleared, because a
                        // number from the system has only one part.
                        command_0xB1 = getBytes(0xB1, callname);
                        command_0xB2 = null;
                        callname2 = null;
                        // Starting the count at 1 means sendPhoneName rebuilds the frame at 1 s
                        // and 2 s and stops at 3 s, when the count reaches 4.
                        sendPhoneCount = 1;
                        hand.removeCallbacks(sendPhoneName);
                        hand.postDelayed(sendPhoneName, 1000);
                    }
                    //查询来电姓名
                    if (name != null) {
                        // The name lookup runs only when the number differs from the stored
                        // callNum, so repeated broadcasts during one call trigger it once.
                        if (!name.equals(MyApplication.getInstance().callNum)) {
                            MyApplication.getInstance().callNum = name;
                            MyApplication.getInstance().getNameSyc(name);
                        }
                    }
                }
                // The RINGING and OFFHOOK branches set the call state and ask music to stop; the
                // IDLE branch clears it.
                if (state
                        .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    MyApplication.getInstance().gPhone = ConstanUtil.RING;
                    phoneState = ConstanUtil.RING;
                    command_0xB0 = getByte(0xB0, ConstanUtil.RING);

                    Intent s = new Intent("com.cyvitro.H4.stopMusic");
                    s.putExtra("stopMusic", true);
                    sendBroadcast(s);
                } else if (state
                        .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    phoneState = ConstanUtil.OFFHOOK;
                    command_0xB0 = getByte(0xB0, ConstanUtil.OFFHOOK);
                    MyApplication.getInstance().gPhone = ConstanUtil.OFFHOOK;

                    Intent s = new Intent("com.cyvitro.H4.stopMusic");
                    s.putExtra("stopMusic", true);
                    sendBroadcast(s);
                } else if (state
                        .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                    phoneState = ConstanUtil.IDILE;
                    // Clearing callNum lets the same number trigger a fresh lookup on its next
                    // call.
                    MyApplication.getInstance().callNum = "";
                    command_0xB0 = getByte(0xB0, ConstanUtil.IDILE);
                    MyApplication.getInstance().gPhone = ConstanUtil.IDILE;

                    Intent s = new Intent("com.cyvitro.H4.stopMusic");
                    // Uses the same action as the ringing and off-hook branches, but with
                    // stopMusic set to false.
                    s.putExtra("stopMusic", false);
                    sendBroadcast(s);
                }
            } else if (intent.getAction().equals("action.connected.one.device")) {
                // This may post a second copy of sendBleData, but each run removes pending copies
                // before reposting, so only one loop survives.
                hand.postDelayed(sendBleData, 300);


                if (phoneState != ConstanUtil.IDILE) {
                    // With a count of 0, the name is rebuilt at 10 s, 11 s and 12 s after
                    // reconnection. The line below also rebuilds it at once.
                    sendPhoneCount = 0;
                    hand.postDelayed(sendPhoneName, 10000);
                    command_0xB1 = getBytes(0xB1, callname);
                }
                if (musicState == 1) {
                    // The frames are built now and rebuilt at 15 s and 16 s. The run at 17 s takes
                    // the count to 4 and stops.
                    sendMusicCount = 1;
                    sendMusicName();
                    hand.postDelayed(sendMusic, 15000);
                }
            } else if (intent.getAction().equals("com.cyvitro.H4.send")) {
                // A missing "comand" extra gives 0, which matches none of the branches, so nothing
                // changes.
                int comand = intent.getIntExtra("comand", 0);
                if (comand == 0xB1) {
                    callname = intent.getByteArrayExtra("callBytes");
                    callname2 = intent.getByteArrayExtra("callBytes2");
                    if (callname2 != null) {
                        command_0xB2 = getBytes(0xB2, callname2);
                    } else {
                        command_0xB2 = null;
                    }
                    if (callname != null) {
                        command_0xB1 = getBytes(0xB1, callname);
                    }

                    // The count restarts at 1 and any pending run is replaced, so a new name gets
                    // the same two follow-up rebuilds as a system call event.
                    sendPhoneCount = 1;
                    hand.removeCallbacks(sendPhoneName);
                    hand.postDelayed(sendPhoneName, 1000);
                } else if (comand == 0x41) {
                    String music_name = intent.getStringExtra("music_name");
                    int music_state = intent.getBooleanExtra("music_state", false) ? 1 : 0;
                    music = music_name;
                    musicState = music_state;
                    sendMusicName();
                    // The count is reset and sendMusic is posted at once, so the frames are
                    // rebuilt immediately, then after 1 s and 2 s, and stop at 3 s.
                    sendMusicCount = 0;
                    hand.post(sendMusic);
                } else if (comand == 0x43) {
                    byte[] state = intent.getByteArrayExtra("light");
                    // If the "light" extra is absent, getBytes returns null and the slot stays
                    // empty.
                    command_0x43 = getBytes(comand, state);
                } else if (comand == 0x31) {
                    int adas = intent.getIntExtra("state", 0);
                    command_0x31 = getBytes(comand, new byte[]{(byte) adas});
                } else if (comand == 0xB0) {
                    int type = intent.getIntExtra("type", 0);
                    command_0xB0 = getByte(comand, type);
                    // phoneState is kept in step with the 0xB0 frame so that later status frames
                    // report the same call state.
                    phoneState = type;
                } else if (comand == 0x42) {
                    int type = intent.getIntExtra("type", 1);
                    command_0x42 = getByte(comand, type);
                } else if (comand == 0x44) {
                    int type = intent.getIntExtra("type", 2);
                    command_0x44 = getByte(comand, type);
                }
            } else if (intent.getAction().equals("com.cyvitro.H4.naviInfo")) {
                // A missing type gives 2, which also restarts aimless mode.
                int nav_state = intent.getIntExtra("type", 2);
                listener.setNav_state(nav_state);
                if (nav_state == 2) {

                    Log.i("yjynavi", "导航状态=" + nav_state + " 开启巡航模式");
                    AMapNavi.getInstance(MyApplication.getInstance()).startAimlessMode(3);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // 监听蓝牙开启状态
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    // Scanning starts 200 ms after the adapter reports STATE_ON.
                    hand.postDelayed(ReConnectBt, 200);
                }
            } else if ("com.cyvitro.H4.stop".equals(intent.getAction())) {
                Log.i("hud", "stop self");
                stopSelf();
            } else if ("com.cyvitro.H4.traffic".equals(intent.getAction())) {

                if (MyApplication.getInstance().isTraffic) {
                    // The choice between the two traffic messages follows the application's
                    // isTraffic flag.
                    listener.sendTraffic();
                } else {
                    listener.sendTrafficNo();
                }
            }


        }

    };

    /**
     * Builds a 7-byte frame with one data byte. For example, command 0xB0 with data 1 and
     * transaction id 0 gives EE BB 07 00 B0 01 B8, since 7+0+176+1=184.
     */
    private byte[] getByte(int command, int data) {
        byte[] bt = setByteArray(7, command);
        bt[5] = (byte) data;
        checkSum(bt);
        return bt;
    }

    /**
     * Payload layout: speed, two zero bytes, navigation state, call state, music state, a constant
     * 1, hour, minute. Wrapped by getBytes, this makes a 15-byte 0x12 frame.
     */
    private byte[] getSpeedData() {
        byte[] data = new byte[9];
        if (listener.getNav_state() == 1) {
            // While navigation state is 1 the navigation listener's speed is used. Otherwise the
            // speed field inherited from LocationService is used.
            data[0] = (byte) listener.getSpeed();
        } else {
            data[0] = (byte) speed;
        }

        // The comparison reads the stored byte as 0–255. A speed of 5 is sent as 0 and a speed of
        // 6 is kept, while 300 becomes 44 after the byte cast.
        if ((data[0] & 0xFF) < 6) {
            data[0] = 0;
        }
        data[1] = 0;
        data[2] = 0;
        data[3] = (byte) listener.getNav_state();

        data[4] = (byte) phoneState;

        data[5] = (byte) musicState;

        data[6] = 1;
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        data[7] = (byte) hour;
        data[8] = (byte) minute;


        return data;

    }

    /**
     * Anonymous subclass that adds no overrides. It holds the navigation state and speed read by
     * getSpeedData and the naviInfo branch.
     */
    private NavListener listener = new NavListener() {

    };

    /**
     * Maps navigation callback types to command slots. Types without a branch are ignored.
     */
    @Override
    public void updateNaviCallBack(int type, byte[] value) {
        //显示限速
        if (type == 16) {
            command_0x10 = getBytes(0x10, value);
            // A speed-limit frame cancels any pending cruise reset, so the cruise display is not
            // cleared while it arrives.
            hand.removeCallbacks(resetXunHang);
        } else if (type == 17) {
            //显示超速提醒
            command_0x11 = getBytes(0x11, value);
        } else if (type == 19) {
            command_0x13 = getBytes(0x13, value);
        } else if (type == 306) {
            // A 306 frame shares the 0x13 slot with type 19 and schedules resetXunHang to blank
            // the cruise display 60 s later. A newer 306 restarts that timer.
            command_0x13 = getBytes(0x13, value);
            // 一分钟后清空巡航显示
            hand.removeCallbacks(resetXunHang);
            hand.postDelayed(resetXunHang, 60 * 1000);
        } else if (type == 20) {
            command_0x14 = getBytes(0x14, value);
        } else if (type == 322) {
            // 322 is 0x142 in hex, which matches the second 0x14 slot it fills.
            command_0x142 = getBytes(0x14, value);
        } else if (type == 22) {
            command_0x16 = getBytes(0x16, value);
        } else if (type == 354) {
            // 354 is 0x162 in hex, which matches the second 0x16 slot it fills.
            command_0x162 = getBytes(0x16, value);
        } else if (type == 2) {
            command_0x02 = getBytes(0x02, value);
        }
    }

    @Override
    public void EndNav() {
        Log.w("yjynavi", "NaviService EndNav");
        // naving is cleared before navigation stops, so speekText treats later prompts as
        // non-navigation speech.
        MyApplication.getInstance().naving = false;
        AMapNavi.getInstance(getApplicationContext()).stopNavi();
    }

    @Override
    public void speekText(String text) {
        Log.w("hud", "isEdog" + MyApplication.getInstance().isedog);
        // During navigation, prompts are dropped when navigation speech is turned off. Otherwise
        // text is spoken only while navigating or when isedog is set.
        if (MyApplication.getInstance().naving == true && MyApplication.getInstance().isNavSpeech == false) {
            return;
        }
        if (MyApplication.getInstance().isedog == true || MyApplication.getInstance().naving == true) {
            TTSController.getInstance(getApplicationContext()).startSpeek(text);
        }


    }

    private int sendPhoneCount = 0;
    /**
     * Rebuilds the caller frames once a second until the counter passes 3. It rebuilds even if
     * sendBleData has already written and cleared them.
     */
    private Runnable sendPhoneName = new Runnable() {
        @Override
        public void run() {
            sendPhoneCount++;
            if (sendPhoneCount <= 3) {
                command_0xB1 = getBytes(0xB1, callname);

                // The second part is rebuilt only when one exists; a null callname2 leaves the
                // 0xB2 slot as it is.
                if (callname2 != null) {
                    command_0xB2 = getBytes(0xB2, callname2);
                }
                hand.postDelayed(sendPhoneName, 1000);
            }
        }
    };
    private Runnable sendMusic = new Runnable() {
        @Override
        public void run() {
            sendMusicCount++;
            if (sendMusicCount <= 3) {
                sendMusicName();
                hand.postDelayed(sendMusic, 1000);
            }
        }
    };

    private Runnable ReConnectBt = new Runnable() {
        @Override
        public void run() {
            // Posted 200 ms after the adapter turns on to start a new BLE scan.
            BluetoothController.getInstance().startScanBLE2();
        }
    };
    /**
     * Each tick writes at most one frame and clears its slot. The order runs 0x02, 0x10, call
     * frames, light and music frames, then 0x16, 0x11, 0x13, 0x14 and 0x31.
     */
    private Runnable sendBleData = new Runnable() {
        @Override
        public void run() {

            if (controller == null) {
                return;
            }
            // Returning without reposting ends the loop. It restarts only when the
            // "action.connected.one.device" broadcast posts it again.
            if (!MyApplication.getInstance().bleConnected) {
                return;
            }
            if (command_0x02 != null) {
                controller.writeData(getApplicationContext(), command_0x02);
                command_0x02 = null;
            } else if (command_0x10 != null) {
                controller.writeData(getApplicationContext(), command_0x10);
                command_0x10 = null;
            }  else if (command_0xB0 != null) {
                controller.writeData(getApplicationContext(), command_0xB0);
                command_0xB0 = null;
            }else if (command_0xB1 != null) {
                controller.writeData(getApplicationContext(), command_0xB1);
                command_0xB1 = null;
            } else if (command_0xB2 != null) {
                controller.writeData(getApplicationContext(), command_0xB2);
                command_0xB2 = null;
            } else if (command_0x42 != null) {
                controller.writeData(getApplicationContext(), command_0x42);
                command_0x42 = null;
            } else if (command_0x43 != null) {
                controller.writeData(getApplicationContext(), command_0x43);
                command_0x43 = null;
            } else if (command_0x44 != null) {
                controller.writeData(getApplicationContext(), command_0x44);
                command_0x44 = null;
            } else if (command_0x41 != null) {
                controller.writeData(getApplicationContext(), command_0x41);
                command_0x41 = null;
            } else if (command_0x45 != null) {
                controller.writeData(getApplicationContext(), command_0x45);
                command_0x45 = null;
            } else if (command_0x16 != null) {
                controller.writeData(getApplicationContext(), command_0x16);
                command_0x16 = null;
            } else if (command_0x162 != null) {
                controller.writeData(getApplicationContext(), command_0x162);
                command_0x162 = null;
            } else if (command_0x11 != null) {
                controller.writeData(getApplicationContext(), command_0x11);
                command_0x11 = null;
            } else if (command_0x13 != null) {
                controller.writeData(getApplicationContext(), command_0x13);
                command_0x13 = null;
            } else if (command_0x14 != null) {
                controller.writeData(getApplicationContext(), command_0x14);
                command_0x14 = null;
            } else if (command_0x142 != null) {
                controller.writeData(getApplicationContext(), command_0x142);
                command_0x142 = null;
            } else if (command_0x31 != null) {
                controller.writeData(getApplicationContext(), command_0x31);
                command_0x31 = null;
            } else {
                // When no slot is pending, a fresh 0x12 status frame is built from getSpeedData.
                controller.writeData(getApplicationContext(), getBytes(0x12, getSpeedData()));
            }


            // Removing first and then posting keeps exactly one pending tick, even when another
            // copy was posted from elsewhere.
            hand.removeCallbacks(sendBleData);
            hand.postDelayed(sendBleData, 150);
        }
    };
    /**
     * Created without a Looper argument, so it runs its runnables on the thread that constructs
     * the service. Its handleMessage has no cases, and it is used only for posting.
     */
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    private Runnable resetXunHang = new Runnable() {
        @Override
        public void run() {
            // Fourteen zero bytes make a 20-byte 0x13 frame that overwrites whatever cruise data
            // is pending.
            byte[] value = new byte[14];
            for (int i = 0; i < value.length; i++) {
                value[i] = 0;
            }

            command_0x13 = getBytes(0x13, value);
        }
    };

    /*
    发送歌名
     */
    private void sendMusicName() {
        try {
            // The first segment holds whole characters up to 13 bytes. A null name throws inside
            // this try and is only printed, leaving the music slots as they were.
            byte[] bs = music.getBytes("UTF-8");
            int byteCount = 0;
            int begin = 0;
            int end = 0;
            int n = 0;
            for (; n < music.length(); n++) {
                //保证首次
                if (byteCount < 14) {
                    // Character sizes come from getBytes() with the default charset, while bs is
                    // UTF-8. With 3-byte characters, 4 of them (12 bytes) fit, and the fifth would
                    // make 15.
                    byteCount += music.substring(n, n + 1).getBytes().length;

                    if (byteCount > 13) {
                        byteCount -= music.substring(n, n + 1).getBytes().length;
                        break;
                    }
                    end = n;
                }

            }
            // 第二段从第一段放不下的字符开始
            begin = n < music.length() ? n : end;
            // For a 17-character ASCII name, the loop stops at n=13, so the payload is musicState
            // plus bytes 0–12, and the second segment starts at character 13.
            byte[] value = new byte[byteCount + 1];
            value[0] = (byte) musicState;
            for (int i = 0; i < value.length - 1; i++) {
                value[i + 1] = bs[i];
            }
            command_0x41 = getBytes(0x41, value);
            // A second segment exists only when the UTF-8 name is longer than 13 bytes.
            if (bs.length > 13) {
                int byteCount2 = 0;

                // Adds whole characters from begin while the total stays at most 14 bytes. In the
                // 17-character example this gives 4 bytes.
                for (int m = begin; m < music.length(); m++) {
                    if (byteCount2 < 15) {
                        byteCount2 += music.substring(m, m + 1).getBytes().length;

                        if (byteCount2 > 14) {
                            byteCount2 -= music.substring(m, m + 1).getBytes().length;
                            break;
                        }
                    }

                }

                byte[] value2 = new byte[byteCount2];
                value2[0] = (byte) musicState;
                //剩余
                for (int i = 0; i < value2.length; i++) {
                    // The copy fills every slot of value2 with UTF-8 bytes starting at offset
                    // byteCount, which is where the first segment ended.
                    value2[i] = bs[(byteCount) + i];
                }
                command_0x45 = getBytes(0x45, value2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null payload yields a null frame, so callers that store the result simply leave their slot
     * empty.
     */
    private byte[] getBytes(int commond, byte[] val) {
        //0xEE,0xBB,length,(transationId++)%256,command,data,checksum
        if (val == null) {
            return null;
        }
        // Six bytes are framing: a five-byte header and the trailing checksum, with the payload
        // copied from index 5.
        byte[] bt = setByteArray(val.length + 6, commond);
        for (int i = 0; i < val.length; i++) {
            bt[5 + i] = val[i];
        }
        checkSum(bt);
        return bt;
    }

    /**
     * 验证
     *
     * @param bt
     */
    private void checkSum(byte[] bt) {
        int checksum = 0;
        // Sums the length byte through the last payload byte, reading each byte as 0–255. The sync
        // bytes and the checksum slot are excluded.
        for (int i = 2; i <= bt.length - 2; i++) {
            int b = bt[i];
            if (b < 0) {
                b = (256 + b);
            }
            checksum += b;
        }

        // Only the low 8 bits are kept. For example, a sum of 300 is stored as 44.
        bt[bt.length - 1] = (byte) checksum;
    }

    /**
     * 设置包头
     *
     * @param length
     * @param commond
     * @return
     */
    public byte[] setByteArray(int length, int commond) {
        //数据准备
        byte[] bt = new byte[length];
        // Every frame starts with the sync bytes EE BB, followed by the total length including the
        // checksum.
        bt[0] = (byte) 0xEE;
        bt[1] = (byte) 0xBB;
        bt[2] = (byte) length;

        // Every frame built takes the next transaction id, wrapped modulo 256. This includes
        // frames that are overwritten before they are sent.
        bt[3] = (byte) (transationId++ % 256);
        bt[4] = (byte) commond;
        return bt;
    }


}
