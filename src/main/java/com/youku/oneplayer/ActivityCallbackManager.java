/*
 * Fans out host-activity callbacks to registered player components, which are held in three lists:
 * lifecycle, configuration change and window focus. Most callbacks reach every listener in
 * registration order. onBackPressed and onKeyDown stop at the first listener that returns true and
 * report whether any listener consumed the event. The class also tracks whether the activity is
 * paused and lets onDestroy reach its listeners at most once, while onActivityResult and
 * onNewIntent only log.
 */
package com.youku.oneplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.youku.kubus.KubusClass;
import com.youku.oneplayer.api.ActivityLifeCycleListener;
import com.youku.oneplayer.api.ConfigurationChangeListener;
import com.youku.oneplayer.api.WindowFocusChangeListener;

import java.util.ArrayList;
import java.util.List;

@KubusClass
public class ActivityCallbackManager {
    private static final String TAG = "ActivityCallbackManager";
    private boolean isDestroyed;
    private boolean isOnPause;
    /**
     * Listeners are never removed, and adding the same one twice makes it receive every callback
     * twice. Do not add listeners from inside a callback, because the for-each loops would then
     * throw ConcurrentModificationException.
     */
    private List<ActivityLifeCycleListener> mActivityLifeCycleListeners = new ArrayList();
    private List<ConfigurationChangeListener> mConfigurationChangeListeners = new ArrayList();
    private List<WindowFocusChangeListener> mWindowFocusChangeListeners = new ArrayList();

    public void addActivityLifeCycleListener(ActivityLifeCycleListener activityLifeCycleListener) {
        this.mActivityLifeCycleListeners.add(activityLifeCycleListener);
    }

    public void addConfigurationChangeListener(ConfigurationChangeListener configurationChangeListener) {
        this.mConfigurationChangeListeners.add(configurationChangeListener);
    }

    public void addWindowFocusChangeListener(WindowFocusChangeListener windowFocusChangeListener) {
        this.mWindowFocusChangeListeners.add(windowFocusChangeListener);
    }

    /**
     * False until the first onPause, true from onPause until the next onResume.
     */
    public boolean isOnPause() {
        return this.isOnPause;
    }

    public void onActivityMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult:" + requestCode + " " + resultCode + " " + intent);
    }

    /**
     * Earlier-registered listeners get the first chance. With listeners A then B, if A returns
     * true, B never sees the press and the activity is told the press was handled.
     */
    public boolean onBackPressed() {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (ConfigurationChangeListener listener : this.mConfigurationChangeListeners) {
            listener.onConfigurationChanged(configuration);
        }
    }

    public void onCreate() {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onCreate();
        }
    }

    /**
     * The flag turns repeated onDestroy calls into no-ops. It is never reset, so after the first
     * destroy a later onCreate still reaches listeners but onDestroy is never sent again.
     */
    public void onDestroy() {
        if (!this.isDestroyed) {
            for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
                listener.onDestroy();
            }
            this.isDestroyed = true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            if (listener.onKeyDown(keyCode, keyEvent)) {
                return true;
            }
        }
        return false;
    }

    public void onLowMemory() {
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent:" + intent);
    }

    public void onPause() {
        // Set before dispatch so a listener that calls isOnPause from its own onPause already sees
        // true.
        this.isOnPause = true;
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onPause();
        }
    }

    public void onResume() {
        // Cleared before dispatch for the same reason, so listeners see false inside onResume.
        this.isOnPause = false;
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onResume();
        }
    }

    public boolean onSearchRequested() {
        return false;
    }

    public void onStart() {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onStart();
        }
    }

    public void onStop() {
        for (ActivityLifeCycleListener listener : this.mActivityLifeCycleListeners) {
            listener.onStop();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (WindowFocusChangeListener listener : this.mWindowFocusChangeListeners) {
            listener.onWindowFocusChanged(hasFocus);
        }
    }
}
