package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.MediaDataSource;
import com.youku.playerservice.util.ExceptionUtil;

class PlayerTrack$1$19 implements Runnable {
    final PlayerTrack$1 owner;
    final MediaDataSource val$videoInfo;
    final PlayVideoInfo val$playVideoInfo;
    final PlayerStatistics val$playTimeTrack;
    
    PlayerTrack$1$19(PlayerTrack$1 outer, MediaDataSource videoInfo, PlayVideoInfo playVideoInfo, PlayerStatistics playTimeTrack) {
        this.owner = outer;
        this.val$videoInfo = videoInfo;
        this.val$playVideoInfo = playVideoInfo;
        this.val$playTimeTrack = playTimeTrack;
        return;
    }
    
    @Override
    public void run() {
        // The current tracker is bound to the video info before it is replaced, because the next
        // line overwrites the only reference to it.
        this.owner.playerTrack.bindTracker(this.owner.playerTrack.tracker, this.val$videoInfo);
        this.owner.playerTrack.tracker = new PlayTrackStrategy$PlayTracker(this.owner.playerTrack.context, this.val$playVideoInfo, this.owner.playerTrack.sessionInfo, this.owner.playerTrack);
        this.owner.playerTrack.tracker.start();
        PlayerTrack playerTrack = this.owner.playerTrack;
        // The device id is fetched again on every run of this task.
        playerTrack.deviceId = ExceptionUtil.getDeviceId(this.owner.playerTrack.context);
        // Only whether val$playTimeTrack is present is checked. The report itself goes through the
        // session's own play-time tracker.
        if (this.val$playTimeTrack != null) {
            this.owner.playerTrack.sessionInfo.getPlayTimeTracker().report();
        }
        return;
    }
}
