package com.quanenex.hud.huddisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HudBmpInterfaceTest {

    @Test
    public void pngtobmpWritesHeaderAndEveryRowBottomUp() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.GREEN);
        bitmap.setPixel(0, 1, Color.BLUE);
        bitmap.setPixel(1, 1, Color.WHITE);

        byte[] bmp = new HudBmpInterface().Pngtobmp(bitmap);

        ByteBuffer b = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(66, bmp.length);
        assertEquals('B', b.get(0));
        assertEquals('M', b.get(1));
        assertEquals(66, b.getInt(2));
        assertEquals(54, b.getInt(10));
        assertEquals(40, b.getInt(14));
        assertEquals(2, b.getInt(18));
        assertEquals(2, b.getInt(22));
        assertEquals(1, b.getShort(26));
        assertEquals(24, b.getShort(28));
        assertEquals(0, b.getInt(30));
        assertEquals(12, b.getInt(34));
        // BGR, bottom row first, then the top row
        byte[] pixels = new byte[12];
        System.arraycopy(bmp, 54, pixels, 0, 12);
        assertArrayEquals(new byte[] {
                (byte) 255, 0, 0, (byte) 255, (byte) 255, (byte) 255,
                0, 0, (byte) 255, 0, (byte) 255, 0 }, pixels);
    }
}
