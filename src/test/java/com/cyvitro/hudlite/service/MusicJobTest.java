/*
 * Tests MusicService together with the home screen and MusicActivity: listing, searching and
 * playing tracks, pausing for phone calls, and media keys after a stop. setUp resets the service's
 * static list, index and bean, registers a media table provider, and adds two tracks that
 * MediaStore and the media player both know. The app's startService calls are only recorded by
 * Robolectric, so runCommands() hands them to the service built here. mediaKey() pushes a key
 * through the media session's binder stub as the system would.
 */
package com.cyvitro.hudlite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.Main;
import com.cyvitro.hudlite.MusicActivity;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.util.FakeHud;
import com.cyvitro.hudlite.util.TableProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {
    private BackendServer server;
    private MyApplication app;
    private MusicService music;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        FakeHud.resetController();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // list, index and bean are static in MusicService, so they are cleared before each test.
        MusicService.list.clear();
        MusicService.index = 0;
        MusicService.bean = null;
        // Registers a table-backed provider for "media" so the insert in addTrack and the app's
        // later MediaStore queries both reach it.
        TableProvider.register("media");
        addTrack("Blue Sky", "Ann");
        addTrack("Red Road", "Bob");
        music = Robolectric.buildService(MusicService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A real audio file on the phone's storage, known to MediaStore and playable by the media player. */
    private void addTrack(String title, String artist) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        // The file is empty; the MediaInfo registered below for its path is what lets the shadow
        // player prepare and play it.
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put(Media.TITLE, title);
        v.put(Media.ALBUM, artist + " album");
        v.put(Media.ARTIST, artist);
        v.put(Media.DATA, file.getPath());
        // Each track is 180000 ms (3 min), the same length given to the player's MediaInfo.
        v.put(Media.DURATION, 180000);
        v.put(Media.IS_MUSIC, 1);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** The system runs the commands the app sent to MusicService. */
    private void runCommands() {
        Intent i;
        // Takes every queued started-service intent; only those aimed at MusicService go to
        // onStartCommand, and the rest are dropped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(i.getComponent().getClassName())) music.onStartCommand(i, 0, 1);
        }
        // Runs main-thread work that the commands posted, such as player callbacks and screen
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean playing() {
        return music.myMediaPlayer.isPlaying();
    }

    @Test
    public void listsSearchesPlaysPausesAndHomeShowsTheTrack() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Answers the storage request as granted with request code 1, which lets Main load the
        // tracks.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        runCommands();
        main.findViewById(R.id.rlPlay).performClick();
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // The total label must show the two added tracks.
        assertEquals("（共2首）", ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString());

        activity.findViewById(R.id.llPlayAll).performClick();
        runCommands();
        assertTrue(playing());
        TextView playAll = activity.findViewById(R.id.tvPlayAll);
        // While playing, the play-all label reads "暂停" (pause); after the next press it reads "播放"
        // (play).
        assertEquals("暂停", playAll.getText().toString());
        TextView homeTitle = main.findViewById(R.id.playInfo);
        assertEquals("Blue Sky", homeTitle.getText().toString());

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("Red");
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
        assertEquals("Red Road", row.getText().toString());
        list.performItemClick(null, 0, 0);
        runCommands();
        assertEquals("Red Road", homeTitle.getText().toString());
        // The home screen shows the playing track's title and its album, taken from the MediaStore
        // row.
        assertEquals("Bob album", ((TextView) main.findViewById(R.id.tvplay)).getText().toString());
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("");
        // Clearing the search must bring back both tracks and the same total.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("（共2首）", ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString());

        activity.findViewById(R.id.llPlayAll).performClick();
        runCommands();
        assertTrue(!playing());
        assertEquals("播放", playAll.getText().toString());
    }

    /** The phone rings (RINGING) or the call ends (IDLE). */
    private void phone(String state) {
        // Sends the phone-state broadcast with the given EXTRA_STATE and runs the main looper so
        // the receivers act before the caller asserts.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pausesForACallAndResumesAfterIt() {
        NaviService navi = Robolectric.buildService(NaviService.class).create().get();
        music.onStartCommand(new Intent(app, MusicService.class).putExtra("state", "play"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(!playing());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(playing());

        // After the user pauses, a ring followed by the end of the call must not restart playback.
        music.onStartCommand(new Intent(app, MusicService.class).putExtra("state", "pause"), 0, 1);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(!playing());
    }

    /** The system hands a media key (pressed down) to the service's media session, as it does from a headset or car. */
    private void mediaKey(int code) {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The framework's private callback stub mCbStub is called by reflection as if the system
        // UI package, with pid and uid 0, forwarded the key; this reaches the session's callback
        // on the same path a headset key takes.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(music.session.getMediaSession(), "mCbStub"),
                "onMediaButtonFromController", ClassParameter.from(String.class, "com.android.systemui"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopReleasesThePlayerAndLaterMediaKeysStillWork() {
        music.onStartCommand(new Intent(app, MusicService.class).putExtra("state", "play"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = music.myMediaPlayer;
        music.onStartCommand(new Intent(app, MusicService.class).putExtra("state", "stop"), 0, 1);
        // The stop command must release the old player, so the shadow reports END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        // playing() reads myMediaPlayer again, so after stop the service must have a new working
        // player for play to succeed.
        assertTrue(playing());
    }
}
