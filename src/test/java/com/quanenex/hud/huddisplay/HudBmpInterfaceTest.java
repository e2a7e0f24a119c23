/*
 * Checks that HudBmpInterface.Pngtobmp turns a 3×2 ARGB bitmap into a 24-bit BMP. The test reads
 * the header fields little-endian at their standard BMP offsets. It then decodes the bytes back
 * with BitmapFactory and compares every pixel.
 */
package com.quanenex.hud.huddisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudBmpInterfaceTest {

    @Test
    public void pngtobmpPadsEveryRowAndDecodesBack() {
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW };
        Bitmap bitmap = Bitmap.createBitmap(colors, 3, 2, Bitmap.Config.ARGB_8888);

        byte[] bmp = new HudBmpInterface().Pngtobmp(bitmap);

        ByteBuffer b = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        // A row of 3 pixels × 3 bytes = 9 bytes is padded to 12, the next multiple of 4. Two rows
        // give 24 bytes of pixel data, and the 14-byte file header plus the 40-byte info header
        // give 54 bytes of header, so 54 + 24 = 78.
        assertEquals(78, bmp.length);
        assertEquals('B', b.get(0));
        assertEquals('M', b.get(1));
        assertEquals(78, b.getInt(2));
        assertEquals(54, b.getInt(10));
        assertEquals(40, b.getInt(14));
        assertEquals(3, b.getInt(18));
        assertEquals(2, b.getInt(22));
        // 24 bits per pixel keeps no alpha channel.
        assertEquals(24, b.getShort(28));
        assertEquals(24, b.getInt(34));
        Bitmap decoded = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        int[] pixels = new int[6];
        decoded.getPixels(pixels, 0, 3, 0, 0, 3, 2);
        // The round trip can match exactly only because every colour above is fully opaque.
        assertArrayEquals(colors, pixels);
    }
}
