/*
 * Tests the rules of the frames NaviService's NavListener sends to the fake HUD, using the navi
 * service, hud, run() and last() inherited from HudJobBase. guide() feeds the listener a NaviInfo
 * update and runs 1000 ms so the resulting frames are sent. The tests check the speed and checksum
 * of the status frame, the clamping of turn icons and the splitting of long road names, and how
 * often facility warnings are spoken.
 */
package com.cyvitro.hudlite.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.cyvitro.hudlite.HudJobBase;
import com.cyvitro.hudlite.util.TTSController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Rules of the frames NaviService and NavListener build for the HUD. */
@RunWith(RobolectricTestRunner.class)
public class HudFrameRulesTest extends HudJobBase {

    private NavListener guide(int icon, String road, int speed) {
        // The listener is private to the service, so it is read by reflection and driven directly
        // instead of through a navigation engine.
        NavListener nav = ReflectionHelpers.getField(navi.get(), "listener");
        NaviInfo info = new NaviInfo();
        info.setIconType(icon);
        info.setNextRoadName(road);
        info.setCurrentSpeed(speed);
        nav.onNaviInfoUpdate(info);
        run(1000);
        return nav;
    }

    /** While navigating the status frame takes the guidance speed, under 6 km/h sent as 0; every frame sums right. */
    @Test
    public void statusFrameSpeedAndChecksum() {
        NavListener nav = ReflectionHelpers.getField(navi.get(), "listener");
        // onStartNavi(1) puts the service in navigation mode, so the status frame takes the
        // guidance speed rather than the GPS speed.
        nav.onStartNavi(1);
        guide(2, "", 5);
        // At 5 km/h, just under the 6 km/h limit, speed is sent as 0 while the flag at index 3 is
        // 1.
        assertEquals(1, last(0x12)[3]);
        assertEquals(0, last(0x12)[0]);
        guide(2, "", 6);
        assertEquals(6, last(0x12)[0]);
        for (byte[] f : hud.frames) {
            int sum = 0;
            // The checksum is the low byte of the sum of every byte from index 2 (the length) up
            // to the one before the last; every frame must start EE BB and carry its own length at
            // index 2.
            for (int i = 2; i < f.length - 1; i++) sum += f[i] & 0xFF;
            assertArrayEquals(new byte[]{(byte) 0xEE, (byte) 0xBB, (byte) f.length, (byte) sum},
                    new byte[]{f[0], f[1], f[2], f[f.length - 1]});
        }
    }

    /** Turn icons are clamped (0 → 1, 17 → 8); a road name over 12 bytes is split on a character boundary. */
    @Test
    public void iconClampAndLongRoadNameSplit() throws Exception {
        guide(17, "一二三四五六", 0);
        assertEquals(8, last(0x11)[0]);
        List<byte[]> road = hud.framesOf(0x14);
        // The name is 6 × 3 = 18 UTF-8 bytes; the test expects two 0x14 frames of 9 bytes each,
        // numbered 1 and 2 at index 5.
        byte[] name = "一二三四五六".getBytes("UTF-8");
        byte[] first = road.get(road.size() - 2), second = road.get(road.size() - 1);
        assertEquals(1, first[5]);
        // The text runs from index 6 up to, but not including, the final checksum byte.
        assertArrayEquals(Arrays.copyOfRange(name, 0, 9), Arrays.copyOfRange(first, 6, first.length - 1));
        assertEquals(2, second[5]);
        assertArrayEquals(Arrays.copyOfRange(name, 9, 18), Arrays.copyOfRange(second, 6, second.length - 1));
        guide(0, "", 0);
        assertEquals(1, last(0x11)[0]);
    }

    /** A facility's warning is spoken once per distance band; at 0 m its type is cleared. */
    @Test
    public void facilityWarningOncePerBand() {
        ReflectionHelpers.setStaticField(TTSController.class, "instance", null);
        // The speech engine is taken from a freshly created TTSController, and onInit(SUCCESS) is
        // called by hand so speak() calls are recorded.
        TextToSpeech tts = ReflectionHelpers.getField(TTSController.getInstance(app), "tts");
        ShadowTextToSpeech voice = shadowOf(tts);
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        NavListener nav = ReflectionHelpers.getField(navi.get(), "listener");
        int[] metres = {350, 320, 250, 0};
        // 350 m and 250 m give the spoken warning, while 320 m stays silent because it falls in
        // the same band as 350 m; at 0 m nothing is spoken.
        String[] spoken = {"前方350米处测速摄像头、测速雷达限速80", null, "前方250米处测速摄像头、测速雷达限速80", null};
        for (int i = 0; i < metres.length; i++) {
            // The last text is cleared before each update, so null proves that this update said
            // nothing.
            voice.clearLastSpokenText();
            nav.OnUpdateTrafficFacility(new AMapNaviTrafficFacilityInfo[]{new AMapNaviTrafficFacilityInfo(80, 4, metres[i])});
            assertEquals(spoken[i], voice.getLastSpokenText());
        }
        run(300);
        // After the 0 m update and 300 ms, the facility frame's type byte must be 0.
        assertEquals(0, last(0x13)[2]);
    }
}
