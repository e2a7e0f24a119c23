/*
 * An eagerly created singleton that reports whether the device is interactive.
 */
package com.cyvitro.hudlite.doubleService;

import android.content.Context;
import android.os.PowerManager;

/**
 * Screen state.
 */
public class PowerManagerUtil {
    private static PowerManagerUtil instance = new PowerManagerUtil();

    public static PowerManagerUtil getInstance() {
        return instance;
    }

    public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Returns false when the PowerManager is unavailable. isInteractive reports whether the
        // device is ready for user input, which normally means the screen is on.
        return pm != null && pm.isInteractive();
    }
}
