/*
 * Runs a HUD firmware update from start to end. The settings-more screen learns the current
 * version, and the update tile then starts HudManageActivity with the newer version. The update
 * button sends a start request under 0x21, and after the HUD accepts, the file is streamed in 0x23
 * frames. The test then rebuilds the file from the recorded frames, asks for a resend, and ends
 * the stream with a second 0x22.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitro.H4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** HUD firmware update from the settings-more screen to the end of the stream. */
@RunWith(RobolectricTestRunner.class)
public class HudUpdateJobTest extends HudJobBase {

    /**
     * Alternates a real 20 ms sleep, which lets work on other threads go on, with run(20) for the
     * main thread. It gives up silently after 250 rounds, about 5 s, and the next assertion then
     * fails.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            run(20);
        }
    }

    @Test
    public void firmwareDownloadedAndStreamed() throws Exception {
        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        run(200);
        // The current HUD version is "1.0.23000000". The update offered through the tile is
        // expected to end in ...01.
        hud.send(frame(0x03, 1, 1, 0, 2, 3, 0, 0, 0, 0, 0, 0));
        more.findViewById(R.id.llHudUpdate).performClick();
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals("1.0.23000001", next.getStringExtra("newHudVersion"));

        HudManageActivity manage = Robolectric.buildActivity(HudManageActivity.class, next).setup().get();
        manage.findViewById(R.id.btnUpdate).performClick();
        // The start frame is produced off the main thread after the download, so the test polls
        // for it.
        waitFor(() -> last(0x21) != null);
        // start request: key 0, file length 16384 (00 40 00), version 1.0.23.00.00.01
        assertArrayEquals(new byte[]{0, 0, 0x40, 0, 1, 0, 23, 0, 0, 1}, last(0x21));
        // Accepting the start with zeros under 0x22 begins streaming. After 40 s of scheduled time
        // the first byte of 0x21 must have become 1.
        hud.send(frame(0x22, 0, 0, 0, 0));
        run(40_000);
        assertEquals(1, last(0x21)[0]);
        List<byte[]> data = hud.framesOf(0x23);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Each recorded frame keeps only the bytes between a five-byte head and a one-byte tail.
        // Joined in order, these must give the whole 16384-byte file, whose first 13 bytes are the
        // version and a newline.
        for (byte[] f : data) sent.write(f, 5, f.length - 6);
        byte[] file = sent.toByteArray();
        assertEquals(16384, file.length);
        assertEquals("1.0.23000001\n", new String(file, 0, 13));
        assertEquals("升级中 70%", ((TextView) manage.findViewById(R.id.tvProgress)).getText().toString());

        // A 0x24 request must be answered with the 14 bytes at file offsets 14 through 27.
        hud.send(frame(0x24, 1, 0, 0, 14));
        assertArrayEquals(Arrays.copyOfRange(file, 14, 28), last(0x23));
        // After 0x22 with 1, no further 0x23 frames may follow over 2000 ms. The screen must read
        // complete and the bar must stand at 100.
        hud.send(frame(0x22, 1));
        int count = hud.framesOf(0x23).size();
        run(2000);
        assertEquals(count, hud.framesOf(0x23).size());
        assertEquals("升级完成", ((TextView) manage.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) manage.findViewById(R.id.pbUpdate)).getProgress());
    }
}
