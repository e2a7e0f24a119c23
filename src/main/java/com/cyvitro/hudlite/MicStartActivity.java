/*
 * Turns a parsed speech result into an action. resovleResult receives a SpeechBean, stores the
 * recognized text and hands the bean to resultNoData, resultOption or resultIntent, which start
 * place searches, phone calls, music playback, volume changes, weather queries or navigation
 * hand-offs. Reply lines go into the static mic_result list, and changeView swaps the fragment in
 * framelayout_main while fragmentID records which page is showing, so later commands can check it.
 * The field type records whether a spoken number picks a place, a route option or a contact. Slow
 * work returns asynchronously: a contact lookup thread posts to the Handler, and the weather
 * search calls onWeatherLiveSearched.
 */
package com.cyvitro.hudlite;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.MContact;
import com.cyvitro.hudlite.bean.MicResult;
import com.cyvitro.hudlite.bean.SpeechBean;
import com.cyvitro.hudlite.fragment.CallFragment;
import com.cyvitro.hudlite.fragment.DefaultFragment;
import com.cyvitro.hudlite.fragment.MicResultFragment;
import com.cyvitro.hudlite.fragment.NavFragment;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.util.CallUtil;
import com.cyvitro.hudlite.util.JsonParser;
import com.cyvitro.hudlite.util.TTSController;
import com.cyvitro.hudlite.view.NewMicLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * resultNoData registers the activity as its own weather listener, and it overrides the base class
 * hooks setError, resovleResult and StartAllMic.
 */
public class MicStartActivity extends BaseActivity implements WeatherSearch.OnWeatherSearchListener {

    /**
     * Shown only while the contact lookup thread runs; oncall hides it again.
     */
    ProgressBar progress;
    /**
     * Replaced by the lookup thread's result and read on the main thread by oncall and startCall
     * after message 1 arrives.
     */
    public List<MContact> contacts = new ArrayList<>();
    /**
     * Sets what a spoken selection number refers to. It is 0 after a place search (QUERY or
     * LOCATE), 2 after a place has been picked so the next number chooses a route option, and 1
     * after a call command so the number picks a contact.
     */
    int type = 0;
    boolean mic_start = true;
    String[] mspeaker = {"打电话给张三", "导航到北京天安门", "播放小苹果"};
    int state = 1;
    public NewMicLayout mic_layout;
    public int navList_selection = 0;
    NavFragment navFragment;
    MicResultFragment micResultFragment;
    FragmentManager fragmentManager;
    CallFragment callFragment;
    DefaultFragment defaultFragment;
    private int page = 0;
    /**
     * These are values stored in fragmentID, not the argument of changeView. changeView(1) sets
     * DEFAULT, 2 sets NAV, 3 sets CALL, and 4 sets MICRESULT.
     */
    public static final int DEFAULT = 0, MICRESULT = 1, CALL = 2, NAV = 3;

    int fragmentID = 0;

    NaviLatLng startLatlng;
    NaviLatLng endLatlng;
    List<NaviLatLng> startList = new ArrayList<>();
    List<NaviLatLng> endList = new ArrayList<>();
    private boolean runnableCancled;

    /**
     * Registered in onCreate and unregistered in onDestroy. mic_destroy closes this screen, and
     * StartAllMic re-arms the microphone through the same guarded method the activity uses itself.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("mic_destroy")) {
                MicStartActivity.this.finish();
            } else if ("StartAllMic".equals(intent.getAction())) {
                MicStartActivity.this.StartAllMic();
            }
        }
    };

    Runnable micRun = new Runnable() {
        @Override
        public void run() {
            mic_layout.StartLeftMic();
        }
    };

    // message 1: contact lookup finished
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the lookup thread sends what 1. Handling it here runs oncall on the thread that
            // created the handler, the main thread, so oncall may touch views and fragments.
            if (msg.what == 1) {
                oncall();
            }
        }
    };

    /**
     * changeImage posts this with a 500 ms delay, so the left microphone starts half a second
     * after creation or after StartAllMic.
     */
    Runnable imageRun = new Runnable() {
        @Override
        public void run() {
            mic_layout.StartLeftMic();
        }
    };

    /**
     * Holds the most recently created instance, assigned in onCreate, so code outside the activity
     * can reach it through getInstance.
     */
    static MicStartActivity micStartActivity;

