/*
 * Tests the app-update check and the device report against the backend server, using the app,
 * server, navi service and fake hud inherited from HudJobBase. The update test waits for the
 * service's update notification, then checks that the settings-more screen opens a web link. The
 * report test grants location, starts NaviService and feeds it a GPS fix; the first fix must add
 * one device row on the server, and a frame from the HUD must be uploaded as an MCU log line. The
 * logIn step runs before each test so both reports carry user id "7".
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 and 11: the app update check (service start, settings-more) and the device report and MCU log upload. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndReportJobTest extends HudJobBase {

    @Before
    public void logIn() {
        // The user is written to the "user" preferences and to the MyApplication fields alike, so
        // code that reads either one finds the same login.
        app.getSharedPreferences("user", 0).edit().putString("userId", "7").putString("userName", "a@b.c").commit();
        MyApplication.getInstance().userID = "7";
        MyApplication.getInstance().userName = "a@b.c";
    }

    @Test
    public void appUpdateIsOfferedByTheServiceAndSettings() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // until() polls the condition; the update notification with id 10010 must appear without
        // any screen being opened.
        until(() -> shadowOf(nm).getNotification(10010) != null);

        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        more.findViewById(com.cyvitro.H4.R.id.llAppUpdate).performClick();
        // A one-slot array holds the intent because a lambda can only capture an effectively final
        // variable; the condition stores into it while it waits.
        Intent[] opened = new Intent[1];
        until(() -> (opened[0] = shadowOf(more).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("http", opened[0].getData().getScheme());
    }

    @Test
    public void firstFixReportsTheDeviceAndMcuLogsAreUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        navi.startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        until(() -> server.devices().size() == 1);
        Map<String, String> row = server.devices().get(0);
        // The row must carry the logged-in id from logIn, the app name, the fix's latitude as the
        // string "39.9" and some MAC value.
        assertEquals("7", row.get("user_id"));
        assertEquals("h4", row.get("app_name"));
        assertEquals("39.9", row.get("lat"));
        assertNotNull(row.get("mac"));

        hud.send(frame(0xE0, 0x01, 0x02));
        until(() -> server.mcuLogs().size() == 1);
        // The expected log line is the frame's bytes in lowercase hex followed by ";"; its last
        // byte eb is 0x08 + 0x00 + 0xE0 + 0x01 + 0x02, the same sum rule HudFrameRulesTest checks.
        assertEquals("eebb0800e00102eb;", server.mcuLogs().get(0));
    }
}
