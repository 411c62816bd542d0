/*
 * Supplies notification builders bound to the app's two channels through one lazily created shared
 * instance. On Android O and later, createChannels registers both NotifyChannel channels. It
 * should run before any notification from these builders is posted, because the builders only
 * carry the channel id. Below O no channels exist, and the builders use the constructor that takes
 * no channel.
 */
package com.melnodex.oldboy.ui.utils.notification;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
    private static NotificationHelper instance;

    private NotificationHelper(){

    }

    public static NotificationHelper getInstance(){
        // The check runs twice, outside and inside the class lock, so threads racing on first use
        // create only one instance and later calls skip the lock.
        if (instance == null){
            synchronized (NotificationHelper.class){
                if (instance == null){
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public void createChannels(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotifyChannel.APP_DOWN.createNotificationChannel(context);
            NotifyChannel.MEDIA_PLAY.createNotificationChannel(context);
        }
    }

    public NotificationCompat.Builder newAppDownBuilder(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return new NotificationCompat.Builder(context,NotifyChannel.APP_DOWN.getChannelId());
        }else{
            return new NotificationCompat.Builder(context);
        }
    }

    public NotificationCompat.Builder newMediaPlayBuilder(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return new NotificationCompat.Builder(context,NotifyChannel.MEDIA_PLAY.getChannelId());
        }else{
            return new NotificationCompat.Builder(context);
        }
    }
}