    public static MicStartActivity getInstance() {
        return micStartActivity;
    }

    /**
     * Static, so its entries outlive any single activity instance. Entries with type 0 carry
     * recognized speech or error text, and entries with type 1 carry the activity's own replies.
     */
    public static ArrayList<MicResult> mic_result = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so getInstance returns this activity even while the rest of onCreate
        // runs.
        micStartActivity = this;
        setContentView(R.layout.activity_micstart);
        // Must follow setContentView, because initView looks up the progress bar and text view in
        // the inflated layout.
        initView();
        mic_layout = new NewMicLayout(findViewById(R.id.new_mic_layout), this);
        IntentFilter intentFilter = new IntentFilter("mic_destroy");
        intentFilter.addAction("StartAllMic");
        registerReceiver(receiver, intentFilter);
        changeImage();
        // changeView depends on fragmentManager and on the fragment instances created here, so it
        // must not run before this.
        InitFragment();
    }

    /**
     * Appends a type 1 no-result reply and always switches to the result page. The empty case of
     * setError, by contrast, switches only from the default or result page.
     */
    public void doError() {
        Parcel parcel = Parcel.obtain();
        MicResult result = new MicResult(parcel);
        result.setResult("无查询结果");
        result.setTpye(1);
        mic_result.add(result);
        changeView(4);
    }

    /**
     * Creates all four fragments once and adds only the default one. changeView later swaps in the
     * stored instances, so each page keeps a single fragment object for the activity's lifetime.
     */
    private void InitFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        defaultFragment = new DefaultFragment();
        callFragment = new CallFragment();
        navFragment = new NavFragment();
        micResultFragment = new MicResultFragment();
        fragmentTransaction.add(R.id.framelayout_main, defaultFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setError(String error) {
        // With four or more entries the list is emptied before the new one is added, so after this
        // call it holds at most four.
        if (mic_result.size() > 3) {
            mic_result.clear();
        }
        // An empty error string is treated as silence and gets a type 1 reply. The page changes
        // only when the default or result page is showing, so a navigation or contact page stays
        // in place.
        if ("".equals(error)) {
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult("您好像没有说话");
            result.setTpye(1);
            mic_result.add(result);
            if (fragmentID == DEFAULT || fragmentID == MICRESULT) {
                changeView(4);
            }
        } else {
            // Any other error text is stored as a type 0 entry and always brings up the result
            // page.
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult(error);
            result.setTpye(0);
            mic_result.add(result);
            changeView(4);
        }
    }

    @Override
    public void resovleResult(final SpeechBean bean) {
        try {
            String speech_result = bean.getResult();
            Log.e("h4", "speech result >>>>>>>>>>>>>>>>>> operation::" + bean.getOperation() + ",service:" + bean.getService());
            if (speech_result != null && speech_result.length() > 0) {
                Parcel parcel = Parcel.obtain();
                MicResult result = new MicResult(parcel);
                result.setResult(speech_result);
                result.setTpye(0);
                // Clearing first makes the recognized text the only entry, so replies added by the
                // handlers below come after it.
                mic_result.clear();
                mic_result.add(result);
                if (fragmentID == DEFAULT || fragmentID == MICRESULT) {
                    changeView(4);
                }
            }
            // Only a bean with no operation, service or intent is matched by its raw text in
            // resultNoData.
            if (bean.getOperation() == null && bean.getService() == null && bean.getIntent() == null) {
                resultNoData(bean);
            }
            if (bean.getIntent() != null && bean.getService() != null) {
                resultOption(bean);
            }
            if (bean.getOperation() == null && bean.getIntent() != null) {
                resultIntent(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches the raw recognized text by keyword or prefix. The weather branch is asynchronous:
     * the answer arrives later in onWeatherLiveSearched because this activity is registered as the
     * listener.
     */
    public void resultNoData(SpeechBean bean) {
        if (bean.getResult() == null || "".equals(bean.getResult())) {
            return;
        }
        if (bean.getResult().contains("天气")) {
            // The query uses the city stored on the application object and asks for live
            // conditions, not a forecast.
            mquery = new WeatherSearchQuery(MyApplication.getInstance().locationCity, WeatherSearchQuery.WEATHER_TYPE_LIVE);
            mweathersearch = new WeatherSearch(this);
            mweathersearch.setOnWeatherSearchListener(this);
            mweathersearch.setQuery(mquery);
            mweathersearch.searchWeatherAsyn();
        } else if (bean.getResult().startsWith("导航到") || bean.getResult().startsWith("我要去")) {
            // Both prefixes are three characters long, so substring(3) leaves only the
            // destination; 导航到 followed by a place name searches for that name. Type 1 marks a
            // plain place search, as in SearchPoi.
            startSearch(bean.getResult().substring(3, bean.getResult().length()), 1);
        } else if (bean.getResult().startsWith("到") || bean.getResult().startsWith("去")) {
            // Single-character prefixes are stripped with substring(1); a text made of only the
            // prefix leaves an empty search string.
            startSearch(bean.getResult().substring(1, bean.getResult().length()), 1);
        } else if (bean.getResult().equals("费用最少")) {
            // Route preferences take effect only while the navigation page is showing; otherwise
            // the command is dropped without a reply. Across this class caculate receives 0 to 3
            // for named preferences, or a spoken index.
            if (navFragment != null && fragmentID == NAV) {
                Log.i("mylog", ":避免拥堵::");
                navFragment.caculate(2);
            }
        } else if (bean.getResult().equals("高速优先")) {
            if (navFragment != null && fragmentID == NAV) {
                navFragment.caculate(3);
            }
        } else {
            // Unrecognized text gets a type 1 reply; the page switches only from the default or
            // result page.
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult("暂不支持该命令");
            result.setTpye(1);
            mic_result.add(result);
            if (fragmentID == DEFAULT || fragmentID == MICRESULT) {
                changeView(4);
            }
        }
    }

    /**
     * Dispatches on the intent and service pair. The place, call and select branches also update
     * type, which decides what the next spoken number means.
     */
    public void resultOption(SpeechBean bean) {
        if (bean.getIntent().equals("QUERY") && bean.getService().equals("mapU")) {
            // type resets to 0 so that a following number picks one of the search results.
            type = 0;
            SearchPoi(bean);
        } else if (bean.getIntent().equals("LOCATE") && bean.getService().equals("mapU")) {
            type = 0;
            SearchNearPoi(bean);
        } else if ((bean.getIntent().equals("select") && bean.getService().equals("DRAGONSCAR.select"))) {
            try {
                // The spoken number is 1-based, so "2" becomes index 1. When picking a place
                // (type 0), an index past the end of PoiList falls back to 0. A spoken 0 gives -1,
                // which throws inside the try and is only logged. Route options and contacts are
                // not clamped by PoiList; startCall checks its own bounds.
                int num = Integer.parseInt(bean.getNum()) - 1;
                if (type == 0 && num >= MyApplication.getInstance().PoiList.size()) {
                    num = 0;
                }
                Log.i("mylog", "select:::" + num);
                if (type == 0) {
                    // The chosen place's coordinates, title and snippet are stored on the
                    // application object before the navigation page is told which row was
                    // selected.
                    MyApplication.getInstance().lat = MyApplication.getInstance().PoiList.get(num).getLatLonPoint().getLatitude();
                    MyApplication.getInstance().lng = MyApplication.getInstance().PoiList.get(num).getLatLonPoint().getLongitude();
                    MyApplication.getInstance().title = MyApplication.getInstance().PoiList.get(num).getTitle();
                    MyApplication.getInstance().address = MyApplication.getInstance().PoiList.get(num).getSnippet();
                    navFragment.select(num);
                    // Moving to 2 makes the next spoken number choose a route option instead of
                    // another place.
                    type = 2;
                } else if (type == 2) {
                    navFragment.caculate(num);
                } else {
                    // Any other type, which is 1 after a call command, treats the number as a
                    // contact index; startCall rejects out-of-range values itself.
                    startCall(num);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bean.getIntent().equals("CALL") && bean.getService().equals("telephone")) {
            type = 1;
            // With neither a name nor a number, the microphone is re-armed so the user can say
            // whom to call.
            if (bean.getPhone_name() == null && bean.getPhone_number() == null) {
                StartAllMic();
            } else if (bean.getPhone_number() != null && !bean.getPhone_number().equals("")) {
                // A spoken number is dialled directly. callName is emptied so that a name from an
                // earlier command is not kept alongside the new number.
                MyApplication.getInstance().callName = "";
                MyApplication.getInstance().callNum = bean.getPhone_number();
                onRealCall(bean.getPhone_number());
            } else {
                MyApplication.getInstance().callName = bean.getPhone_name();
                // The progress bar stays visible until oncall hides it. The thread writes contacts
                // and then sends message 1, so oncall reads the list only after the thread has
                // finished writing it.
                progress.setVisibility(View.VISIBLE);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        contacts = CallUtil.getNumByName(MyApplication.getInstance().callName, MicStartActivity.this, bean.getAnser());
                        hand.sendEmptyMessage(1);
                    }
                };
                thread.start();
            }
            //        直接播放
        } else if (bean.getIntent().equals("PLAY") && bean.getService().equals("music")) {
            // Stored in fields so they remain available after this branch; openMusic clears them
            // again.
            music_name = bean.getMusic_name();
            music_singer = bean.getMusic_singer();
            // With no songs in MusicService.list, the reply is spoken and shown, and the method
            // returns before any search.
            if (MusicService.list == null || MusicService.list.size() == 0) {
                MyApplication.getInstance().speech("无本地歌曲");
                Parcel parcel = Parcel.obtain();
                MicResult result = new MicResult(parcel);
                result.setResult("无本地歌曲");
                result.setTpye(1);
                mic_result.add(result);
                changeView(4);
                return;
            }
            // begin stays -1 unless a song matches, and the first match wins. With only a name,
            // titles are compared; with only a singer, artists are compared; with both, both must
            // match; with neither, begin stays -1. For example, name A with no singer, checked
            // against titles B and AB, stops at index 1 and plays that song.
            int begin = -1;
            if (music_name == null || music_name.equals("")) {
                if (music_singer == null || music_singer.equals("")) {
                } else {
                    for (int j = 0; j < MusicService.list.size(); j++) {
                        if (MusicService.list.get(j).getArt().contains(music_singer)) {
                            begin = j;
                            break;
                        }
                    }
                }
            } else {
                if (music_singer == null || music_singer.equals("")) {
                    for (int i = 0; i < MusicService.list.size(); i++) {
                        if (MusicService.list.get(i).getTitle().contains(music_name)) {
                            begin = i;
                            break;
                        }
                    }
                } else {
                    for (int n = 0; n < MusicService.list.size(); n++) {
                        if (MusicService.list.get(n).getArt().contains(music_singer) &&
                                MusicService.list.get(n).getTitle().contains(music_name)) {
                            begin = n;
                            break;
                        }
                    }
                }
            }
            // No match, including the case with neither name nor singer, gives a spoken and shown
            // not-found reply instead of playing anything.
            if (begin == -1) {
                MyApplication.getInstance().speech("本地无此歌曲");
                Parcel parcel = Parcel.obtain();
                MicResult result = new MicResult(parcel);
                result.setResult("本地无此歌曲");
                result.setTpye(1);
                mic_result.add(result);
                changeView(4);
            } else {
                playMusic(begin);
            }

        } else if (("QUERY".equals(bean.getOperation()) &&
                bean.getService().equals("websearch")) ||
                "ANSWER".equals(bean.getOperation())) {
            // Web search queries and ANSWER operations end here with no action.
            return;
        }
    }

    /**
     * Last requested song name and singer; both are null after openMusic.
     */
    public String music_name = null;
    public String music_singer = null;

    /**
     * Handles commands identified by intent alone. Two separate chains run in sequence: the first
     * covers navigation, playback and paging, and the second covers settings, volume, FM and list
     * selection. No intent name appears in both chains, so a bean matches at most one branch in
     * total.
     */
    public void resultIntent(SpeechBean bean) {
        if (bean.getIntent().equals("timeFast")) {
            // Like the text commands, these act only while the navigation page is showing.
            // timeFast and canOk both pass 0, and noGaosu passes 1.
            if (navFragment != null && fragmentID == NAV) {
                navFragment.caculate(0);
            }
        } else if (bean.getIntent().equals("noGaosu")) {
            if (navFragment != null && fragmentID == NAV) {
                navFragment.caculate(1);
            }
        } else if (bean.getIntent().equals("back")) {
            onBackPressed();
        } else if (bean.getIntent().equals("back")) {
            onBackPressed();
        } else if (bean.getIntent().equals("back")) {
            onBackPressed();
        } else if (bean.getIntent().equals("canOk")) {
            if (navFragment != null && fragmentID == NAV) {
                navFragment.caculate(0);
            }
        } else if (bean.getIntent().equals("exit_nav")) {
            Log.i("mylog", "naving::" + MyApplication.getInstance().naving);
            // When no navigation is running, the screen closes with a spoken notice; otherwise
            // exitNav stops the running navigation.
            if (!MyApplication.getInstance().naving) {
                finish();
                TTSController.getInstance(this).startSpeek("导航关闭");
            } else {
                exitNav();
            }
        } else if (bean.getIntent().equals("preItem")) {
            // Previous and next reach the service only when its player already exists; otherwise
            // the command does nothing and the screen stays open.
            if (MusicService.instance().myMediaPlayer != null) {
                Intent intent = new Intent(this, MusicService.class);
                intent.putExtra("state", "pre");
                startService(intent);
                finish();
            }
        } else if (bean.getIntent().equals("nextItem")) {
            if (MusicService.instance().myMediaPlayer != null) {
                Intent intent = new Intent(this, MusicService.class);
                intent.putExtra("state", "next");
                startService(intent);
                finish();
            }
        } else if (bean.getIntent().equals("nextPage")) {

        } else if (bean.getIntent().equals("prePage")) {

        } else if (bean.getIntent().equals("open_navi") || bean.getIntent().equals("reNav")) {
            // open_navi and reNav both resume an ongoing navigation through opendNavi.
            opendNavi();
        } else if (bean.getIntent().equals("openMusic")) {
            // Clears the remembered name and singer before the service is asked to play, so no
            // earlier song request is kept.
            music_name = null;
            music_singer = null;
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("play");
            intent.putExtra("state", "play");
            startService(intent);
            finish();
        } else if (bean.getIntent().equals("stopMusic")) {
            Intent intent = new Intent(this, MusicService.class);
            intent.putExtra("state", "stop");
            startService(intent);
            finish();
        }
        // Second chain, evaluated after the first one regardless of its outcome.
        if (bean.getIntent().equals("openSetting")) {
        } else if (bean.getIntent().equals("navFull")) {
        } else if (bean.getIntent().equals("navInfo")) {
            getNaviInfo();
        } else if (bean.getIntent().equals("home")) {
        } else if (bean.getIntent().equals("pause")) {
            // pause, like unMuteVolume, leaves the screen open; most other commands here end with
            // finish.
            if (MusicService.instance().myMediaPlayer != null) {
                Intent intent = new Intent(this, MusicService.class);
                intent.putExtra("state", "pause");
                startService(intent);
            }
        } else if (bean.getIntent().equals("company")) {
        } else if (bean.getIntent().equals("minVolume")) {
            // minVolume and maxVolume unmute the music stream and then set its absolute index to 3
            // and 15, with the system volume UI shown.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_SHOW_UI);
            finish();
        } else if (bean.getIntent().equals("maxVolume")) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_SHOW_UI);
            finish();
        } else if (bean.getIntent().equals("stopSpeek")) {
        } else if (bean.getIntent().equals("addVolume")) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // addVolume raises the current music index by 3; for example, 5 becomes 8.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 3, AudioManager.FLAG_SHOW_UI);
            finish();
        } else if (bean.getIntent().equals("muteVolume")) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
            // Direction 0 is ADJUST_SAME, so after muting this call leaves the level unchanged and
            // only shows the volume UI.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            finish();
        } else if (bean.getIntent().equals("resetSystem")) {

        } else if (bean.getIntent().equals("unMuteVolume")) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        } else if (bean.getIntent().equals("plusVolume")) {
            // plusVolume lowers the music index by 3, and mutes instead when the result is 1 or
            // less. For example, 4 drops to 1 and mutes, while 7 drops to 4.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = volume - 3;
            if (volume <= 1) {
                audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            } else {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
            }
            finish();
        } else if (bean.getIntent().equals("setFmValue") || bean.getIntent().equals("setting_fm")) {
            String fmValue = bean.getNum();
            try {
                // The spoken value is in tenths, so 1017 gives 101.7. A non-numeric value throws
                // before finish, so the screen stays open.
                float freq = Integer.parseInt(fmValue) / 10.0f;
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bean.getIntent().equals("list_item")) {
            try {
                if (bean.getNum() != null) {
                    // Follows the same selection rules as the select branch, but the index comes
                    // from JsonParser.ParaserIndex minus 1 and is not clamped against PoiList. An
                    // out-of-range place index therefore throws and is only logged.
                    int num = JsonParser.ParaserIndex(bean.getNum()) - 1;
                    Log.i("mylog", "select:::" + num);
                    if (type == 0) {
                        MyApplication.getInstance().lat = MyApplication.getInstance().PoiList.get(num).getLatLonPoint().getLatitude();
                        MyApplication.getInstance().lng = MyApplication.getInstance().PoiList.get(num).getLatLonPoint().getLongitude();
                        MyApplication.getInstance().title = MyApplication.getInstance().PoiList.get(num).getTitle();
                        MyApplication.getInstance().address = MyApplication.getInstance().PoiList.get(num).getSnippet();
                        navFragment.select(num);
                        type = 2;
                    } else if (type == 2) {
                        navFragment.caculate(num);
                    } else {
                        startCall(num);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the navigation page and starts the search. Type 1 comes from place searches and type 2
     * from nearby searches.
     */
    private void startSearch(String poi, int type) {
        if (MyApplication.getInstance().mapSelect == 0) {
            changeView(poi, 2, type);
        } else {
            changeView(poi, 2, type);
        }

    }


    /**
     * Sends the index to MusicService, opens the music screen and closes this one.
     */
    private void playMusic(int id) {
        Intent intent = new Intent(MicStartActivity.this, MusicService.class);
        intent.putExtra("state", "index");
        intent.putExtra("index", id);
        startService(intent);
        startActivity(new Intent(MicStartActivity.this, MusicActivity.class));
        finish();
    }

    private void startCall(int i) {
        // Rejects indexes outside contacts, including the -1 from a spoken 0, with a spoken reply
        // and no page change.
        if (i >= contacts.size() || i < 0) {
            MyApplication.getInstance().speech("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            return;
        }
        // Switches back to the default page before dialling.
        changeView(1);
        // Dials the first stored number of the chosen contact.
        String num = contacts.get(i).getPhoneNumbers().get(0).trim();
        if (num != null) {
            Intent Call = new Intent(
                    Intent.ACTION_CALL, Uri.parse(
                    "tel:" + num));
            // Without the CALL_PHONE permission, the method returns without calling or closing;
            // the permission is not requested here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                startActivity(Call);
                finish();
            }
        }
    }

    /**
     * Formats the first length bytes as lowercase hex, two digits per byte: bytes 0x0A and 0xFF
     * with length 2 give 0aff. A null array or a length of zero or less returns null, and length
     * must not exceed src.length.
     */
    public static String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before formatting.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // toHexString drops leading zeros, so values below 16 get a 0 prefix; 10 becomes 0a.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Resumes a navigation that is already running. mapSelect 0 uses the in-app NaviBaseActivity,
     * and any other value hands off to the external navigation app by package name. Without a
     * running navigation, it shows a toast and a result-page reply.
     */
    private void opendNavi() {
        if (MyApplication.getInstance().naving) {
            if (MyApplication.getInstance().mapSelect == 0) {
                startActivity(new Intent(MicStartActivity.this, NaviBaseActivity.class));
            } else {
                doStartApplicationWithPackageName("com.autonavi.amapauto");
            }
            finish();
        } else {
            Toast.makeText(MicStartActivity.this, "没有正在进行的导航", Toast.LENGTH_SHORT).show();
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult("没有正在进行的导航");
            result.setTpye(1);
            mic_result.add(result);
            changeView(4);
        }
    }


    //根据报名启动第三方应用
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            // A missing package throws NameNotFoundException, which is logged, and the method
            // returns without starting anything or closing.
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        // Limits the query to launcher entries of that one package.
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Takes the first launcher activity found, so the package must declare at least one;
        // next() on an empty list throws.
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

            // An explicit component starts exactly that activity, after which this screen closes.
            intent.setComponent(cn);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Nearby searches pass type 2 to the navigation fragment's search.
     */
    private void SearchNearPoi(SpeechBean bean) {
        startSearch(bean.getPoi(), 2);
    }

    private void SearchPoi(SpeechBean bean) {
        // A plain place search needs a current location; without one, it only shows a toast.
        if (MyApplication.getInstance().amapLocation == null) {
            Toast.makeText(this, "未定位到当前地址", Toast.LENGTH_SHORT).show();
            return;
        }
        startSearch(bean.getPoi(), 1);
    }

    @Override
    public void StartAllMic() {
        // Ignored while gPhone is nonzero or after onDestroy, so a late broadcast cannot restart
        // the microphone on a closed screen.
        if (MyApplication.getInstance().gPhone != 0 || destroy) {
            return;
        }
        // Restarts the microphone after the same 500 ms delay used in onCreate.
        changeImage();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        progress = findViewById(R.id.search_progressBar1);
        progress.setVisibility(View.INVISIBLE);
        tv_roate_info = findViewById(R.id.textView9);
    }

    /**
     * Swaps the page shown in framelayout_main: 1 is the default page, 2 navigation, 3 contacts, 5
     * does nothing, and any other value shows the result page. Every call in this class that
     * reaches that last branch passes 4. Each branch records the page in fragmentID before
     * committing.
     */
    public void changeView(int view) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (view == 1) {
            fragmentID = DEFAULT;
            fragmentTransaction.replace(R.id.framelayout_main, defaultFragment);
            fragmentTransaction.commit();
        } else if (view == 2) {
            fragmentID = NAV;
            // The fragment refreshes its data before it is attached.
            navFragment.updateData();
            fragmentTransaction.replace(R.id.framelayout_main, navFragment);
            fragmentTransaction.commit();
        } else if (view == 3) {
            fragmentID = CALL;
            callFragment.updateData();
            fragmentTransaction.replace(R.id.framelayout_main, callFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (view == 5) {

        } else {
            fragmentID = MICRESULT;
            micResultFragment.updateData();
            fragmentTransaction.replace(R.id.framelayout_main, micResultFragment);
            // The result and contact pages tolerate a commit after the state is saved, because
            // they are also reached from the weather callback and the contact lookup.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Handles only view 2: the navigation page replacement is committed, and the stored fragment
     * is then asked to search for poi, receiving this activity and the search type.
     */
    public void changeView(String poi, int view, int type) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (view == 2) {
            fragmentID = NAV;
            fragmentTransaction.replace(R.id.framelayout_main, navFragment);
            fragmentTransaction.commit();
            navFragment.doSearchQuery(this, poi, type);
        }
    }


    Runnable gaodeSearch = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Schedules imageRun on the same handler that receives lookup messages.
     */
    private void changeImage() {
        hand.postDelayed(imageRun, 500);
    }


    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    boolean destroy = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        // From here on StartAllMic returns at once.
        destroy = true;
        runnableCancled = false;
        Log.i("poi", "mic onDestroy::::::::" + MyApplication.getInstance().isWaking);
        // Cancels the microphone only while the application reports that it is still waking.
        if (MyApplication.getInstance().isWaking) {
            mic_layout.MicCancel();
        }
    }


    /**
     * Hands a selected place to the external navigation app. With gaode true, it builds a
     * navigation URI from the coordinates of PoiList[result] and marks naving true; otherwise it
     * just launches that app. Any failure, such as a bad index or an unavailable app, is logged
     * and the screen stays open.
     */
    public void navGaoDeMap(boolean gaode, int result) {
        Intent intent = new Intent();
        try {
            if (gaode) {
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("androidauto://navi?sourceApplication=navsoso_set" + "&lat=" +
                        MyApplication.getInstance().PoiList.get(result).getLatLonPoint().getLatitude() +
                        "&lon=" + MyApplication.getInstance().PoiList.get(result).getLatLonPoint().getLongitude() + "&dev=1&style=2"));
                intent.setPackage("com.autonavi.amapauto");
                startActivity(intent);
                // naving is set only after startActivity returns, so a launch that throws leaves
                // it unchanged.
                MyApplication.getInstance().naving = true;
                finish();
            } else {
                Intent LaunchIntent = getPackageManager()
                        .getLaunchIntentForPackage("com.autonavi.amapauto");
                startActivity(LaunchIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    TextView tv_roate_info;

    /**
     * Counts SIM slots that have an active subscription. Before LOLLIPOP_MR1 the lookup is skipped
     * and every slot counts as empty, so the result is 0. A failed slot count of -1 also gives 0,
     * because the loop never runs.
     */
    public int getAvailableSimCardCount(Context context) {
        SubscriptionManager mSubscriptionManager = null;
        int count = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mSubscriptionManager = SubscriptionManager.from(context);
        }
        for (int i = 0; i < getSimCardCount(context); ++i) {

            SubscriptionInfo sir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ? mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i) : null;
            if (sir != null)
                count++;
        }
        return count;
    }

    /**
     * Reads the slot count by calling getSimCount on the TelephonyManager through reflection; any
     * failure is logged and yields -1.
     */
    public int getSimCardCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = tm.getClass();
        Method getSimCount = null;
        try {
            getSimCount = c.getMethod("getSimCount");
            if (!getSimCount.isAccessible()) {
                getSimCount.setAccessible(true);
            }
            return (int) getSimCount.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Exactly one active SIM places the call directly with ACTION_CALL. Zero or several open the
     * dialler with the number filled in. The dialler path, also used when an exception occurs,
     * closes this screen only if some activity can handle it.
     */
    private void onRealCall(String num) {
        try {
            if (getAvailableSimCardCount(this) == 1) {
                Intent Call = new Intent(
                        Intent.ACTION_CALL, Uri.parse(
                        "tel:" + num));
                MyApplication.getInstance().callNum = num;
                // Without CALL_PHONE, the method returns with no call and no dialler.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    startActivity(Call);
                    finish();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + num));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + num));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Runs on the main thread after the lookup thread finishes. One contact is dialled at once.
     * Several bring up the contact page and re-arm the microphone so that a spoken number can
     * choose one. None gives a spoken and shown reply.
     */
    protected void oncall() {
        progress.setVisibility(View.INVISIBLE);
        String num;
        if (contacts.size() > 0) {
            if (contacts.size() == 1) {
                Log.i("mylog", "1387::");
                num = contacts.get(0).getPhoneNumbers().get(0).trim();
                if (num != null) {
                    onRealCall(num);
                } else {
                    MyApplication.getInstance().speech("查无此人");
                    finish();
                }
            } else {
                changeView(3);
                StartAllMic();
            }
        } else {
            MyApplication.getInstance().speech("查无此人");
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult("没有找到这个联系人");
            result.setTpye(1);
            mic_result.add(result);
            changeView(4);
        }
    }


    public void exitNav() {
        AMapNavi.getInstance(getApplicationContext()).stopNavi();
        // Clears naving so that opendNavi and the exit_nav command treat navigation as finished
        // from now on.
        MyApplication.getInstance().naving = false;
        MyApplication.getInstance().speech("导航结束");
        Intent naviInfo = new Intent("com.cyvitro.H4.naviInfo");
        naviInfo.putExtra("type", 2);
        MyApplication.getInstance().sendBroadcast(naviInfo);
        finish();
    }

    private LocalWeatherLive weatherlive;

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
        // Only result code 1000 produces output; any other code is ignored without a reply.
        if (i == 1000) {
            StringBuffer weatherStr = new StringBuffer();
            weatherlive = localWeatherLiveResult.getLiveResult();
            weatherStr.append(weatherlive.getCity());
            // The year, month and day are cut from fixed positions 0-4, 5-7 and 8-10 of the report
            // time. The time must therefore start with a four-digit year and a two-digit month and
            // day, each preceded by one separator character.
            String year = weatherlive.getReportTime().substring(0, 4) + "年";
            String month = weatherlive.getReportTime().substring(5, 7) + "月";
            String day = weatherlive.getReportTime().substring(8, 10) + "日，";
            weatherStr.append(year);
            weatherStr.append(month);
            weatherStr.append(day);
            weatherStr.append("天气");
            weatherStr.append(weatherlive.getWeather());
            weatherStr.append("，气温" + weatherlive.getTemperature() + "度，" + weatherlive.getWindDirection() + "风" + weatherlive.getWindPower() + "级");
            // The same sentence is spoken and stored as a type 1 reply before the result page is
            // shown.
            MyApplication.getInstance().speech(weatherStr.toString());
            Parcel parcel = Parcel.obtain();
            MicResult result = new MicResult(parcel);
            result.setResult(weatherStr.toString());
            result.setTpye(1);
            mic_result.add(result);
            changeView(4);
        } else {

        }
    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }

    private void getNaviInfo() {
    }

    int roate_type;

    StringBuffer area = new StringBuffer();
}
