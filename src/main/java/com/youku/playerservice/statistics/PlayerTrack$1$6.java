package com.youku.playerservice.statistics;

import com.youku.base.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.MediaDataSource;
import com.youku.playerservice.util.PlayerLogger;

class PlayerTrack$1$6 implements Runnable {
    final PlayerTrack$1 owner;
    final int val$what;
    final int val$extra;
    final PlayVideoInfo val$playVideoInfo;
    final MediaDataSource val$videoInfo;
    
    PlayerTrack$1$6(PlayerTrack$1 outer, int what, int extra, PlayVideoInfo playVideoInfo, MediaDataSource videoInfo) {
        this.owner = outer;
        this.val$what = what;
        this.val$extra = extra;
        this.val$playVideoInfo = playVideoInfo;
        this.val$videoInfo = videoInfo;
        return;
    }
    
    @Override
    public void run() {
        Logger.log("NewPlayerTrack", new StringBuilder("onError  what=").append(this.val$what).append(" extra=").append(this.val$extra).toString());
        PlayerLogger.logError(new StringBuilder("播放器出现错误 MediaPlayer onError what=").append(this.val$what).append(" extra=").append(this.val$extra).toString());
        // A what of 400 is logged as a no-network loading case and skipped entirely, with no error
        // report and no flush.
        if (this.val$what != 400) {
            // When handleSpecialError returns true, the generic error report is skipped, but the
            // video is flushed in either case.
            if (!this.owner.playerTrack.handleSpecialError(this.val$what, this.val$extra)) {
                this.owner.playerTrack.tracker.reportError(this.val$what, this.val$extra, this.val$playVideoInfo, this.val$videoInfo);
            }
            this.owner.playerTrack.tracker.flushVideo(this.val$videoInfo);
        } else {
            Logger.log("NewPlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
        }
        return;
    }
}
