/*
 * The Application subclass that other classes reach through the static getters. onCreate stores
 * the instance and package name, runs the base class set-up, and then starts each module in a
 * fixed order. Push waits until the user has agreed to the privacy policy, and onPrivacyAgreed
 * finishes that step later. An inner lifecycle tracker keeps a count of started activities and a
 * weak link to the newest one, and the foreground and current-activity getters read these. A wake
 * lock that is not reference counted is held and freed through the paired acquire and release
 * methods.
 */
package com.melnodex.oldboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.util.VideoUtil;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.youku.YoukuUtils;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.comment.DataCache;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.oldboy.utils.UmengInitializer;

import java.lang.ref.WeakReference;

/**
 * 应用入口: attaches the common modules (BaseApplicatoin), reads the device info, sets up the video
 * reads, the image loader, the Youku SDK and analytics, starts Umeng and push, and keeps track of
 * the started activities for the rest of the app.
 */
public class App extends BaseApplicatoin {

    /**
     * Empty until onCreate fills it in; the wake lock's tag is built from it, so it has to be set
     * before acquireWakeLock runs.
     */
    public static String pkgName = "";

    /**
     * Set first thing in onCreate, so getInstance, getApp and getContext return null only before
     * the application has been created.
     */
    private static App sInstance;
    private static Handler sMainHandler;

    private long launchTime;
    // 已启动(onStart 而未 onStop)的 activity 数
    private int startedCount;
    private WeakReference<Activity> currentActivity;
    private PowerManager.WakeLock wakeLock;

    public static App getInstance() {
        return sInstance;
    }

    public static App getApp() {
        return sInstance;
    }

    public static App getContext() {
        return sInstance;
    }

    /**
     * The handler is made on first use and bound to the main looper, so work posted to it runs on
     * the UI thread whichever thread posts it.
     */
    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    @Override
    public void onCreate() {
        sInstance = this;
        pkgName = getPackageName();
        launchTime = System.currentTimeMillis();
        // sInstance, pkgName and launchTime are set before super.onCreate, so code that runs
        // during the base class set-up already sees them.
        super.onCreate();
        // Registered before any activity can start, so startedCount begins at zero and every
        // onStart is later matched by an onStop.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The stored consent decides whether this launch reads the device id and starts push;
        // without it, both wait for onPrivacyAgreed.
        boolean agreed = SharedPrefsUtil.getBoolean("key_agree_privacy", false);
        PrivacyCache.setPrivacyAgreed(agreed);
        // init also reads the android id, but only when the same stored consent flag is set.
        DeviceInfo.init(this);
        // The comment lists keep their pages in the app's cache folder.
        DataCache.setDefaultCachePath(StoragePaths.getDirPath(StoragePaths.DIR_CACHE) + "/");
        LocalComponent.Ins.init(this);
        ChatComponent.Ins.init(this);
        // The video reads (thumbnails, durations) use the application context.
        VideoUtil.init(this);
        com.melnodex.oldboy.ui.utils.VideoUtil.init(this);
        // The app's image loader configuration comes first; the Youku SDK's set-up then finds the
        // loader configured.
        AvatarLoader.init(this);
        YoukuUtils.Ins.init(this);
        AnalyticsManager.init(this);
        // initUmeng is called on every launch, whatever the consent; onPrivacyAgreed calls it a
        // second time once consent is given.
        UmengInitializer.initUmeng();
        ServerConfig.getInstance().update();
        if (agreed) {
            startPush();
        }
    }

    /**
     * Called by the splash screen once the user agrees to the privacy policy: what waited for the
     * consent (device id, full Umeng init, push) starts now.
     */
    public void onPrivacyAgreed() {
        PrivacyCache.setPrivacyAgreed(true);
        DeviceInfo.readDeviceId(this);
        UmengInitializer.initUmeng();
        startPush();
    }

    private void startPush() {
        // Android creates the Application in every process of the app, so this check keeps push
        // set-up to the main process only.
        if (PushHelper.isMainProcess(this)) {
            PushHelper.initPush(this);
            PushHelper.registerPush(this);
        }
    }

    /**
     * Keeps the CPU running while the play service lives, so audio goes on with the screen off.
     */
    public synchronized void acquireWakeLock() {
        // The lock is created once and then reused; if the power service is missing, the call does
        // nothing.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, pkgName + ":play");
            // Not reference counted, so several acquire calls are undone by one release: acquire,
            // acquire, release leaves the lock not held.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public synchronized void releaseWakeLock() {
        // Nothing happens when the lock was never created or is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public long getLaunchTime() {
        return launchTime;
    }

    /**
     * Counts activities between onStart and onStop. When one activity opens another, the new one
     * starts before the old one stops, so the count goes 1, 2, 1 and never drops to 0 in between.
     */
    public boolean hasStartedActivities() {
        return startedCount > 0;
    }

    /**
     * The same test as hasStartedActivities: the app counts as in front while any activity is
     * started.
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    public Activity getCurrentActivity() {
        // Null before any activity has been created, after the tracked one is destroyed, or once
        // the garbage collector has cleared the weak reference.
        return currentActivity == null ? null : currentActivity.get();
    }

    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both creation and resume move the link, so it names the activity that was created or
            // resumed most recently.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the tracked one, so finishing an
            // activity in the back leaves the front one in place.
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
        }
    }
}
