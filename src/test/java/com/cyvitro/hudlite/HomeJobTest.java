/*
 * Robolectric tests of the launcher screen Main, run against a local BackendServer, with
 * CityGeocoder installed as a shadow so each test picks the city the geocoder reports through its
 * static city field. Each test works the same way: the server is started and its URL is published
 * in the hud.server system property, permissions are granted, Main is built, the location
 * permission answer is delivered by hand and a GPS position is fed through the shadow
 * LocationManager. City and weather replies arrive on a worker thread, so until polls the main
 * looper with real sleeps instead of idling once. text reads a TextView by id for the assertions.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.CityGeocoder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class HomeJobTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
    }

    @After
    public void stopServer() {
        // Restores the city after every test. The field is static, so without this the last test's
        // city (杭州市 from the recreate test) would carry into the next test.
        CityGeocoder.city = "北京市";
        server.stop();
    }

    /** Home screen: date, city and live weather from the first fix, connection icon, tiles; NaviService runs. */
    @Test
    public void homeScreenShowsFirstFixAndOpensTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built so its start-up checks already see the permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        CityGeocoder.city = "上海市";
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Building Main is expected to have started NaviService, and getNextStartedService returns
        // the first start that was recorded.
        assertEquals(NaviService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Main.StringData(), text(main, R.id.tvDay));

        // Robolectric shows no prompt, so the user's answer is delivered by hand with request code
        // 1 and a granted result.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Waits on the temperature because it comes from the backend reply; the city and weather
        // are checked only once it is shown.
        until(() -> text(main, R.id.tvTemp).equals("27℃"));
        assertEquals("上海市", text(main, R.id.tvCity));
        // The three leading spaces are part of the expected text.
        assertEquals("   多云", text(main, R.id.tvWeather));

        ImageView connect = main.findViewById(R.id.ivConnect);
        assertEquals(R.mipmap.setup_noconnect, shadowOf(connect.getDrawable()).getCreatedFromResId());
        app.sendBroadcast(new Intent("action.connected.one.device"));
        // The receiver runs on the main looper, so the looper must be idled before the icon can
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.setup_connect, shadowOf(connect.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.rlNavi).performClick();
        // getNextStartedActivity consumes the recorded intent, so the second click is checked
        // against its own start only.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rlPlay).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone without Bluetooth: a second after the home screen opens, it asks for Bluetooth. */
    @Test
    public void homeScreenOnAPhoneWithoutBluetooth() {
        // This shadow flag is static and is set before the activity is built, so Main sees no
        // Bluetooth from creation.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(Main.class).setup();
        // Advancing the fake clock by one second lets the delayed check post its toast; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
    }

    /** The home screen made again (the phone turned) while a fix is kept still follows the phone. */
    @Test
    public void recreatedHomeScreenFollowsLaterFixes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        // Two rounds: the first shows that the fresh screen follows a position, the second that
        // the screen recreated at the end of round one still does.
        for (String city : new String[]{"上海市", "杭州市"}) {
            CityGeocoder.city = city;
            // home.get() returns the current instance, which after recreate is the new activity,
            // so the permission answer goes to the screen under test.
            home.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The position carries no coordinates, so the city shown can only come from the value
            // set on CityGeocoder.city.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
            until(() -> text(home.get(), R.id.tvCity).equals(city));
            home.recreate();
        }
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until done holds (network replies come from a worker thread), up to 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // ok is assigned inside the loop condition, so a true check ends the loop before another
        // idle; the sleep gives the worker thread real time to post its reply, which idling alone
        // would not.
        boolean ok = false;
        for (int i = 0; i < 250 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }
}
