/*
 * Robolectric tests of what reaches the HUD besides turn guidance: the traffic bar, cruise camera
 * alerts, the music title and incoming calls. Each test relies on HudJobBase having started the
 * backend and NaviService and linked a FakeHud. The test then drives the app through the
 * navigation SDK, a settings screen, MusicService or a phone-state broadcast. run advances the
 * fake main-looper clock so that posted and delayed sends take place, and last reads the newest
 * payload for a command byte. The Contacts provider supplies a single name so the call test can
 * check how a long caller name is split across frames.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Mp3Bean;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.service.NavListener;
import com.cyvitro.hudlite.util.TTSController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Traffic bar, cruise alerts, music title and incoming calls on the HUD. */
@RunWith(RobolectricTestRunner.class)
public class HudAlertsJobTest extends HudJobBase {

    @Test
    public void trafficBarDuringNavigationAndItsSwitch() {
        // The route runs due north from latitude 39.90 to 39.95 on one longitude; navigation is
        // started right after it is calculated.
        AMapNavi amap = AMapNavi.getInstance(app);
        amap.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.95, 116.40)), null, 0);
        amap.startNavi(2);
        run(400);
        // framesOf yields whole frames, so index 5 is the first payload byte, while last yields
        // the payload alone, so index 0 is that same position.
        assertEquals(2, hud.framesOf(0x16).size());
        assertEquals(1, hud.framesOf(0x16).get(0)[5]);
        assertEquals(2, last(0x16)[0]);
        assertEquals((byte) 0xAA, last(0x16)[1]); // the middle of the route lies in a jam (status 3)
        TrafficSettingActivity screen = Robolectric.buildActivity(TrafficSettingActivity.class).setup().get();
        CheckBox traffic = screen.findViewById(R.id.cxTraffic);
        // Unticking the traffic switch makes the next 0x16 payload fourteen zero bytes; ticking it
        // again brings the bar back within 400 ms.
        traffic.performClick();
        run(200);
        assertArrayEquals(new byte[14], last(0x16));
        traffic.performClick();
        run(400);
        assertEquals(2, last(0x16)[0]);
    }

    @Test
    public void cruiseCameraLanesLimitAndSpokenWarning() {
        // Clearing the static singleton makes getInstance build a new controller, so its tts field
        // is a fresh TextToSpeech whose init listener can be fired by hand.
        ReflectionHelpers.setStaticField(TTSController.class, "instance", null);
        TextToSpeech tts = ReflectionHelpers.getField(TTSController.getInstance(app), "tts");
        // Delivers the engine's init callback by hand, reporting success, before anything is
        // spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The lanes are fed straight into NaviService's private listener, the same object the
        // navigation SDK calls.
        NavListener sdk = ReflectionHelpers.getField(navi.get(), "listener");
        AMapLaneInfo lanes = new AMapLaneInfo(); // lanes have no stand-in: handed in
        lanes.laneCount = 3;
        lanes.backgroundLane = new int[]{1, 0, 3};
        lanes.frontLane = new int[]{255, 0, 255};
        sdk.showLaneInfo(lanes);
        NavigationJobTest.fix(39.9044, 116.435); // 400 m south of the camera on 建国门内大街
        run(200);
        // The whole 0x13 payload is compared byte for byte, so any change to its layout fails
        // here.
        assertArrayEquals(new byte[]{60, 1, 4, 3, 1, 0x16, 3, 0, 0, 0, 0, 0, 1, (byte) 144}, last(0x13));
        assertEquals("前方400米处测速摄像头、测速雷达限速60", shadowOf(tts).getLastSpokenText());

        // Clicking the cruise-alert switch turns it off; clearing the spoken text then lets the
        // null check show that nothing new was said.
        Robolectric.buildActivity(EdogSettingActivity.class).setup().get().findViewById(R.id.cxEdog).performClick();
        shadowOf(tts).clearLastSpokenText();
        run(1000);
        NavigationJobTest.fix(39.9058, 116.435);
        run(200);
        assertNull(shadowOf(tts).getLastSpokenText());
        // Masking with 0xFF reads the byte as 0 to 255; the last payload byte changes from 144 to
        // 245 between the two positions.
        assertEquals(245, last(0x13)[13] & 0xFF);
    }

    @Test
    public void musicTitleAndPlayState() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        // Registers the temp file with the media shadow as 180000 ms long, so the player can be
        // prepared without a real audio file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song.getPath())),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        Mp3Bean bean = new Mp3Bean();
        bean.setTitle("Hey Jude Live Version");
        bean.setPath(song.getPath());
        // list and index are static and shared with MusicService, so they are set before the
        // service starts and emptied at the end for later tests.
        MusicService.list = new ArrayList<>(Collections.singletonList(bean));
        MusicService.index = 0;
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class,
                new Intent().putExtra("state", "play")).create().startCommand(0, 1);
        run(300);
        // Byte 0 is the play state, 1 here, followed by the first 13 characters of the
        // 21-character title; the remaining 8, " Version", arrive under 0x45.
        assertArrayEquals(("\1Hey Jude Live").getBytes(), last(0x41));
        assertEquals(" Version", new String(last(0x45)));
        // withIntent swaps the intent, so the second startCommand, with start id 2, carries the
        // pause state, and byte 0 of 0x41 drops to 0.
        music.withIntent(new Intent().putExtra("state", "pause")).startCommand(0, 2);
        run(300);
        assertEquals(0, last(0x41)[0]);
        music.destroy();
        MusicService.list = new ArrayList<>();
    }

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            // Only this number yields a row; every other lookup gets an empty cursor, so that
            // caller is shown by number alone.
            if ("13900139000".equals(uri.getLastPathSegment())) c.addRow(new Object[]{"欧阳娜娜娜娜"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void phone(String state, String number) {
        // The number is attached only when given, as it is not for the idle and offhook
        // broadcasts; each broadcast is followed by 400 ms of fake time.
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        run(400);
    }

    @Test
    public void incomingCallStateNumberAndName() throws Exception {
        // Registered under the contacts authority so the app's name lookups reach this provider.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        // Call state bytes seen in this test are 1 while ringing, 0 when idle and 3 when off the
        // hook.
        assertArrayEquals(new byte[]{1}, last(0xB0));
        assertArrayEquals("13800138000".getBytes(), last(0xB1));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertArrayEquals(new byte[]{0}, last(0xB0));

        phone(TelephonyManager.EXTRA_STATE_RINGING, "13900139000");
        // The name lookup finishes off the main thread, so this loop sleeps real time as well as
        // idling, for up to 100 rounds, until a 0xB2 frame appears.
        for (int i = 0; i < 100 && last(0xB2) == null; i++) {
            Thread.sleep(20);
            run(150);
        }
        // The six-character name is split: its first four characters replace the number under 0xB1
        // and the last two go under 0xB2, both in UTF-8.
        assertArrayEquals("欧阳娜娜".getBytes("UTF-8"), last(0xB1));
        assertArrayEquals("娜娜".getBytes("UTF-8"), last(0xB2));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertArrayEquals(new byte[]{3}, last(0xB0));
    }
}
