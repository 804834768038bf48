/*
 * Posts one update notification, creating its channel first on Android O and later. Every call
 * uses the same notification id, so a newer version replaces the earlier notice instead of adding
 * a second one.
 */
package com.melrizo.player.util;

import AppResources.StringIds;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Tells the user through a system notification that a newer player version is available.
 */
public abstract class AppNotifier {
    private static final String CHANNEL_ID = "player_update";
    private static final int NOTIFICATION_ID = 1001;

    public static void notifyUpdate(Context context, String version) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service or an empty version returns quietly, with nothing posted
        // or thrown.
        if (manager == null || version == null || version.isEmpty()) {
            return;
        }
        String title = context.getString(StringIds.update_available_title);
        // Channels exist only from API 26. Creating a channel again with the same id is allowed,
        // so every call may run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(context.getString(StringIds.update_available_text, version))
                .setAutoCancel(true)
                .build());
    }
}
