/*
 * Holds one activity's player objects. The event bus, lifecycle dispatcher, settings bundle,
 * container view and player are created with the context, and each getter returns the same
 * instance every time. playVideo only reaches whatever hub was last given to setListenerHub.
 * AdvInfoBuildTask turns pendingInfo into advInfo separately.
 */
package com.youku.oneplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.PlayerListenerHub;
import com.youku.kubus.EventBus;
import com.youku.oneplayer.adv.AdvInfoBuilder;
import com.youku.playerservice.Player;
import com.youku.playerservice.ad.VideoAdvInfo;

/**
 * Stand-in for the Youku one-player context (the SDK's own is not in the repo): the activity, the
 * event bus, the lifecycle dispatcher, the player settings and the player's container view.
 * There is no Youku play service here, so a play request reports an error to the listeners.
 */
public class PlayerContext {
    /**
     * Used both as the what argument and as the code inside PlayerErrorInfo.
     */
    public static final int ERROR_NO_SERVICE = -1;

    private final Activity activity;
    private final EventBus eventBus = new EventBus();
    private final ActivityCallbackManager lifecycleDispatcher = new ActivityCallbackManager();
    private final Bundle playerConfig = new Bundle();
    private final ViewGroup playerContainerView;
    private final Player player = new Player();
    /**
     * Null until setListenerHub is called; while it is null, playVideo does nothing.
     */
    private PlayerListenerHub listenerHub;
    final Context mediaContext;
    /**
     * JSON for AdvInfoBuilder; if it is null or empty, the built advInfo is null.
     */
    String pendingInfo;
    /**
     * Null when pendingInfo was missing or could not be parsed.
     */
    VideoAdvInfo advInfo;

    public PlayerContext(Activity activity) {
        this.activity = activity;
        // The application context is not tied to this activity's lifetime; it is what
        // AdvInfoBuildTask passes to the builder.
        this.mediaContext = activity.getApplicationContext();
        // A new, empty FrameLayout made from the activity; nothing here attaches it to a layout.
        this.playerContainerView = new FrameLayout(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ActivityCallbackManager getLifecycleDispatcher() {
        return lifecycleDispatcher;
    }

    public Bundle getPlayerConfig() {
        return playerConfig;
    }

    public ViewGroup getPlayerContainerView() {
        return playerContainerView;
    }

    public Player getPlayer() {
        return player;
    }

    public void setListenerHub(PlayerListenerHub listenerHub) {
        this.listenerHub = listenerHub;
    }

    /**
     * ccode, quality and online are not used; vid appears only in the error message text.
     */
    public void playVideo(String vid, String ccode, int quality, boolean online) {
        if (listenerHub != null) {
            listenerHub.onError(ERROR_NO_SERVICE, new PlayerErrorInfo(ERROR_NO_SERVICE, "no Youku play service for " + vid));
        }
    }

    /**
     * Builds the ad info from the pending info on whichever thread runs it, replacing any previous
     * advInfo.
     */
    static class AdvInfoBuildTask implements Runnable {
        final PlayerContext playerContext;

        AdvInfoBuildTask(PlayerContext playerContext) {
            this.playerContext = playerContext;
        }

        public void run() {
            // pendingInfo is read when the task runs, not when it is created.
            this.playerContext.advInfo = new AdvInfoBuilder(this.playerContext.mediaContext).build(this.playerContext.pendingInfo);
        }
    }
}
