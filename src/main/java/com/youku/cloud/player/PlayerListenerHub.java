/*
 * Keeps an ordered list of player listeners with no duplicates and passes each error to all of
 * them in the order they were added.
 */
package com.youku.cloud.player;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.oneplayer.PlayerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器监听器集合：把播放器上下文的回调分发给每个监听器.
 */
public class PlayerListenerHub {
    private final PlayerContext playerContext;
    private final List<PlayerListener> listeners = new ArrayList<>();

    public PlayerListenerHub(PlayerContext playerContext) {
        this.playerContext = playerContext;
    }

    public void addPlayerListener(PlayerListener listener) {
        // contains compares with equals, so a listener added twice is kept once, and a single
        // remove takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void onError(int what, PlayerErrorInfo info) {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException; such changes take effect from the next error.
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onError(what, info);
        }
    }
}
