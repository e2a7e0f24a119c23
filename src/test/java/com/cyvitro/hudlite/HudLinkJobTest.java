/*
 * Robolectric tests of the Bluetooth LE link between the app and the HUD and of the frames the app
 * streams over it. setUp starts the backend, grants Bluetooth and location permissions, enables LE
 * support and the adapter, and names two remote devices: the HUD at MAC and an ordinary phone at
 * PHONE. advertise plays the HUD's advertisement into every running scan, connect links a FakeHud
 * directly through BluetoothController, gatt reads the controller's current GATT object by
 * reflection, and iconRes reports the home screen's connection icon. Time moves only through idle,
 * which advances the main looper's fake clock. The tests cover pairing, reconnecting at the next
 * start, disconnecting by hand, the status stream, guidance, the location prompt, the watchdog and
 * the stop action's permission.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviInfo;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.EntityDevice;
import com.cyvitro.hudlite.service.NavListener;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.FakeHud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import server.BackendServer;

/** The HUD link and what the app streams to the HUD. */
@RunWith(RobolectricTestRunner.class)
public class HudLinkJobTest {
    /**
     * MAC is the HUD's address; PHONE belongs to a second device that scans also report and that
     * must never be listed.
     */
    static final String MAC = "00:11:22:33:44:55", PHONE = "66:77:88:99:AA:BB";
    Application app;
    BackendServer server;
    BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Declares LE support on the shadow package manager before any screen or service checks
        // for it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FakeHud.resetController();
        // Clears the navigation SDK instance so that state from an earlier test does not carry
        // into this one.
        AMapNavi.getInstance(app).destroy();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(MAC)).setName("H4-HUD");
        shadowOf(adapter.getRemoteDevice(PHONE)).setName("Phone");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The HUD advertises: every scan the app runs reports it. */
    void advertise() throws Exception {
        // A scan may start only after posted or delayed work, or from another thread, so this
        // waits up to 250 rounds of idle plus 20 ms for a callback to be registered.
        for (int i = 0; i < 250 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            idle(0);
            Thread.sleep(20);
        }
        // Iterates over a copy because a callback can stop its own scan, which would change the
        // shadow's list mid-loop.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Both reports carry RSSI -50 and an empty scan record, so only the device name and
            // address tell the HUD apart.
            cb.onLeScan(adapter.getRemoteDevice(MAC), -50, new byte[0]);
            cb.onLeScan(adapter.getRemoteDevice(PHONE), -50, new byte[0]); // not a HUD
        }
        idle(0);
    }

    FakeHud connect() {
        EntityDevice d = new EntityDevice();
        d.setName("H4-HUD");
        d.setAddress(MAC);
        // No scan is involved: the controller is told to link to MAC directly, and
        // acceptConnection on a new FakeHud completes the link.
        BluetoothController.getInstance().connect(d);
        FakeHud hud = new FakeHud();
        hud.acceptConnection();
        return hud;
    }

    static BluetoothGatt gatt() throws Exception {
        // bleGatt is private and static, so it is read with a null target; it is null when no link
        // is held, which the disconnect test relies on.
        Field f = BluetoothController.class.getDeclaredField("bleGatt");
        f.setAccessible(true);
        return (BluetoothGatt) f.get(null);
    }

    static int iconRes(Main main) {
        return shadowOf(((ImageView) main.findViewById(R.id.ivConnect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectFromHomeScreenAndReconnectAtNextStart() throws Exception {
        ServiceController<NaviService> svc = Robolectric.buildService(NaviService.class).create();
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        home.get().findViewById(R.id.ivConnect).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Built with the intent that Main started, so the connect screen receives whatever Main
        // put in it.
        ConnectActivirt screen = Robolectric.buildActivity(ConnectActivirt.class, open).setup().get();
        advertise();
        ListView list = screen.findViewById(R.id.lvList);
        // Exactly one row, because the phone reported in the same scan must be left out.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        FakeHud hud = new FakeHud();
        // A descriptor with the standard client configuration UUID is added to the HUD's notify
        // characteristic, so the app's write that enables notifications lands where the test can
        // read it.
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        hud.notify.addDescriptor(cccd);
        // Lets the shadow GATT accept the app's request to enable notifications on that
        // characteristic.
        shadowOf(gatt()).allowCharacteristicNotification(hud.notify);
        hud.acceptConnection();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        assertEquals(R.mipmap.setup_connect, iconRes(home.get()));
        // A successful link closes the connect screen.
        assertTrue(screen.isFinishing());

        // next start: a new process finds the saved HUD and links again
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Stops the scans left from the first run, so the next advertise reaches only scans
            // started by the new instances.
            adapter.stopLeScan(cb);
        }
        home.pause().stop().destroy();
        svc.destroy();
        FakeHud.resetController();
        // Resetting the controller and clearing this flag on the shared application makes the next
        // Main and service start as if no link had existed, while the saved HUD address stays.
        MyApplication.getInstance().bleConnected = false;
        Robolectric.buildService(NaviService.class).create();
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        // More than a second of fake time, so Main's delayed start-up work has run before the HUD
        // advertises.
        idle(1100);
        advertise();
        new FakeHud().acceptConnection();
        assertTrue(MyApplication.getInstance().bleConnected);
        assertEquals(R.mipmap.setup_connect, iconRes(next));
    }

    @Test
    public void disconnectFromConnectScreenStaysDisconnected() throws Exception {
        Robolectric.buildService(NaviService.class).create();
        Main home = Robolectric.buildActivity(Main.class).setup().get();
        idle(1100);
        FakeHud hud = connect();
        ConnectActivirt screen = Robolectric.buildActivity(ConnectActivirt.class).setup().get();
        // Clicking the connected row disconnects by hand; the stack's disconnect report follows.
        screen.findViewById(R.id.llConnected).performClick();
        // the stack reports the link down
        shadowOf(hud.gatt).getGattCallback().onConnectionStateChange(hud.gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        // After the drop the test waits, advertises again and waits once more, yet no new link may
        // form: gatt stays null and the connected row is hidden.
        idle(1500);
        advertise();
        idle(1000);
        assertNull(gatt());
        assertFalse(MyApplication.getInstance().bleConnected);
        assertEquals(R.mipmap.setup_noconnect, iconRes(home));
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.llConnected).getVisibility());
    }

    @Test
    public void statusFrameEvery150msWhileConnected() throws Exception {
        Robolectric.buildService(NaviService.class).create();
        FakeHud hud = connect();
        // 400 ms lets the link settle; the frames sent during it are then cleared, so only the
        // steady stream is counted.
        idle(400);
        hud.frames.clear();
        idle(1500);
        List<byte[]> status = hud.framesOf(0x12);
        // 1500 ms at one status frame every 150 ms gives exactly 10.
        assertEquals(10, status.size());
        byte[] f = status.get(status.size() - 1);
        Calendar now = Calendar.getInstance();
        // 15 bytes: a nine-byte payload inside the five header bytes and the checksum.
        assertEquals(15, f.length);
        assertEquals(2, f[8]); // not navigating
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Bytes 12 and 13 hold hour and minute. The difference is taken mod 1440, so a frame sent
        // at 23:59 and checked at 00:00 gives (0 − 1439 + 1440) % 1440 = 1 and passes.
        assertTrue((minuteOfDay - f[12] * 60 - f[13] + 1440) % 1440 <= 1); // clock
    }

    @Test
    public void guidanceReachesHudAndHomeScreen() throws Exception {
        NaviService svc = Robolectric.buildService(NaviService.class).create().get();
        Main home = Robolectric.buildActivity(Main.class).setup().get();
        FakeHud hud = connect();
        Field f = NaviService.class.getDeclaredField("listener");
        f.setAccessible(true);
        // The private listener is the callback object handed to the navigation SDK, so calling it
        // directly plays the SDK's part.
        NavListener nav = (NavListener) f.get(svc);
        // the navigation SDK starts guiding and reports the next turn
        nav.onStartNavi(1);
        NaviInfo info = new NaviInfo();
        info.setIconType(3);
        info.setNextRoadName("长安街");
        info.setPathRetainDistance(70000);
        // Icon type 3 is expected to reach the HUD as turn code 2 in the first payload byte.
        nav.onNaviInfoUpdate(info);
        idle(1000);
        byte[] turn = hud.framesOf(0x11).get(0);
        assertEquals(2, turn[5]);
        assertEquals(1, turn[10]); // 70000 m left = 01 11 70
        assertEquals(0x70, turn[12]);
        byte[] road = hud.framesOf(0x14).get(0);
        byte[] name = "长安街".getBytes("UTF-8");
        // Byte 5 is 1 and the UTF-8 road name starts at byte 6; only the name's own length is
        // compared, so any bytes after it are not checked.
        assertEquals(1, road[5]);
        assertArrayEquals(name, java.util.Arrays.copyOfRange(road, 6, 6 + name.length));
        // The same update also reaches the home screen, as the road name and the navigation icon.
        assertEquals("长安街", ((TextView) home.findViewById(R.id.navInfo)).getText().toString());
        assertEquals(R.mipmap.homepage_icon_2,
                shadowOf(((ImageView) home.findViewById(R.id.ivLoc)).getDrawable()).getCreatedFromResId());
    }

    /** Fresh install: the connect screen asks for fine location, and once it is granted the search lists the HUD. */
    @Test
    public void connectScreenAsksForLocationThenSearches() throws Exception {
        // Denied so that the connect screen has to ask for it when it is created.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectActivirt screen = Robolectric.buildActivity(ConnectActivirt.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Replays the screen's own request code and permissions, now marked granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        advertise();
        assertEquals(1, ((ListView) screen.findViewById(R.id.lvList)).getAdapter().getCount());
    }

    /** The saved HUD links but never finishes service discovery: after the watchdog the app links again. */
    @Test
    public void watchdogAfterReconnectLinksAgain() throws Exception {
        // Saves the HUD address under the preference file and key the reconnect path is expected
        // to read, so the app goes for the saved HUD without the user.
        app.getSharedPreferences("ble_address", 0).edit().putString("address", MAC).commit();
        Robolectric.buildService(NaviService.class).create();
        // An adapter state broadcast with no extras starts the reconnect attempt in this test.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(300);
        advertise();
        BluetoothGatt first = gatt();
        // Only the connected state is reported; service discovery is never completed, which leaves
        // the link half open.
        shadowOf(first).getGattCallback().onConnectionStateChange(first, 0, BluetoothProfile.STATE_CONNECTED);
        // 61 s of fake time is longer than the watchdog's wait, so it fires and the app drops the
        // half-open link.
        idle(61_000);
        advertise();
        // A different GATT object shows that a new connection was made rather than the old one
        // reused.
        assertNotSame(first, gatt());
        new FakeHud().acceptConnection();
        assertTrue(MyApplication.getInstance().bleConnected);
    }

    /** The service takes the app's own actions only from holders of the app's permission; the app's stop still works. */
    @Test
    public void appActionsNeedTheAppPermission() {
        ServiceController<NaviService> svc = Robolectric.buildService(NaviService.class).create();
        int found = 0;
        // Every registered receiver is checked, so a second registration of the stop action, with
        // or without the permission, would make the count differ from 1.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.cyvitro.H4.stop")) {
                assertEquals(MyApplication.PERMISSION_HUD, w.broadcastPermission);
                found++;
            }
        }
        assertEquals(1, found);
        app.sendBroadcast(new Intent("com.cyvitro.H4.stop"));
        idle(0);
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
    }
}
