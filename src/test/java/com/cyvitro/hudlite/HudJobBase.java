/*
 * Shared setup for the HUD job tests, which extend this class. Before each test it starts the
 * backend and publishes its URL, grants phone and contact permissions and turns Bluetooth on
 * through FakeHud. It then creates NaviService, links a FakeHud and lets 400 ms of queued work
 * run. After each test it destroys the service and stops the server. Subclasses use run to advance
 * fake time, last to read payloads and frame to build incoming frames.
 */
package com.cyvitro.hudlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.FakeHud;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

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
        // The reset comes before the service is created, so the service starts against a cleared
        // controller.
        FakeHud.resetController();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Bluetooth is switched on before NaviService is created, so the service finds an enabled
        // adapter from its first start.
        FakeHud.bluetoothOn(app);
        navi = Robolectric.buildService(NaviService.class).create();
        hud = FakeHud.connect();
        run(400);
    }

    @After
    public void stopAll() {
        navi.destroy();
        server.stop();
    }

    /** Lets the app's posted and delayed work run for ms milliseconds. */
    protected void run(long ms) {
        // idleFor advances the looper's fake clock and runs every task that falls due within it,
        // so delays are covered without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The payload (between the command byte and the checksum) of the last frame with command cmd, or null. */
    protected byte[] last(int cmd) {
        return hud.last(cmd);
    }

    /** A frame from the HUD: EE BB len txid cmd payload… sum. */
    protected static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xEE;
        f[1] = (byte) 0xBB;
        // The length byte counts the whole frame, header and checksum included; f[3], the txid,
        // stays 0.
        f[2] = (byte) f.length;
        f[4] = (byte) cmd;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) f[5 + i] = (byte) payload[i];
        // The checksum is the low byte of the sum from the length byte through the last payload
        // byte; for example, frame(0x12) with no payload sums 6 + 0 + 0x12 = 24.
        for (int i = 2; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }
}
