/*
 * Regression tests that drive the app's screens and services under Robolectric, with a local
 * backend server and a fake HUD link. Each test runs an activity, service or broadcast, then
 * advances the paused main looper with idle() so queued work runs before the assertions. Static
 * state in FakeHud, MusicService and the navigator singleton is reset or filled in directly,
 * because it outlives a single test. PhoneBook stands in for the contacts provider so the
 * caller-name lookup has a known answer.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.amap.api.navi.AMapNavi;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Mp3Bean;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.FakeHud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

/** Each test checks a fault that was mended and must not come back. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    Application app;
    BackendServer server;

    /**
     * Each test gets its own backend server, and its address goes into the hud.server system
     * property before the test body runs any app code.
     */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FakeHud.resetController();
        // Destroys the shared navigator instance so a test does not start with one left over from
        // an earlier test.
        AMapNavi.getInstance(app).destroy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; idle(0) runs
     * only what is already queued.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Setting up Main must bind two services and run the start-up data load, which fills the sound
     * pool and registers a "micStart" sound.
     */
    @Test
    public void homeScreenStartBindsServicesAndRunsInitData() {
        Robolectric.buildActivity(Main.class).setup();
        idle(0);
        assertNotNull(MyApplication.getInstance().pool);
        assertTrue(MyApplication.getInstance().poolMap.containsKey("micStart"));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void callEndResumesOnlyWhatTheCallPaused() throws Exception {
        // The song file is created empty; the media-info provider below is what makes it playable.
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        // Every data source reports a 60000 ms track with no preparation delay, so play starts
        // without a real decoder.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Mp3Bean bean = new Mp3Bean();
        bean.setTitle("song");
        bean.setPath(song.getPath());
        MusicService.list.clear();
        MusicService.list.add(bean);
        MusicService.index = 0;
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.onStartCommand(new Intent().putExtra("state", "play"), 0, 0);
        // After a play command, a ringing call must pause playback and the end of the call must
        // resume it.
        call(true);
        assertFalse(music.myMediaPlayer.isPlaying());
        call(false);
        assertTrue(music.myMediaPlayer.isPlaying());
        // Second half: the user pauses first, so the ring and hang-up pair must leave the player
        // stopped, not start it.
        music.onStartCommand(new Intent().putExtra("state", "pause"), 0, 0);
        call(true);
        call(false);
        assertFalse(music.myMediaPlayer.isPlaying());
    }

    /**
     * Sends the stop-music broadcast with ringing=true for an incoming call and false for its end;
     * idle(0) delivers it to the receiver before the caller asserts.
     */
    void call(boolean ringing) {
        app.sendBroadcast(new Intent("com.cyvitro.H4.stopMusic").putExtra("stopMusic", ringing));
        idle(0);
    }

    @Test
    public void speedOf130IsSentAs0x82() throws Exception {
        FakeHud.bluetoothOn(app);
        Robolectric.buildService(NaviService.class).create().startCommand(0, 0);
        FakeHud hud = FakeHud.connect();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 36.2 m/s × 3.6 = 130.32 km/h, which the test expects to arrive as the whole number 130.
        fix.setSpeed(36.2f); // 130 km/h
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Frames sent while connecting are cleared first, so only status frames produced after
        // this fix are examined.
        hud.frames.clear();
        idle(400);
        List<byte[]> status = hud.framesOf(0x12);
        // 130 is 0x82; the cast is needed because a Java byte is signed and (byte) 0x82 is -126.
        // If no matching frame arrived, get() throws rather than failing the assert.
        assertEquals((byte) 0x82, status.get(status.size() - 1)[5]);
    }

    @Test
    public void badPlateHidesAddButton() {
        LimitActivity limit = Robolectric.buildActivity(LimitActivity.class).setup().get();
        EditText edit = limit.findViewById(R.id.editText1);
        // setText runs the text watcher synchronously, so the button's visibility can be checked
        // straight after each edit.
        edit.setText("A12345");
        assertEquals(View.VISIBLE, limit.findViewById(R.id.btnAdd).getVisibility());
        edit.setText("A1234-5");
        assertEquals(View.GONE, limit.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void callerNameIsSplitOnCharacterBoundary() throws Exception {
        // Registers PhoneBook under the contacts authority, so every number looks up to the one
        // name it returns.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        MyApplication.getInstance().getNameSyc("13800000000");
        Intent sent = null;
        // The lookup finishes off the main thread, so this polls for up to 250 × 20 ms = 5 s of
        // real time. If no send broadcast appears, sent stays null and the asserts below throw.
        for (int i = 0; i < 250 && sent == null; i++) {
            Thread.sleep(20);
            for (Intent it : shadowOf(app).getBroadcastIntents()) {
                if ("com.cyvitro.H4.send".equals(it.getAction())) sent = it;
            }
        }
        // In UTF-8 the name is 4 × 3 + 3 + 1 = 16 bytes; it must split after the fourth character
        // (12 bytes) and not inside the fifth character's three bytes.
        assertArrayEquals("一二三四".getBytes("UTF-8"), sent.getByteArrayExtra("callBytes"));
        assertArrayEquals("五a".getBytes("UTF-8"), sent.getByteArrayExtra("callBytes2"));
    }

    /** The phone's contacts: every number belongs to "一二三四五a". */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row holding one value under whatever projection is asked for; MatrixCursor
         * rejects a row whose length differs from the column count, so a caller must request
         * exactly one column.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {"一二三四五a"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
