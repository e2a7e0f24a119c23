/*
 * Manages a Wi-Fi lock through the delegate interface. isUseful reports whether the lock can work
 * at all. initOnServiceStarted creates a full, non-reference-counted lock, and each locate
 * callback then acquires or releases it through hold. initOnServiceStarted must run first; until
 * then hold does nothing.
 */
package com.cyvitro.hudlite.doubleService;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

/**
 * Keeps Wi-Fi awake with a WifiLock while the screen is off and Wi-Fi is the only way to locate,
 * and lets it go otherwise.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {
    private WifiManager.WifiLock wifiLock;

    @Override
    public boolean isUseful(Context context) {
        // Useful only when the WAKE_LOCK permission is granted and a Wi-Fi system service exists.
        return context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                && context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null;
    }

    @Override
    public void initOnServiceStarted(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "hud:location");
        // Because the lock is not reference-counted, a single release frees it however many times
        // it was acquired. hold also checks isHeld, so repeated calls are harmless.
        wifiLock.setReferenceCounted(false);
    }

    /** isHeadStatus: the screen is on; isBack: mobile data is available. */
    @Override
    public void onLocateSuccess(Context context, boolean isHeadStatus, boolean isBack) {
        // After a successful locate, the lock is held only when both flags are false; otherwise it
        // is released. For example, screen off with no mobile data acquires the lock, and turning
        // the screen on releases it.
        hold(!isHeadStatus && !isBack);
    }

    /** isHeadStatus: the screen is on; isBack: Wi-Fi is connected. */
    @Override
    public void onLocateFail(Context context, int tip, boolean isHeadStatus, boolean isBack) {
        // After a failed locate, the lock can only be acquired, never released. In every other
        // case its state stays as it was.
        if (!isHeadStatus && !isBack) hold(true);
    }

    private void hold(boolean on) {
        // The lock is still null before initOnServiceStarted, so such calls are ignored.
        if (wifiLock == null) return;
        if (on && !wifiLock.isHeld()) {
            wifiLock.acquire();
        } else if (!on && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
