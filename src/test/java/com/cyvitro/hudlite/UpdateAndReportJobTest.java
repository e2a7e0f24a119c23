package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.PlateJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cyvitro.hudlite.bean.EntityDevice;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.FakeHud;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.BackendServer;

/** Jobs 10 and 11: the app update check (service start, settings-more) and the device report and MCU log upload. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndReportJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<NaviService> navi;
    private FakeHud hud;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        FakeHud.resetController();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        navi = Robolectric.buildService(NaviService.class).create();
        EntityDevice device = new EntityDevice();
        device.setName("H4-1");
        device.setAddress("00:11:22:33:44:55");
        BluetoothController.getInstance().connect(device);
        hud = new FakeHud();
        hud.acceptConnection();
        app.getSharedPreferences("user", 0).edit().putString("userId", "7").putString("userName", "a@b.c").commit();
        MyApplication.getInstance().userID = "7";
        MyApplication.getInstance().userName = "a@b.c";
    }

    @After
    public void tearDown() {
        navi.destroy();
        server.stop();
    }

    /** A frame from the HUD: EE BB len 00 cmd payload… sum. */
    private static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xEE;
        f[1] = (byte) 0xBB;
        f[2] = (byte) f.length;
        f[4] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) f[5 + i] = (byte) payload[i];
        for (int i = 2; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }

    @Test
    public void appUpdateIsOfferedByTheServiceAndSettings() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getNotification(10010) != null);

        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        more.findViewById(com.cyvitro.H4.R.id.llAppUpdate).performClick();
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(more).getNextStartedActivity()) != null);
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
        await(() -> server.devices().size() == 1);
        Map<String, String> row = server.devices().get(0);
        assertEquals("7", row.get("user_id"));
        assertEquals("h4", row.get("app_name"));
        assertEquals("39.9", row.get("lat"));
        assertNotNull(row.get("mac"));

        hud.send(frame(0xE0, 0x01, 0x02));
        await(() -> server.mcuLogs().size() == 1);
        assertEquals("eebb0800e00102eb;", server.mcuLogs().get(0));
    }
}
