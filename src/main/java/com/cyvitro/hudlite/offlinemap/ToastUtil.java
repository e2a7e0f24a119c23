/*
 * Forwards to the shared util.ToastUtil.showShort with the same context and message and adds no
 * behaviour of its own.
 */
package com.cyvitro.hudlite.offlinemap;

import android.content.Context;

/**
 * The offline-map screen's name for util.ToastUtil.showShort.
 */
public class ToastUtil {
    public static void showShortToast(Context context, String msg) {
        com.cyvitro.hudlite.util.ToastUtil.showShort(context, msg);
    }
}
