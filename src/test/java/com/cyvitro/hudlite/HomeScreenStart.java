/*
 * Runs the app once and asserts nothing. The single test starts a BackendServer, grants every
 * runtime permission the app uses, builds Main, answers its location request and injects a Beijing
 * GPS position, then gives replies about two seconds to land. It then lays the window out at a
 * fixed 720×1280 and prints every visible non-empty text depth first through printTexts. Finally
 * it draws the view tree into a bitmap and saves it as a PNG, which gives real pixels only because
 * of the native graphics mode.
 */
package com.cyvitro.hudlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import com.cyvitro.hudlite.util.CityGeocoder;

import server.BackendServer;

/**
 * The start: README's start command runs this. It starts the backend replacement, points the app at it, boots
 * MyApplication and the launcher Main under Robolectric (the host, which also stands in for the GPS and the geocoder), prints the
 * texts the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CityGeocoder.class)
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        System.out.println("backend replacement at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so neither Main nor its services meet a denied permission during start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // the user grants the location request that Main makes
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The result array must line up index by index with asked, so both entries are granted.
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // A fixed 100 rounds of idle plus a 20 ms sleep, about 2 s, since there is no single text
        // to wait on; replies slower than that are not in the picture or the printout.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = main.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the bitmap's size, so the drawing fills the
        // 720×1280 image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // Creates the target folder when it does not exist yet; getParentFile is non-null because
        // the path has a folder part.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen written to " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, so texts inside a hidden layout are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked in index order, so texts print depth first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
