/*
 * Tests how MusicService steps between tracks when a command intent arrives. Each test fills the
 * static track list MusicService.list and only then builds the service. The command helper sends
 * an intent with "state" and "index" extras to onStartCommand and runs the main looper. It then
 * reads the track title from the last "com.cyvitro.H4.send" broadcast. tearDown destroys the
 * service and empties the static list, so the next test starts clean.
 */
package com.cyvitro.hudlite.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyvitro.hudlite.bean.Mp3Bean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Track stepping rules of MusicService's commands. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    private ServiceController<MusicService> music;

    @After
    public void tearDown() {
        music.destroy();
        // The list is static and outlives the test, so it is reset here.
        MusicService.list = new ArrayList<>();
    }

    /** The title the service last sent towards the HUD after the command. */
    private String command(String state, int index) {
        music.get().onStartCommand(new Intent().putExtra("state", state).putExtra("index", index), 0, 1);
        // Runs the work the service posted to the main looper, so its broadcast has been sent
        // before the intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        String title = null;
        // getBroadcastIntents holds every broadcast of the whole test, so the loop keeps the last
        // matching one. That is the title from the latest command; the result is null if none was
        // sent.
        for (Intent i : sent) if ("com.cyvitro.H4.send".equals(i.getAction())) title = i.getStringExtra("music_name");
        return title;
    }

    /** "next" past the last track wraps to the first and "pre" before the first to the last; "index" clamps. */
    @Test
    public void nextPreWrapAndIndexClamps() throws Exception {
        // Gives every data source a 60000 ms duration and no preparation delay. Without this, the
        // shadow player does not accept the track files.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        MusicService.list = new ArrayList<>();
        for (String t : new String[]{"A", "B", "C"}) {
            File f = new File(dir, t + ".mp3");
            // Each track points at a real, empty file in the shadow external storage.
            f.createNewFile();
            Mp3Bean bean = new Mp3Bean();
            bean.setTitle(t);
            bean.setPath(f.getPath());
            MusicService.list.add(bean);
        }
        music = Robolectric.buildService(MusicService.class).create();
        // With three tracks, index 12 clamps to the last track (C). "next" from C wraps to A, and
        // "pre" from A wraps back to C. Index -3 clamps to the first track (A).
        assertEquals("C", command("index", 12));
        assertEquals("A", command("next", 0));
        assertEquals("C", command("pre", 0));
        assertEquals("A", command("index", -3));
    }
}
