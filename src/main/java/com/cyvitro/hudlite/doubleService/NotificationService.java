/*
 * A started-only service: onBind returns null, so clients cannot bind to it. applyNotiKeepMech
 * promotes it to the foreground with an ongoing low-importance notification, and
 * unApplyNotiKeepMech demotes it and removes that notification. The two calls are meant as a pair,
 * and nothing in this class calls either of them.
 */
package com.cyvitro.hudlite.doubleService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cyvitro.H4.R;

/**
 * Keeps a service alive in the background as a foreground service with an ongoing notification.
 */
public class NotificationService extends Service {
    /**
     * The same id is used on every call, so applying again replaces the notification instead of
     * adding a second one.
     */
    private static final int NOTI_ID = 2001;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void applyNotiKeepMech() {
        startForeground(NOTI_ID, buildNotification());
    }

    public void unApplyNotiKeepMech() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // From Android O a notification must have a channel. The package name serves as the
        // channel id, and the channel is registered before the builder is created with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // setOngoing(true) means the user cannot swipe the notification away while the service is
        // in the foreground.
        builder.setSmallIcon(R.mipmap.hudlite_app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("定位中...")
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }
}
