/*
 * Tests that Main and SettingsActivity hand work to the system: about and help open web pages,
 * Main asks to be excluded from battery optimisation, and a second back press shuts the app down.
 * setUp starts a backend server, publishes its address, resets the fake HUD controller and stores
 * a logged-in user both in the "user" preferences and in MyApplication. Started intents are read
 * from the shadow's queue; started() drains that queue until it finds a given action, and
 * grantAll() answers Main's last permission request so that its after-permission steps run.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.FakeHud;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs 12 and 13: about, help and the battery-optimisation prompt go to the system; two back presses within 3 s exit. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        FakeHud.resetController();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        app.getSharedPreferences("user", 0).edit().putString("userId", "7").putString("userName", "a@b.c").commit();
        MyApplication.getInstance().userID = "7";
        MyApplication.getInstance().userName = "a@b.c";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next started Intent with the given action, skipping others. */
    private static Intent started(ShadowActivity screen, String action) {
        // Each call takes an intent off the queue, so intents with other actions are consumed and
        // lost; null means the queue ran out with no match.
        for (Intent i; (i = screen.getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /** The system answers Main's permission request: all granted. */
    private static void grantAll(Main main) {
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        // Builds one PERMISSION_GRANTED result per requested permission, so the answer always
        // matches the request's length and order.
        int[] granted = new int[req.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
    }

    @Test
    public void aboutHelpAndBatteryPromptGoToTheSystem() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.llAbout).performClick();
        // The about entry must open an http URL with ACTION_VIEW.
        assertEquals("http", started(shadowOf(settings), Intent.ACTION_VIEW).getData().getScheme());
        settings.findViewById(R.id.help).performClick();
        assertTrue(started(shadowOf(settings), Intent.ACTION_VIEW).getDataString().contains("index.php"));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The battery prompt is only expected after permissions are granted, so the request is
        // answered before looking for it.
        grantAll(main);
        Intent prompt = started(shadowOf(main), Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The prompt's data must be a package: URI naming this app.
        assertEquals("package:" + app.getPackageName(), prompt.getDataString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Once the app is already ignoring battery optimisations, a second grant must not raise
        // the prompt again.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        grantAll(main);
        assertNull(started(shadowOf(main), Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
    }

    @Test
    public void twoBackPressesWithinThreeSecondsStopTheServices() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The two presses run back to back with no clock advance, so the second falls well inside
        // the 3 s window.
        main.onBackPressed();
        // The first press only warns with this toast; nothing finishes and no service is stopped
        // yet.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The second press must finish Main, stop NaviService, unbind its service connections and
        // kill the process.
        assertEquals(NaviService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
