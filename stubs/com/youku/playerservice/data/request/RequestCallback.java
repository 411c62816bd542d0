package com.youku.playerservice.data.request;

import com.youku.playerservice.error.PlayerError;
import com.youku.upsplayer.stat.RequestStat;

/** Stand-in for the Youku play-address request callback. */
public interface RequestCallback {
    void onStat(RequestStat stat);

    void onError(PlayerError error);
}
