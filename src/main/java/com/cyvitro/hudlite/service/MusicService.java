/*
 * Plays local audio files from a shared static track list through a single MediaPlayer. Playback
 * is driven by command intents whose "state" extra names an action, by media buttons through a
 * MediaSessionCompat, by audio focus changes, and by a broadcast that pauses and resumes playback
 * around calls. onStartCommand loads the list on first use and then dispatches the action. Most
 * paths end in playMusic, which builds or resets the player, loads list[index], starts it and
 * broadcasts the new state. While playing, a self-reposting runnable calls update every 2000 ms so
 * listeners can read progress from the static bean. The isUserPause and isPhonePause flags decide
 * whether play resumes the current track or reloads it.
 */
package com.cyvitro.hudlite.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.bean.Mp3Bean;
import com.cyvitro.hudlite.util.MusicUtils;
import com.cyvitro.hudlite.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class MusicService extends Service {

    private static final long MEDIA_SESSION_ACTIONS = 823L;
    /**
     * Set in onCreate and returned by instance(); it stays null until the service has been
     * created.
     */
    private static MusicService service;
    AudioManager mAudioManager;
    /**
     * Shared with other classes. It is filled by MusicUtils.listAudio when empty in
     * onStartCommand, and loaded again when next() runs past the end.
     */
    public static ArrayList<Mp3Bean> list = new ArrayList<>();
    int current;
    public static int index;//当前播放的歌曲下标
    public MediaPlayer myMediaPlayer;
    private enum MusicStaus{
        STOP,PLAY,PLAYTOSTOP;
    }
    private MusicStaus musicStatus;
    private Handler hand = new Handler();
    /**
     * Reposts itself every 2000 ms until removed. pause, the "stop" action, the error listener and
     * onDestroy remove it, and each start path posts it again.
     */
    private Runnable upateProgress = new Runnable() {

        @Override
        public void run() {
            update();
            hand.postDelayed(upateProgress, 2000);
        }
    };
    /**
     * Snapshot of the current track that update fills with duration, position and playing flag;
     * onDestroy clears it.
     */
    public static Mp3Bean bean;
    public static Bitmap bm;
    /**
     * Set by the "loop" action's "mode" extra. When it is 1, next() and pre() replay the current
     * track; the "next" and "pre" commands in onStartCommand do not read it.
     */
    private int loopMode = 0;
    private static final int FOCUSCHANGE = 4;
    /**
     * Passes each change to mMediaplayerHandler as a FOCUSCHANGE message with the change in arg1,
     * so the pause and volume logic runs on that handler.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("bt", "losBwmMdieass:" + focusChange);
            mMediaplayerHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };
    /**
     * Set only when a permanent focus loss paused a playing track; a later focus gain resumes
     * playback only if it is set.
     */
    boolean isPlay = false;
    boolean isNavi = false;
    /**
     * If either this flag or isPhonePause is true, play() resumes the existing player; otherwise
     * play() reloads the track from its start.
     */
    boolean isUserPause = false;
    boolean isPhonePause = false;
    MediaSessionCompat session;
    /**
     * Pauses for the "stopMusic" true extra and resumes for false, but resumes only what this
     * receiver paused. Example: a call starts while playing, so pause() runs and isPhonePause
     * becomes true; when the call ends, play() sees isPhonePause and resumes, then both flags are
     * cleared.
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (myMediaPlayer == null) {
                isUserPause = false;
                return;
            }
            Log.e("yjyMusic", "MusicService callReceiver    isPlaying：" + myMediaPlayer.isPlaying() + "  " + intent.getBooleanExtra("stopMusic", false));
            if (intent.getBooleanExtra("stopMusic", false)) {
                if (myMediaPlayer.isPlaying()) {
                    isPhonePause = true;
                    pause();
                }
            } else {
                if (!myMediaPlayer.isPlaying() && isPhonePause) {
                    // play() must run before the flags are cleared, because it reads isPhonePause
                    // to choose resuming over reloading.
                    play();
                    isUserPause = false;
                    isPhonePause = false;
                }
            }
        }
    };
    public static MusicService instance() {
        return service;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients control the service only through started intents.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        service = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvitro.H4.stopMusic");
        // Registered here and unregistered at the end of onDestroy.
        registerReceiver(callReceiver, intentFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("zou", "musicService destory");
        // The broadcast tells listeners that playback ended before the reference is dropped.
        try {
            if (myMediaPlayer != null) {
                myMediaPlayer.stop();
                myMediaPlayer.release();
                sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", false));
                myMediaPlayer = null;
            }
            hand.removeCallbacks(upateProgress);
            unRegisterMediaButton();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Resetting index to -1 makes sendMusicBytes fall back to the first track if it runs
        // again.
        index = -1;
        bean = null;
        // Sits outside the try, so the receiver is unregistered even when stopping the player
        // throws IllegalStateException.
        unregisterReceiver(callReceiver);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String action = intent.getStringExtra("state");
                // Loads the list lazily on the first command. If it is still empty, the method
                // returns 0 (START_STICKY_COMPATIBILITY) without dispatching, and the toast is
                // shown for every action except "getList".
                if (list.size() == 0) {
                    list = MusicUtils.listAudio(this);
                    Log.i("mylog", "list::" + list.size());
                    if (list.size() == 0) {
                        if (!"getList".equals(action)) {
                            ToastUtil.showShort(this, "无本地音乐");
                        }

                        return 0;
                    }
                }
                // Each action is handled by one branch; the first matching branch wins, and any
                // exception is caught and logged below.
                if (action.equals("loop")) {
                    loopMode = intent.getIntExtra("mode", 0);
                } else if (action.equals("play")) {
                    // With a paused player this resumes or reloads through play(); with no player,
                    // playMusic starts list[index].
                    if (myMediaPlayer != null) {
                        if (!myMediaPlayer.isPlaying()) {
                            play();
                        }
                    } else {
                        playMusic();
                    }
                } else if (action.equals("playindex")) {
                    playMusic();
                } else if (action.equals("progress")) {
                    int progress = intent.getIntExtra("progress", 0);
                    // The seek applies only while playing; MediaPlayer.seekTo takes milliseconds.
                    if (myMediaPlayer.isPlaying()) {
                        myMediaPlayer.seekTo(progress);
                    }
                } else if (action.equals("play_pause")) {
                    playPause();
                } else if (action.equals("pause")) {
                    if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                        isUserPause = true;
                        pause();
                    }
                } else if (action.equals("play")) {
                    if (myMediaPlayer == null) {
                        play();
                        isUserPause = false;
                    } else {
                        if (!myMediaPlayer.isPlaying()) {
                            play();
                            isUserPause = false;
                        }
                    }
                } else if (action.equals("stop")) {
                    // Releasing and dropping the player means the next start builds a new player,
                    // requests focus again and creates a new session.
                    MyApplication.getInstance().playing = false;
                    myMediaPlayer.stop();
                    myMediaPlayer.release();
                    sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", false));
                    myMediaPlayer = null;
                    hand.removeCallbacks(upateProgress);
                } else if (action.equals("next")) {
                    // Wraps around. With 5 tracks, index 4 becomes 5 and then 0; in "pre", index 0
                    // becomes -1 and then 4.
                    index++;
                    if (index >= list.size()) {
                        index = 0;
                    }
                    playMusic();
                } else if (action.equals("pre")) {
                    index--;
                    if (index < 0) {
                        index = list.size() - 1;
                    }
                    playMusic();
                } else if (action.equals("index")) {
                    // Clamps instead of wrapping. With 5 tracks, 9 becomes 4 and -3 becomes 0.
                    index = intent.getIntExtra("index", 0);
                    if (index < 0) {
                        index = 0;
                    } else if (index >= list.size()) {
                        index = list.size() - 1;
                    }
                    playMusic();
                } else if (action.equals("name")) {
                    String name = intent.getStringExtra("name");
                    String singer = intent.getStringExtra("singer");
                    // With both extras, picks the first track whose artist contains the singer and
                    // whose title contains the name.
                    if (name != null && singer != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getArt().contains(singer) && list.get(i).getTitle().contains(name)) {
                                index = i;
                                playMusic();
                                break;
                            }
                        }
                    } else if (name == null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getArt().contains(singer)) {
                                index = i;
                                playMusic();
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            // Compares case-insensitively with spaces removed, in either
                            // direction. Example: title "Hello World" and request "helloworld
                            // live" match, because the request contains "helloworld". The first
                            // match wins; with no match, index and playback stay unchanged.
                            if (list.get(i).getTitle().toLowerCase().replace(" ", "").contains(name.toLowerCase().replace(" ", ""))
                                    ||
                                    name.toLowerCase().replace(" ", "").contains(list.get(i).getTitle().toLowerCase().replace(" ", ""))) {
                                index = i;
                                playMusic();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * With no player, starts the first track. With a playing player, pauses it as a user pause.
     * With a paused player, resumes it.
     */
    private void playPause(){
        if (myMediaPlayer == null) {
            index = 0;
            playMusic();
            isUserPause = false;
        } else {
            if (myMediaPlayer.isPlaying()) {
                isUserPause = true;
                pause();
            } else {
                play();
                // Cleared after play() so that play() still sees the user pause and resumes
                // instead of reloading.
                isUserPause = false;
            }
        }
    }

    /*** 暂停播放 */
    public void pause() {
        // Without a player, or when it is not playing, this does nothing.
        if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
            Log.i("yjymusic", "音乐播放"+"\t"+"pause");
            // Tells listeners the state is false before pausing. update then publishes the final
            // position before the progress runnable is removed.
            sendMusicBytes(0);
            MyApplication.getInstance().playing = false;
            myMediaPlayer.pause();
            update();
            hand.removeCallbacks(upateProgress);
        }
    }
    /*** 开始播放 */
    public void play() {
        Log.i("yjymusic", "音乐播放"+"\t"+"play");
        sendMusicBytes(1);
        if (myMediaPlayer != null && (isUserPause || isPhonePause)) {
            try {
                myMediaPlayer.start();
                sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", true));
                MyApplication.getInstance().playing = true;
                hand.post(upateProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playMusic();
        }
    }

    /*** 更新信息 */
    public void update() {
        // Reads list[index], so an index outside the list raises an exception that is logged and
        // skipped, leaving bean unchanged for that tick.
        if (myMediaPlayer == null)
            return;
        try {
            bean = list.get(index);
            bean.setAllTime(myMediaPlayer.getDuration());
            bean.setPlay(myMediaPlayer.isPlaying());
            bean.setCurrentTime(myMediaPlayer.getCurrentPosition());
            sendBroadcast(new Intent("com.cyvitro.H4.updateMusic"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 上一首播放 */
    private void pre() {
        try {
            if (loopMode == 1) {
                playMusic();
            } else {
                index--;
                if (index <= 0) {
                    index = 0;
                }
                playMusic();
                sendBroadcast(new Intent("refresh"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 下一首播放 */
    public void next() {
        try {
            if (loopMode == 1) {
                playMusic();
            } else {
                index++;
                if (index == list.size()) {
                    list = MusicUtils.listAudio(this);
                    index = 0;
                }
                playMusic();
                sendBroadcast(new Intent("refresh"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 根据index播放下标 */
    public void playMusic() {
        if (list.size() == 0) {
            return;
        }
        if (myMediaPlayer == null) {
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    MyApplication.getInstance().playing = false;
                    hand.removeCallbacks(upateProgress);
                    // Returning false makes MediaPlayer call the completion listener as well,
                    // which moves on through next().
                    return false;
                }
            });
            // 获取音频焦点
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // 注册媒体按键,需Android5.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setMediaButtonEvent();
            }
            myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    next();
                }
            });
        } else {
            if (myMediaPlayer.isPlaying()) {
                myMediaPlayer.stop();
                sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", false));
                MyApplication.getInstance().playing = false;
                hand.removeCallbacks(upateProgress);
            }
            // reset returns the player to the idle state that setDataSource requires, whether or
            // not it was playing.
            myMediaPlayer.reset();
        }
        try {
            Log.e("ph", "sd:" + Environment.getExternalStorageDirectory().getAbsolutePath());
            Log.e("hud", "music path:" + list.get(index).getPath());
            Log.i("bt", "list:" + new File(Environment.getExternalStorageDirectory().getAbsolutePath()).list().length);
            // A missing file moves index one entry forward, and the following entry is loaded
            // as-is.
            if (!new File(list.get(index).getPath()).exists()) {
                index++;
            }
            myMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(list.get(index).getPath()));
            // prepare blocks until the file is ready. Any failure here is caught below and clears
            // the playing flag, leaving the player unstarted.
            myMediaPlayer.prepare();
            myMediaPlayer.start();
            Log.i("yjymusic", "播放音乐："+list.get(index).getPath());
            sendMusicBytes(1);
            MyApplication.getInstance().playing = true;
            hand.post(upateProgress);
            sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", true));
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().playing = false;
        }
    }
    /**
     * Broadcasts the title of list[index] with command 0x41 and a boolean state (1 means playing).
     * A negative index, such as -1 after onDestroy, is first raised to 0.
     */
    private void sendMusicBytes(int state) {
        try {
            if (index < 0) {
                index = 0;
            }
            String name = list.get(index).getTitle().toString();
            Intent intent = new Intent("com.cyvitro.H4.send");
            intent.putExtra("comand", 0x41);
            intent.putExtra("music_name", name);
            intent.putExtra("music_state", state == 1 ? true : false);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles focus changes: transient losses lower the volume to 25% instead of pausing, a
     * permanent loss pauses playback and records isPlay, and a focus gain restores full volume.
     */
    private Handler mMediaplayerHandler = new Handler() {
        float mCurrentVolume = 1.0f;
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == FOCUSCHANGE) {
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                                Log.i("mylog", "pause()363......");
                                myMediaPlayer.setVolume(0.25f, 0.25f);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                                Log.i("mylog", "pause()363......");
                                myMediaPlayer.setVolume(0.25f, 0.25f);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                                isPlay = true;
                                Log.i("mylog", "pause()363......");
                                pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resumes with start() directly, because pause() here sets neither
                            // isUserPause nor isPhonePause, so play() would reload the track from
                            // its start.
                            if (isPlay && myMediaPlayer != null) {
                                isPlay = false;
                                try {
                                    Log.i("yjymusic","AUDIOFOCUS_GAIN"+"\t"+"isPlay");
                                    sendMusicBytes(1);
                                    myMediaPlayer.start();
                                    MyApplication.getInstance().playing = true;
                                    sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", true));
                                    myMediaPlayer.setVolume(1.0f, 1.0f);
                                    hand.post(upateProgress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (isNavi) {
                                isNavi = false;
                                try {
                                    Log.i("yjymusic","AUDIOFOCUS_GAIN"+"\t"+"isNavi");
                                    sendMusicBytes(1);
                                    myMediaPlayer.start();
                                    sendBroadcast(new Intent("com.cyvitro.H4.playMusic").putExtra("state", true));
                                    myMediaPlayer.setVolume(1.0f, 1.0f);
                                    hand.post(upateProgress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Focus regained after ducking only: the player was never paused,
                                // so only the volume is restored.
                                if (myMediaPlayer.isPlaying()) {
                                    myMediaPlayer.setVolume(1.0f, 1.0f);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }

        }

    };


    /**
     * Builds a session that handles media buttons and transport controls and maps key codes to
     * this service's play, pause, next and previous methods.
     */
    private void setMediaButtonEvent() {
        Log.i("hud", "setMediaButtonEvent");
        ComponentName componentName = new ComponentName(getApplicationContext().getPackageName(),
                MusicService.class.getName());
        // A player made after a stop replaces the session made with the one before.
        if (session != null) {
            session.release();
        }
        session = new MediaSessionCompat(getApplicationContext(), "示例音乐播放器", componentName, null);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                KeyEvent keyEvent = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only the key-down event is acted on, so one press that delivers both down and up
                // triggers one action.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return super.onMediaButtonEvent(mediaButtonIntent);
                Log.i("hud", "onkey:" + "onMediaButtonEvent");
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Toggles through playPause(), so a play/pause key with no player starts
                        // from the first track.
                        playPause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        play();
                        return super.onMediaButtonEvent(mediaButtonIntent);
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        pause();
                        return super.onMediaButtonEvent(mediaButtonIntent);
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        pre();
                        break;
                    default:
                        break;
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        // The session must be active to receive media button events.
        session.setActive(true);
    }
    /**
     * Called only from onDestroy. It gives up audio focus and detaches the callback before
     * releasing the session, so no key event reaches the service after this point.
     */
    private void unRegisterMediaButton() {
        if (mAudioManager == null) return;
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        if(session!=null) {
            session.setCallback(null);
            session.setActive(false);
            session.release();
        }
    }

}
