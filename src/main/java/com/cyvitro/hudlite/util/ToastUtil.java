/*
 * Shows a short toast from any thread: on the main thread it is built at once, and on any other
 * thread the work is posted to a Handler on the main looper.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread: the toast is shown on the main looper.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, final String msg) {
        // The application context is taken first, so the posted Runnable holds that context and
        // not the caller's one.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
