/*
 * Shuts the app down in three steps: it cancels the app's notification, finishes the main
 * activity, then kills its own process. Any exception along the way is printed and swallowed. The
 * singleton holds a context that its exit path does not read.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.os.Process;

import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;

public class AppExiter {
    private static AppExiter instance;
    private static Context appContext;

    private AppExiter(){

    }

    /**
     * Only the first call creates the instance and stores its ctx; later calls return the same
     * instance and ignore their argument.
     */
    public static AppExiter getInstance(Context ctx){
        if(instance == null){
            instance = new AppExiter();
            appContext = ctx;
        }

        return instance;
    }

    public void exitApp(){
        try{
            NotificationUtils.getInstance().cancelNotification();
            // The process is killed last so the notification and activity are cleared first. If an
            // earlier step throws, for example when MainActivity.Instance is null, the catch runs
            // and the process is not killed.
            MainActivity.Instance.finish();
            Process.killProcess(Process.myPid());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
