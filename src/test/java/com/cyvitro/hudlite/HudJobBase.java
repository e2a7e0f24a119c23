package com.cyvitro.hudlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvitro.hudlite.bean.EntityDevice;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.FakeHud;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import server.BackendServer;

/** Shared start of the HUD job tests: backend, NaviService running, the app connected to a FakeHud. */
public abstract class HudJobBase {
    protected Application app;
    protected FakeHud hud;
    protected ServiceController<NaviService> navi;
    protected BackendServer server;

    @Before
    public void connectHud() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        FakeHud.resetController();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        navi = Robolectric.buildService(NaviService.class).create();
        EntityDevice device = new EntityDevice();
        device.setName("H4-1");
        device.setAddress("00:11:22:33:44:55");
        BluetoothController.getInstance().connect(device);
        hud = new FakeHud();
        hud.acceptConnection();
        run(400);
    }

    @After
    public void stopAll() {
        navi.destroy();
        server.stop();
    }

    /** Lets the app's posted and delayed work run for ms milliseconds. */
    protected void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The payload (between the command byte and the checksum) of the last frame with command cmd, or null. */
    protected byte[] last(int cmd) {
        List<byte[]> f = hud.framesOf(cmd);
        if (f.isEmpty()) return null;
        byte[] frame = f.get(f.size() - 1);
        return java.util.Arrays.copyOfRange(frame, 5, frame.length - 1);
    }

    /** A frame from the HUD: EE BB len txid cmd payload… sum. */
    protected static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xEE;
        f[1] = (byte) 0xBB;
        f[2] = (byte) f.length;
        f[4] = (byte) cmd;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) f[5 + i] = (byte) payload[i];
        for (int i = 2; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }
}
