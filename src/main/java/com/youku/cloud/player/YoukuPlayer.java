/*
 * Wraps one PlayerContext behind a plain facade that an Activity owns. The constructor creates the
 * context and a PlayerListenerHub and attaches the hub, so listeners added later receive player
 * callbacks through it. Activity lifecycle calls are forwarded to the context's lifecycle
 * dispatcher, and playback calls go to its player. Visibility and mode settings are written to the
 * player config or posted as events on the context's event bus; control visibility and lock state
 * travel only as sticky events, which is why isControlVisible reads the last sticky event.
 */
package com.youku.cloud.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

import com.youku.cloud.download.DownLoadManager;
import com.youku.download.DownInfo;
import com.youku.kubus.Event;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;

public class YoukuPlayer {
    private PlayerContext playerContext;
    private PlayerListenerHub listenerHub;

    public YoukuPlayer(Activity activity) {
        playerContext = new PlayerContext(activity);
        listenerHub = new PlayerListenerHub(playerContext);
        playerContext.setListenerHub(listenerHub);
        Log.d("YoukuPlayer", "mPlayerContext " + playerContext);
    }

    public void addPlayerListener(PlayerListener listener) {
        listenerHub.addPlayerListener(listener);
    }

    public int getCurrentPosition() {
        return playerContext.getPlayer().getCurrentPosition();
    }

    public int getVideoHeight() {
        return playerContext.getPlayer().getVideoHeight();
    }

    public int getVideoWidth() {
        return playerContext.getPlayer().getVideoWidth();
    }

    public boolean isBackButtonVisible() {
        // Reports true until setBackButtonVisible stores a value.
        return playerContext.getPlayerConfig()
                .getBoolean("backButtonVisibility", true);
    }

    public boolean isControlVisible() {
        Event event = playerContext.getEventBus()
                .getStickyEvent("kubus://player/notification/notify_control_show_change");
        // Before setControlVisible or the player posts a sticky control-visibility event,
        // event or its data may be null; the controls are then reported as not visible.
        return event != null && event.data != null && (Boolean) event.data;
    }

    public boolean isFullScreen() {
        return ModeManager.isFullScreen(playerContext);
    }

    public boolean isFullScreenButtonVisible() {
        return playerContext.getPlayerConfig()
                .getBoolean("fullScreenButtonVisibility", true);
    }

    public boolean isLockScreen() {
        return ModeManager.isLockScreen(playerContext);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        playerContext.getLifecycleDispatcher().onConfigurationChanged(newConfig);
    }

    public void onCreate() {
        playerContext.getLifecycleDispatcher().onCreate();
    }

    public void onDestroy() {
        // Unregisters from the event bus before the dispatcher handles onDestroy.
        playerContext.getEventBus().unregister(this);
        playerContext.getLifecycleDispatcher().onDestroy();
    }

    public void onPause() {
        playerContext.getLifecycleDispatcher().onPause();
    }

    public void onResume() {
        playerContext.getLifecycleDispatcher().onResume();
    }

    public void onStart() {
        playerContext.getLifecycleDispatcher().onStart();
    }

    public void onStop() {
        playerContext.getLifecycleDispatcher().onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        playerContext.getLifecycleDispatcher().onWindowFocusChanged(hasFocus);
    }

    public void pause() {
        playerContext.getPlayer().pause();
    }

    public void playLocalVideo(String vid, String ccode){
        // The vid must already be registered with DownLoadManager, since a null DownInfo here
        // would throw; quality comes from the stored download, and false is passed where online
        // playback passes true.
        DownInfo di = com.youku.cloud.download.DownLoadManager.getInstance().getDownInfoByVid(vid);
        playerContext.playVideo(vid, ccode, di.getVideoQuality(), false);
    }

    public void playVideo(String vid, String ccode) {
        // Online playback uses quality 2 unless the three-argument overload is called.
        playVideo(vid, ccode, 2);
    }

    public void release() {
        playerContext.getPlayer().release();
    }

    public void removePlayerListener(PlayerListener listener) {
        listenerHub.removePlayerListener(listener);
    }

    public void replay() {
        playerContext.getPlayer().replay();
    }

    public void seekTo(int progress) {
        playerContext.getPlayer().seekTo(progress);
    }

    public void setBackButtonVisible(boolean visible) {
        playerContext.getPlayerConfig()
                .putBoolean("backButtonVisibility", visible);
        Event event = new Event("kubus://player/notification/button/visibility/",
                "backButtonVisibility");
        // Posted as a normal event, unlike the full-screen button event, which is sticky and so
        // also reaches subscribers that register later.
        playerContext.getEventBus().post(event);
    }

    public void setControlVisible(boolean visible) {
        Event event = new Event("kubus://player/notification/notify_control_show_change");
        event.data = visible;
        playerContext.getEventBus()
                .postSticky(event);
    }

    public void setDisplayContainer(ViewGroup parent) {
        ViewGroup vg = playerContext.getPlayerContainerView();
        // A view can have only one parent, so it is detached first; otherwise addView throws
        // IllegalStateException when the container moves.
        if (vg.getParent() != null) {
            ViewGroup oldParent = (ViewGroup) vg.getParent();
            oldParent.removeView(vg);
        }

        parent.addView(vg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFullScreen(boolean fullScreen) {
        // Mode 1 selects full screen and 0 the normal mode.
        ModeManager.changeScreenMode(playerContext,
                fullScreen ? 1 : 0);
    }

    public void setFullScreenButtonVisible(boolean visible) {
        playerContext.getPlayerConfig()
                .putBoolean("fullScreenButtonVisibility", visible);
        Event event = new Event("kubus://player/notification/button/visibility/",
                "fullScreenButtonVisibility");
        playerContext.getEventBus()
                .postSticky(event);
    }

    public void setLockScreen(boolean locked) {
        Event event = new Event("kubus://player/notification/on_screen_lock_state_changed");
        event.data = locked;
        playerContext.getEventBus().postSticky(event);
    }

    public void start() {
        playerContext.getPlayer().start();
    }

    public void stop() {
        playerContext.getPlayer().stop();
    }

    public void playVideo(String vid, String ccode, int quality) {
        // true marks online playback, in contrast with playLocalVideo, which passes false.
        playerContext.playVideo(vid, ccode, quality, true);
    }

}
