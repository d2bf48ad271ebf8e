/*
 * The constructor fetches the notification manager and, from Android 8.0 on, registers the
 * channel, so it must run before anything is built or posted. getNewNotification sets only that
 * channel, and callers fill in the rest. Posting through notify and removing through cancel use
 * one fixed id, so each post replaces the previous one.
 */
package com.norlerio.henterimusic.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norlerio.henterimusic.utils.Const;

/**
 * Posts, replaces and removes the app's one notification, under the id startForeground uses.
 */
public class NotificationHelper {
    private final NotificationManager notificationManager;
    private final String channelId;

    public NotificationHelper(Context context, String channelId, String channelName) {
        this.channelId = channelId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification getNewNotification(Context context) {
        return new NotificationCompat.Builder(context, channelId).build();
    }

    public void notify(Notification notification) {
        notificationManager.notify(Const.NOTIFICATION_ID, notification);
    }

    public void cancel() {
        notificationManager.cancel(Const.NOTIFICATION_ID);
    }
}
