/*
 * Application subclass that holds app-wide state in public fields, reached through the static
 * getInstance. initData posts a main-thread setup step that loads three sound effects, reads the
 * saved map choice and registers a receiver; that receiver keeps btConnected in step with
 * Bluetooth ACL and adapter events. getNameSyc looks up a caller's number in the contacts provider
 * on a worker thread and broadcasts the name as two UTF-8 byte chunks. upLoadContacts pushes a
 * contact entity sync to the AIUI agent inherited from NewApplication, and lexiconListener stores
 * the upload outcome in the "contacts" preferences and broadcasts it.
 */
package com.cyvitro.hudlite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Collection;
import com.cyvitro.hudlite.util.Contacts;
import com.cyvitro.hudlite.util.TTSController;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.SpeechError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends NewApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    static MyApplication instance;
    public boolean isNavSpeech = true;
    public boolean isTraffic = true;
    public boolean isedog = true;
    public String callName = "";
    public String locationCity = "北京";
    public SoundPool pool;
    public Map<String,Integer> poolMap;
    public int gPhone = 0;
    public boolean playing = false;
    public ArrayList<PoiItem> PoiList = new ArrayList<>();
    public double lat = 0;
    public double lng = 0;
    public String title = "";
    public String address = "";
    public boolean naving = false;
    public AMapLocation  amapLocation = null;
    public int lightState = 0;
    public int obd_type = 0;
    public int obd_mode = 0;
    public boolean bleConnected = false;
    public boolean isWaking;
    public boolean voiceBroadcast = false;
    public int mapSelect = 0;
    public String bleMac = "";
    public String bleName = "";
    public int  simulate = -1;
    public List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
    public List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
    public boolean btConnected = false;
    public boolean update = false;
    public List<Collection> collections = new ArrayList<>();
    public Collection  home, companny;
    public String userName = "";
    public String userID = "";
    /** Signature permission (manifest) that the app's own HUD broadcasts need. */
    public static final String PERMISSION_HUD = "com.cyvitro.H4.permission.HUD";
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.i("hud","Application Oncreate");
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the application, so
     * mainRun runs on that thread.
     */
    Handler hand = new Handler();
    @Override
    public void initData() {
        super.initData();
        // Posting defers sound loading and receiver registration until after initData returns.
        hand.post(mainRun);

    }

    Runnable mainRun = new Runnable() {
        @Override
        public void run() {
            addSound();
          mapSelect =  getMapData();

            IntentFilter filter = new IntentFilter();
            // 连接
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            // 断开
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // 蓝牙开关状态
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // Registered on the application instance, so the receiver lives as long as the
            // process; the literal first action equals BluetoothDevice.ACTION_ACL_CONNECTED.
            getInstance().registerReceiver(receiver, filter);
        }
    };
    /**
     * On error, broadcasts "uploadFaile" and stores upLoaded=false under "contacts"; otherwise
     * broadcasts "uploadSuccess" and stores true. commit writes synchronously before the log line.
     */
    LexiconListener lexiconListener = new LexiconListener() {
        public void onLexiconUpdated(String s, SpeechError speechError) {
            if (speechError != null) {
                Log.i("mylog","lexiconListener上传失败"+speechError.getErrorCode()+speechError.getErrorDescription());
                sendBroadcast(new Intent("uploadFaile"));
                getInstance().getSharedPreferences("contacts",MODE_PRIVATE).edit().putBoolean("upLoaded",false).commit();
            }else {
                sendBroadcast(new Intent("uploadSuccess"));
                getInstance().getSharedPreferences("contacts",MODE_PRIVATE).edit().putBoolean("upLoaded",true).commit();
                Log.i("mylog","lexiconListener上传成功--------");
            }
        }
    };
    /**
     * Runs on a new thread because building the entity sync reads contacts. When syncDynamicEntity
     * returns null, neither message is sent.
     */
    public void upLoadContacts(){
        new Thread(){
            @Override
            public void run() {
                try {
                    Log.i("h4","联系人开始上传");
                    Contacts contactManager = new Contacts(getApplicationContext());

                    AIUIMessage syncSchema = contactManager.syncDynamicEntity();
                    if(syncSchema!=null){
                        mAIUIAgent.sendMessage(syncSchema);
                        try {
                            JSONObject object = new JSONObject();
                            JSONObject audioparams = new JSONObject();
                            JSONObject persParam = new JSONObject();
                            persParam.put("uid", "");
                            audioparams.put("pers_param",persParam.toString());
                            object.put("audioparams",audioparams);
                            // Sent only after the sync message; a failure while building this JSON
                            // is caught here and does not undo the earlier send.
                            AIUIMessage msg = new AIUIMessage(10, 0, 0, object.toString(), null);
                            mAIUIAgent.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public static MyApplication  getInstance(){
        return instance;
    }
    public void  StopSpeech(){
        TTSController.getInstance(getApplicationContext()).stopSpeaking();
    }
    /**
     * The pool plays at most two streams at once on the music stream. poolMap maps keys to the
     * sample IDs returned by load, which loads asynchronously, so a sample may not be playable
     * right after this returns.
     */
    private void addSound(){
        poolMap = new HashMap<>();
        pool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
        poolMap.put("gesture",pool.load(this, R.raw.gesture2, 1));
        poolMap.put("micStart",pool.load(this, R.raw.mic_start, 1));
        poolMap.put("micStop",pool.load(this, R.raw.mic_stop, 1));
    }
    public void speech(String str){
        TTSController.getInstance(getApplicationContext()).startSpeek(str);
    }

    /**
     * Returns the "map" int from the "hudlite" preferences, defaulting to 0 when nothing was
     * saved.
     */
    protected int getMapData(){
        SharedPreferences sharedPreferences= getSharedPreferences("hudlite", Context.MODE_PRIVATE);
        Log.i("mylog","hudapp:"+sharedPreferences.getInt("map",0));
      return   sharedPreferences.getInt("map",0);
    }
    /**
     * Broadcasts command 177 only when the number resolves to a non-empty name; otherwise nothing
     * is sent and the callName field keeps its old value.
     */
    public void getNameSyc(final String num){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local callName shadows the field until it is copied into it below.
                String callName = getNameByNum(num);
                Intent intent = new Intent("com.cyvitro.H4.send");
                intent.putExtra("comand",177);
                if (callName !=null && callName.length()>0){
                    getInstance().callName = callName;
                    try {
                        // n: bytes of the first part (max 14), m: bytes of both parts (max 28)
                        int n = 0,m=0;

                        byte[] nameBytes = getInstance().callName.getBytes("UTF-8");

                        int Oneb = 0 ;
                        int Twob = 0;
                        // Splits on whole characters so no multi-byte character is cut. n grows
                        // only while n==m, so the first chunk is the longest character prefix of
                        // at most 14 bytes; m stops before the total would pass 28. Example with
                        // ten 3-byte characters: n reaches 12 at i=3, then at i=4 Oneb=15 so n
                        // stays 12 while m goes on to 27; at i=9 Twob=30 and the loop breaks.
                        for (int i = 0; i < getInstance().callName.length(); i++) {
                            Twob = m+ getInstance().callName.substring(i, i + 1).getBytes().length;
                            Oneb = n + getInstance().callName.substring(i, i + 1).getBytes().length;

                            if (Oneb<=14 &&  Oneb  !=-1 && n == m)
                                n= n+getInstance().callName.substring(i, i + 1).getBytes().length;

                            if (Twob>28){
                                break;
                            }
                            m =m+ getInstance().callName.substring(i, i+1).getBytes().length;
                        }

                        // n is positive for any non-empty name, because a single character never
                        // exceeds 14 bytes.
                        if (n >0){
                            byte[] callBytes = new byte[n];
                            System.arraycopy(nameBytes,0,callBytes,0,n);

                            // m exceeds 14 exactly when the name overflowed the first chunk, so
                            // m>n here. In the example, callBytes2 holds 27-12=15 bytes.
                            if (m>14){
                                byte[] callBytes2 = new byte[m-n];
                                System.arraycopy(nameBytes,n,callBytes2,0,m-n);
                                intent.putExtra("callBytes2",callBytes2);
                            }
                            intent.putExtra("callBytes",callBytes);
                            sendBroadcast(intent);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }
    /**
     * Queries the phone-lookup filter URI for the display name and returns the first match. It
     * returns "" when nothing matches or when any exception occurs, including a null cursor.
     */
    public String getNameByNum(String num){
        try{
            String name = "";


            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/"+num);
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);                      // 联系人
            }
            cursor.close();
            return name;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    public String callNum= "";
    private boolean ringState = false;
    /**
     * Keeps btConnected in step with link state. Any ACL disconnect clears the flag, whatever the
     * device.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Ignores connect events that carry no device.
                    if(device==null){
                        return;
                    }
                  if (device.getName()!= null) {
                      // The name check ignores case, so any device whose name contains "lite" in
                      // any case sets the flag.
                      if(device.getName().toUpperCase().contains("LITE"))
                          btConnected = true;
                  }
                } else if (action
                        .equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                    btConnected = false;
                } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")){
                    // Reads the adapter's current state instead of the intent's extra; only
                    // STATE_OFF clears the flag.
                    int blueState = BluetoothAdapter.getDefaultAdapter()
                            .getState();
                    if (blueState == BluetoothAdapter.STATE_OFF){
                        btConnected = false;
                    }
                }
            }catch (Exception  e){
                // Swallows exceptions so a malformed intent cannot crash the receiver.
                e.printStackTrace();
            }
        }
    };
}
