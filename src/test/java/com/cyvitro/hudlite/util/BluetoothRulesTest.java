/*
 * Plays the HUD side of a firmware update over the fake link provided by HudJobBase and checks
 * what the app writes. Each test writes a firmware file named after its version into Download,
 * calls reqHudUpdate and advances time with run. It answers with frames built by frame: 0x22
 * carries the HUD's answer and offset, and 0x24 asks for a chunk. The tests then count the app's
 * frames by command byte: 0x21 update requests, 0x23 data and 0x12 status frames. Clearing
 * hud.frames before a step makes the checks see only the frames that followed it.
 */
package com.cyvitro.hudlite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.cyvitro.hudlite.HudJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Rules of the link during a HUD firmware update. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest extends HudJobBase {

    /** Firmware 1.0.23000001 of 70000 bytes in the download folder, as the update screen leaves it. */
    private static byte[] firmware() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        byte[] file = new byte[70000];
        // The byte depends on its position, so a chunk taken from the wrong offset does not match.
        // For example, i=300 gives 2100+1=2101, which as a byte is 53.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7 + i / 256);
        // The file name is the version string. The last test shows that reqHudUpdate asks for
        // nothing when no file of that name exists.
        Files.write(new File(dir, "1.0.23000001").toPath(), file);
        return file;
    }

    /** A resume offset (high byte first) starts the stream there; other frames wait until the update ends. */
    @Test
    public void resumedUpdateStartsAtOffsetAndHoldsBackStatusFrames() throws Exception {
        byte[] file = firmware();
        BluetoothController.getInstance().reqHudUpdate("1.0.23000001");
        run(100);
        // Drops the update request, so the frames checked below all followed the HUD's answer.
        hud.frames.clear();
        hud.send(frame(0x22, 0, 1, 2, 3)); // resume at 0x010203 = 66051
        run(1000);
        byte[] data = hud.framesOf(0x23).get(0);
        // The first 14 payload bytes of the first data frame must be file bytes 66051 to 66064.
        assertArrayEquals(Arrays.copyOfRange(file, 66051, 66065), Arrays.copyOfRange(data, 5, 19));
        // No status frame goes out while the firmware streams.
        assertTrue(hud.framesOf(0x12).isEmpty());
        Intent progress = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (progress == null && "com.cyvitro.H4.updateprogress".equals(i.getAction())) progress = i;
        }
        // Only the first progress broadcast is taken. Integer division truncates 4623570/70000 =
        // 66.05 to 66.
        assertEquals(66, progress.getIntExtra("progress", -1)); // 70 * 66051 / 70000

        // An answer of 1 ends the update; within 400 ms the status frames flow again.
        hud.send(frame(0x22, 1));
        run(400);
        assertFalse(hud.framesOf(0x12).isEmpty());
    }

    /** The HUD asks for a chunk while the file still streams: the stream stops and only that chunk is sent. */
    @Test
    public void chunkAskedDuringStreamIsWhatTheHudGets() throws Exception {
        byte[] file = firmware();
        BluetoothController.getInstance().reqHudUpdate("1.0.23000001");
        run(100);
        // The HUD answers with offset 0, so the stream starts at the beginning of the file.
        hud.send(frame(0x22, 0, 0, 0, 0));
        run(300);
        hud.frames.clear();
        // The chunk request carries offset 28 in its last three bytes, high byte first as in the
        // resume frame.
        hud.send(frame(0x24, 1, 0, 0, 28));
        run(1200);
        List<byte[]> data = hud.framesOf(0x23);
        assertFalse(data.isEmpty());
        // Every data frame after the request holds file bytes 28 to 41, so nothing from the
        // running stream follows it.
        for (byte[] f : data) assertArrayEquals(Arrays.copyOfRange(file, 28, 42), Arrays.copyOfRange(f, 5, 19));
    }

    /** The HUD never answers the update request: after three tries the status frames flow again; an answer to the third try still starts the stream. */
    @Test
    public void unansweredUpdateRequestEndsTheUpdate() throws Exception {
        firmware();
        BluetoothController.getInstance().reqHudUpdate("1.0.23000001");
        // Within 3100 ms exactly three update requests go out and no more.
        run(3100);
        assertEquals(3, hud.framesOf(0x21).size());
        hud.frames.clear();
        run(400);
        assertFalse(hud.framesOf(0x12).isEmpty());

        BluetoothController.getInstance().reqHudUpdate("1.0.23000001");
        // Answering after 2500 ms, once the tries are under way, must still start the stream.
        run(2500);
        hud.frames.clear();
        hud.send(frame(0x22, 0, 0, 0, 0));
        run(300);
        assertFalse(hud.framesOf(0x23).isEmpty());
    }

    /** No firmware file for the version: no update is asked for and the status frames go on. */
    @Test
    public void missingFirmwareAsksForNoUpdate() {
        hud.frames.clear();
        BluetoothController.getInstance().reqHudUpdate("9.9.99999999");
        run(400);
        // null means not a single 0x21 frame was written.
        assertNull(last(0x21));
        assertFalse(hud.framesOf(0x12).isEmpty());
    }
}
