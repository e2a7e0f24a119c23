/*
 * Plays the HUD end of the app's BLE link. connect() makes BluetoothController open a link to
 * device H4-1. acceptConnection then takes the GATT the controller opened, gives it service fff0
 * with characteristics fff2 and fff1, and reports the link as connected. Every value the app puts
 * on fff2 is recorded in frames. send() pushes a frame to the app through fff1 and the GATT
 * callback. bluetoothOn must run before NaviService starts, and resetController between tests,
 * because the controller's state is static.
 */
package com.cyvitro.hudlite.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvitro.hudlite.bean.EntityDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The HUD for tests: the GATT service fff0 on the link the app opened; records every frame written to fff2. */
public class FakeHud {
    public final List<byte[]> frames = new ArrayList<>();
    /**
     * Public so tests can read the last value the HUD sent.
     */
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("fff1"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("fff2"),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
        // The app's writes pass through setValue. A copy is kept so that later changes to the
        // caller's array do not alter the record.
        @Override
        public boolean setValue(byte[] value) {
            frames.add(value.clone());
            return super.setValue(value);
        }
    };
    public BluetoothGatt gatt;

    static UUID uuid(String id) {
        // Puts a 16-bit id into the Bluetooth base UUID, for example "fff0" becomes
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** Bluetooth LE on and allowed; before NaviService starts, as it sets up the link then. */
    public static void bluetoothOn(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The app connects to the HUD H4-1, which answers. */
    public static FakeHud connect() {
        EntityDevice device = new EntityDevice();
        device.setName("H4-1");
        device.setAddress("00:11:22:33:44:55");
        // This must run first: acceptConnection reads the GATT that connect stores in
        // BluetoothController.bleGatt.
        BluetoothController.getInstance().connect(device);
        FakeHud hud = new FakeHud();
        hud.acceptConnection();
        return hud;
    }

    /** Answers the connection the app opened: connected, then the service is discovered. */
    public void acceptConnection() {
        gatt = BluetoothController.bleGatt;
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // The service is added before the connected callback fires, so discovery started in answer
        // to it finds fff0.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HUD sends a frame on fff1. */
    public void send(byte... frame) {
        // Sets the value first, because the app reads it from the characteristic inside the
        // callback. Idling then runs whatever the app posted in response.
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames whose command byte (after EE BB len txid) is cmd. */
    public List<byte[]> framesOf(int cmd) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] f : frames) {
            // The length check skips frames too short to have a command byte. The & 0xFF mask
            // compares the byte as unsigned, so a command like 0xEE matches 238 and not -18.
            if (f.length > 4 && (f[4] & 0xFF) == cmd) out.add(f);
        }
        return out;
    }

    /** The payload (between the command byte and the checksum) of the last frame with command cmd, or null. */
    public byte[] last(int cmd) {
        List<byte[]> f = framesOf(cmd);
        if (f.isEmpty()) return null;
        byte[] frame = f.get(f.size() - 1);
        // Drops the 5 header bytes and the final checksum; for example, a 10-byte frame yields
        // bytes 5 to 8.
        return Arrays.copyOfRange(frame, 5, frame.length - 1);
    }

    /** Forgets the link of an earlier test: BluetoothController is a process-wide singleton. */
    public static void resetController() throws Exception {
        // Each name must match a static field of BluetoothController, or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[] {"instance", "bleGatt", "bleGattCharacteristic", "myHandler"}) {
            Field f = BluetoothController.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
