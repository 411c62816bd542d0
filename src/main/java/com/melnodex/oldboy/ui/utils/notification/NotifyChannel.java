/*
 * Defines the app's two notification channels as enum constants, each holding an id, a display
 * name and an importance; both use low importance. Each constant can build its NotificationChannel
 * and register or remove it through the system NotificationManager. The type is annotated for API
 * level O, so callers must check the SDK version first, as NotificationHelper does.
 */
package com.melnodex.oldboy.ui.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public enum NotifyChannel {
    APP_DOWN("channel_app_down", "应用下载通知", NotificationManager.IMPORTANCE_LOW),
    MEDIA_PLAY("channel_media_play", "戏曲播放通知", NotificationManager.IMPORTANCE_LOW);
    /**
     * Field initializers run before this body, so the empty and zero defaults declared below are
     * always replaced by each constant's arguments.
     */
    NotifyChannel(String channelId, String channelName, int channelImportance) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelImportance = channelImportance;
    }
    private String channelId = "";
    private String channelName = "";
    private int channelImportance = 0;

    public void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(getNotificationChannel());
    }

    public void deleteNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deletion goes by id alone, so it needs only the constant and not the NotificationChannel
        // object built by getNotificationChannel.
        notificationManager.deleteNotificationChannel(channelId);
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelImportance() {
        return channelImportance;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Builds a new NotificationChannel object on every call from the three stored values; nothing
     * is cached.
     */
    public NotificationChannel getNotificationChannel() {
        return new NotificationChannel(channelId, channelName, channelImportance);
    }
}
